/*
 * Base class for screens that pair an activity with an MVP presenter and can show a no-internet
 * alert. Before the activity receives its base context, it swaps in a context configured with
 * ValmebexApp.languageCode, so resources resolve in the chosen language. onCreate has the subclass
 * inject its dependencies first, then applies the saved language, and only then calls the
 * superclass. The class also provides helpers to hide the keyboard, show the up button and show
 * OK-only alerts and short toasts.
 */
package ui.base

import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import app.base.BasePresenter
import app.base.BaseView
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import app.core.UserPreferences
import mvp.PresenterActivity
import java.util.Locale

abstract class BaseActivity<V : BaseView,
        P : BasePresenter<V>> : PresenterActivity<V, P>(), NoInternetView {

    /**
     * Reading this before the subclass assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var preferencesUtil: UserPreferences

    /**
     * Builds a context whose resources use the language from ValmebexApp.languageCode, so
     * strings load in that language.
     */
    private fun wrapWithLocale(context: Context): ContextWrapper {
        val conf = context.resources.configuration
        val locale = Locale(ValmebexApp.languageCode)

        // From API 24 the locale is set as a LocaleList. Older releases take only the single
        // locale on the configuration.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale)

            val list = LocaleList(locale)
            // LocaleList.setDefault changes the process-wide default list, not just this context.
            LocaleList.setDefault(list)
            conf.setLocales(list)

            ContextWrapper(context.createConfigurationContext(conf))
        } else {
            conf.setLocale(locale)
            ContextWrapper(context.createConfigurationContext(conf))
        }
    }

    val app: ValmebexApp
        get() = application as ValmebexApp

    fun hideKeyboard() {
        // When no view has focus, nothing happens.
        val view = currentFocus

        view?.let {
            it.clearFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun enableHomeButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun showAlertDialogRes(@StringRes messageRes: Int) {
        showAlertDialog(null, getString(messageRes))
    }

    fun showAlertDialog(title: String?, message: String) {
        // The alert is skipped while the activity is finishing.
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)

            // A null title shows no title bar. The OK button has no listener, so it only dismisses
            // the dialog.
            builder.setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, null)

            builder.show()
        }
    }


    fun showToastRes(@StringRes messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    }


    fun showToast(toastMessage: String) {
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show()
    }

    //region Activity overrides

    override fun attachBaseContext(context: Context) {
        // attachBaseContext runs before onCreate, so every resource lookup in this activity goes
        // through the wrapped locale.
        super.attachBaseContext(wrapWithLocale(context))
    }


    /**
     * injectDependencies runs before super.onCreate, so subclasses must not rely on state that
     * super.onCreate sets up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        injectDependencies()
        app.applySavedLanguage(this)
        super.onCreate(savedInstanceState)
    }


    /**
     * Always reports the event as handled; when the superclass declines it, onBackPressed is
     * called as a fallback.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            onBackPressed()
        }

        return true
    }

    override fun showNoInternet() {
        // The no-internet message is shown as an alert without a title.
        showAlertDialogRes(R.string.no_internet)
    }

    //endregion

    abstract fun injectDependencies()

}
