/*
 * Screen contract that SettingsPresenter drives for the language choice, the logged-in sections
 * and the compact-mode switch.
 */
package settings

import app.base.BaseView
import com.valmebex.mobile.market.model.UiLocale

interface SettingsView : BaseView {
    fun showLocale(uiLocale: UiLocale)
    fun changeLocale(uiLocale: UiLocale)
    fun navigateToSplash()
    fun showMyProfileSection(visible: Boolean)
    fun showCompactModeSetting(visible: Boolean)
    fun setCompactModeChecked(checked: Boolean)
}
