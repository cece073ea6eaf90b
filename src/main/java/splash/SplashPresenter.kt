package splash

import api.ApiService
import app.base.BasePresenter
import app.core.UserPreferences
import com.valmebex.mobile.model.Config

/**
 * First launch asks for the language; then the server's minimum version decides between the
 * update dialog and the next screen. Without an answer the last stored minimum is used.
 */
class SplashPresenter(
    private val preferencesUtil: UserPreferences,
    private val api: ApiService
) : BasePresenter<SplashView>() {

    fun start() {
        if (preferencesUtil.isLocaleSelected) {
            checkVersion()
        } else {
            view?.showLanguageDialog()
        }
    }

    fun setLanguage(locale: String) {
        preferencesUtil.uiLocale = locale
        // From now on start() skips the language dialog.
        preferencesUtil.isLocaleSelected = true
        checkVersion()
    }

    private fun checkVersion() {
        addDisposable(applySchedulers(api.getConfig())
            .subscribe({ config -> onConfig(config) }, { proceed() }))
    }

    private fun onConfig(config: Config) {
        // A missing value keeps the previously stored minimum instead of clearing it.
        config.minimumSupportedVersionCode?.let { preferencesUtil.minimumSupportedVersion = it }
        proceed()
    }

    private fun proceed() {
        when {
            // The update check comes first, so an outdated build never reaches market or login,
            // even when logged in.
            APP_VERSION_CODE < preferencesUtil.minimumSupportedVersion -> view?.showRequiredUpdateDialog()
            preferencesUtil.isLoggedIn -> view?.navigateToMarket()
            else -> view?.navigateToLogin()
        }
    }

    companion object {
        /**
         * This is compared with the stored minimum: a minimum of 158 blocks this build, while 157
         * lets it through.
         */
        const val APP_VERSION_CODE = 157
    }
}
