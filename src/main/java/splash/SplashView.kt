/*
 * Callbacks SplashPresenter picks from after checking locale, version and login.
 */
package splash

import app.base.BaseView

interface SplashView : BaseView {
    fun showLanguageDialog()
    fun showRequiredUpdateDialog()
    fun navigateToMarket()
    fun navigateToLogin()
}
