package settings

import app.base.BasePresenter
import app.core.SessionManager
import app.core.UserPreferences
import com.valmebex.mobile.market.model.UiLocale

/**
 * The profile and compact-mode settings are shown only to a logged-in user; a new language is
 * saved and applied, and the app restarts from the splash.
 */
class SettingsPresenter(
    private val preferencesUtil: UserPreferences,
    private val authHelper: SessionManager
) : BasePresenter<SettingsView>() {

    fun loadSettings() {
        view?.showLocale(UiLocale.fromString(preferencesUtil.uiLocale))
        // Every emitted value re-shows the account rows, and the subscription is disposed with the
        // presenter.
        addDisposable(authHelper.observeLoggedIn().subscribe { loggedIn -> showAccountSettings(loggedIn) })
    }

    private fun showAccountSettings(loggedIn: Boolean) {
        view?.showMyProfileSection(loggedIn)
        // The checked state is set before the switch becomes visible, so it already shows the
        // stored value.
        view?.setCompactModeChecked(preferencesUtil.isCompactMode)
        view?.showCompactModeSetting(loggedIn)
    }

    fun saveLocale(uiLocale: UiLocale) {
        preferencesUtil.uiLocale = uiLocale.stringValue()
        // The locale is stored first, so the restart from the splash reads the new value.
        view?.changeLocale(uiLocale)
        view?.navigateToSplash()
    }

    fun setCompactMode(compact: Boolean) {
        preferencesUtil.isCompactMode = compact
    }
}
