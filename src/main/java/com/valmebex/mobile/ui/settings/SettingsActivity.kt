/*
 * Settings screen that links to the profile and app lock screens and lets the user pick a UI
 * language and toggle compact mode. Clicks go to private handlers that either start activities or
 * forward choices to the presenter. The presenter answers through the SettingsView callbacks: it
 * sets visibility, shows the chosen locale and restarts at the splash screen. onCreate ends with
 * loadSettings, so every view is bound before any callback arrives.
 */
package com.valmebex.mobile.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import ui.base.BaseActivity
import com.valmebex.b2b.R
import com.valmebex.mobile.market.model.UiLocale
import com.valmebex.mobile.ui.applock.AppLockPreferencesActivity
import com.valmebex.mobile.ui.profile.ProfileActivity
import com.valmebex.mobile.ui.splash.SplashActivity
import dagger.Lazy
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_settings.*
import settings.SettingsPresenter
import settings.SettingsView
import app.cart.setVisibleIf

class SettingsActivity : BaseActivity<SettingsView, SettingsPresenter>(), SettingsView {

    @Inject
    lateinit var presenterProvider: Lazy<SettingsPresenter>

    /**
     * Each item's position in choose_language_options is passed on as which to onLanguageSelected.
     */
    private fun showLanguageDialog() {
        AlertDialog.Builder(this)
            .setItems(R.array.choose_language_options) { dialog, which ->
                onLanguageSelected(dialog, which)
            }
            .show()
    }

    private fun openProfile(view: View) {
        startActivity(Intent(this, ProfileActivity::class.java))
    }

    private fun openAppLockSettings(view: View) {
        startActivity(Intent(this, AppLockPreferencesActivity::class.java))
    }

    private fun onLanguageClick(view: View) {
        showLanguageDialog()
    }

    private fun onCompactModeToggled(button: CompoundButton, checked: Boolean) {
        presenter.setCompactMode(checked)
    }

    private fun onLanguageSelected(dialog: DialogInterface, which: Int) {
        // The index is the item's position in the options array, so the array must stay in the
        // order UZ, RU, EN, KO. Any other index falls back to UZ.
        val locale = when (which) {
            0 -> UiLocale.UZ
            1 -> UiLocale.RU
            2 -> UiLocale.EN
            3 -> UiLocale.KO
            else -> UiLocale.UZ
        }
        presenter.saveLocale(locale)
    }

    override fun showCompactModeSetting(visible: Boolean) {
        compactMode.setVisibleIf(visible)

        // The listener is attached only when the row is visible. Once it is attached, changing
        // isChecked in code also fires it and sends the value to presenter.setCompactMode.
        if (visible) {
            swCompactMode.setOnCheckedChangeListener { button, checked ->
                onCompactModeToggled(button, checked)
            }
        }
    }

    override fun injectDependencies() {
        app.presenterComponent.injectSettings(this)
    }

    override fun changeLocale(uiLocale: UiLocale) {
        // The label is updated first, then the saved language is applied to this activity.
        showLocale(uiLocale)
        app.applySavedLanguage(this)
    }

    override fun showMyProfileSection(visible: Boolean) {
        myProfile.setVisibleIf(visible)
    }

    override fun createPresenter(): SettingsPresenter = presenterProvider.get()

    override fun showLocale(uiLocale: UiLocale) {
        tvLanguageLabel.setText(
            when (uiLocale) {
                UiLocale.UZ -> R.string.locale_uz
                UiLocale.RU -> R.string.locale_ru
                UiLocale.EN -> R.string.locale_en
                UiLocale.KO -> R.string.locale_ko
            }
        )
    }

    override fun navigateToSplash() {
        startActivity(Intent(this, SplashActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK removes this screen and the rest of the task, so
            // the app starts again from the splash screen.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        setSupportActionBar(toolbar)
        enableHomeButton()
        setTitle(R.string.settings)

        enableHomeButton()

        myProfile.setOnClickListener(this::openProfile)
        clSettingLock.setOnClickListener(this::openAppLockSettings)
        clLanguageSetting.setOnClickListener(this::onLanguageClick)
        tvVersion.text = "v1.3.0#157"
        // The handlers above are wired before this call, because the presenter's callbacks may
        // touch those views at once.
        presenter.loadSettings()
    }

    override fun setCompactModeChecked(checked: Boolean) {
        swCompactMode.isChecked = checked
    }

    override fun getView(): SettingsView = this
}
