/*
 * Base for the market's MVP activities: it reaches the binder through the application object,
 * prepares views and the saved language before the superclass's onCreate runs, and offers small UI
 * helpers. Keyboard hiding, up navigation, toasts and OK dialogs are meant to be shared by the
 * subclasses, and the dialog path skips itself once the activity is finishing.
 */
package app.market.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.base.BasePresenter
import app.base.BaseView
import app.di.MarketBinder
import app.di.MarketInjector
import com.valmebex.b2b.R
import mvp.PresenterActivity

abstract class BaseMvpActivity<V : BaseView, P : BasePresenter<V>> : PresenterActivity<V, P>() {

    /**
     * Re-read through marketInjector on every access, so it always reflects the injector's current
     * binder.
     */
    protected val marketBinder: MarketBinder
        get() = marketInjector.marketBinder

    /**
     * Requires the application class to implement MarketInjector; otherwise the cast throws
     * ClassCastException on first use.
     */
    protected val marketInjector: MarketInjector
        get() = applicationContext as MarketInjector

    /**
     * Views are set up and the saved language applied before the superclass runs, so presenter
     * setup in super.onCreate finds both ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setupViews()
        marketBinder.applySavedLanguage(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Called before super.onCreate, so implementations must not rely on anything the superclass
     * sets up there.
     */
    abstract fun setupViews()

    fun enableHomeUp() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun hideKeyboard() {
        val view = currentFocus
        // With no focused view there is no window token to use, so nothing happens.
        if (view != null) {
            view.clearFocus()
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flag 0 hides the keyboard even if it was shown explicitly.
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Always reports the press as consumed; when the superclass does not handle it, onBackPressed
     * decides where to go.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            onBackPressed()
        }
        return true
    }

    fun showGenericError() {
        showMessage(R.string.error_generic)
    }

    fun showToast(messageId: Int) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the resolved string in an untitled dialog whose only button, OK, simply dismisses it.
     */
    fun showMessage(messageId: Int) {
        val message = getString(messageId)
        showDialog(null, message)
    }

    private fun showDialog(title: String?, message: String) {
        // A dialog shown for an activity that is finishing can fail to attach to its window, so
        // the message is dropped instead.
        if (!isFinishing) {
            AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }
}
