/*
 * Each method assigns one dependency to its field on the given ValmebexApp and does nothing else,
 * so the three calls can run in any order.
 */
package application

import app.applock.AppLocker
import app.core.UserPreferences
import app.di.MarketBinder
import com.valmebex.mobile.ValmebexApp

/** Fills ValmebexApp's injected fields for DaggerAppComponent. */
object AppMembersInjector {
    @JvmStatic
    fun injectPreferencesUtil(instance: ValmebexApp, preferencesUtil: UserPreferences) {
        instance.preferencesUtil = preferencesUtil
    }

    @JvmStatic
    fun injectAppLocker(instance: ValmebexApp, appLocker: AppLocker) {
        instance.appLocker = appLocker
    }

    @JvmStatic
    fun injectMarketBinder(instance: ValmebexApp, marketBinder: MarketBinder) {
        instance.marketBinder = marketBinder
    }
}
