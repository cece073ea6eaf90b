/*
 * Start-up screen that applies the saved language, starts the presenter, and carries out the
 * presenter's choice: go to login or market, ask for a language, or require an update. Each
 * navigation finishes this activity, so it does not stay in the back stack. The update dialog can
 * open the store, using the store app's scheme first and a web page when nothing handles that
 * scheme.
 */
package com.valmebex.mobile.ui.splash

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import ui.base.BaseActivity
import com.valmebex.b2b.R
import com.valmebex.mobile.market.activity.MarketActivity
import com.valmebex.mobile.ui.login.LoginActivity
import app.core.startActivityOf
import dagger.Lazy
import javax.inject.Inject
import splash.SplashPresenter
import splash.SplashView

class SplashActivity : BaseActivity<SplashView, SplashPresenter>(), SplashView {

    @Inject
    lateinit var presenterProvider: Lazy<SplashPresenter>

    private fun openMarketApp() {
        val uri = "market://details?id=com.example.shop"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(uri)
        // If no activity resolves the market scheme, the web store address is used instead. An
        // ActivityNotFoundException is still caught, so a device with neither leaves the screen as
        // it is.
        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.shop"))
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app can open the store page
        }
    }

    private fun onLanguageSelected(dialog: DialogInterface, which: Int) {
        // Maps the dialog position to a language code, in the same order as
        // choose_language_options. Any other position falls back to uz.
        val locale = when (which) {
            0 -> "uz"
            1 -> "ru"
            2 -> "en"
            3 -> "ko"
            else -> "uz"
        }
        presenter.setLanguage(locale)
    }

    override fun navigateToMarket() {
        startActivityOf(MarketActivity::class) {
            // When the splash was started with a deep_link extra, its extras are copied onto the
            // new intent so MarketActivity receives the link.
            if (this@SplashActivity.intent.hasExtra("deep_link")) {
                it.putExtras(intent)
            }
        }
        finish()
    }

    override fun showRequiredUpdateDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.required_update_title)
            .setMessage(R.string.required_update_message)
            .setPositiveButton(R.string.ok) { dialog, which ->
                openMarketApp()
                // The dialog cannot be cancelled, and both buttons finish the activity. The only
                // way past it is to open the store or leave.
                finish()
            }
            .setNegativeButton(R.string.no) { dialog, which ->
                finish()
            }
            .setCancelable(false)
            .show()
    }

    override fun injectDependencies() {
        app.presenterComponent.injectSplash(this)
    }

    private fun applySavedLanguage() {
        app.applySavedLanguage(this)
    }

    override fun showLanguageDialog() {
         AlertDialog.Builder(this)
            .setItems(R.array.choose_language_options) { dialog, which ->
                onLanguageSelected(dialog, which)
            }
            .setCancelable(false)
            .show()
    }

    override fun createPresenter(): SplashPresenter = presenterProvider.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is applied before presenter.start, so any dialog or screen the presenter
        // triggers uses it.
        applySavedLanguage()
        presenter.start()
    }

    override fun navigateToLogin() {
        startActivityOf(LoginActivity::class)
        finish()
    }

    override fun getView(): SplashView = this
}
