/*
 * Runs the sign-in screen. Each edit to the login and password fields is passed to the presenter,
 * and the button hides the keyboard and asks the presenter to log in. The presenter then reports
 * back through showLoading, hideLoading, showMessage and startMainActivity. A successful login
 * opens the market screen and closes this one.
 */
package com.valmebex.mobile.ui.login

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import ui.base.BaseActivity
import com.valmebex.b2b.R
import com.valmebex.mobile.market.activity.MarketActivity
import dagger.Lazy
import java.net.URISyntaxException
import javax.inject.Inject
import login.LoginPresenter
import login.LoginView
import app.core.startActivityOf
import app.cart.addTextChangedListener
import app.cart.hide
import app.cart.show

class LoginActivity : BaseActivity<LoginView, LoginPresenter>(), LoginView {

  /**
   * Filled by injectLogin. createPresenter reads it, so injection must run before the base class
   * asks for a presenter, or the lateinit access throws.
   */
  @Inject
  lateinit var presenterProvider: Lazy<LoginPresenter>

  override fun getView(): LoginView = this

  override fun injectDependencies() {
    app.presenterComponent.injectLogin(this)
  }

  override fun createPresenter(): LoginPresenter = presenterProvider.get()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_login)

    setSupportActionBar(findViewById(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    setTitle(R.string.login)

    // Every text change hands the presenter the field's current text, so it already holds the
    // latest credentials when login() runs.
    findViewById<AppCompatEditText>(R.id.loginInput).addTextChangedListener { presenter.setUsername(it) }
    findViewById<AppCompatEditText>(R.id.passwordInput).addTextChangedListener { presenter.setPassword(it) }

    findViewById<Button>(R.id.buttonLogin).setOnClickListener { onLoginClick(it) }
  }

  /**
   * The button stays hidden until hideLoading, so it can't be tapped a second time while a request
   * is in flight.
   */
  override fun showLoading() {
    findViewById<Button>(R.id.buttonLogin).hide()
    findViewById<ProgressBar>(R.id.progressBar).show()
  }

  override fun hideLoading() {
    findViewById<ProgressBar>(R.id.progressBar).hide()
    findViewById<Button>(R.id.buttonLogin).show()
  }

  override fun showMessage(messageId: Int) {
    showAlertDialogRes(messageId)
  }

  private fun onLoginClick(buttonView: View) {
    hideKeyboard()
    presenter.login()
  }

  override fun startMainActivity() {
    // forwards the "url" extra of this screen as the data of the market screen
    startActivityOf(MarketActivity::class) { mainActivityIntent ->
      if (intent.hasExtra("url"))
        try {
          mainActivityIntent.data = Uri.parse(intent.getStringExtra("url") ?: "")
        } catch (e: URISyntaxException) {}
    }
    // Finishing removes the login screen from the back stack, so Back from the market screen does
    // not return here.
    finish()
  }

}
