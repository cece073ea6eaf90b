/*
 * Declares a Dagger subcomponent with one inject method per screen, each filling that activity's
 * injectable fields. It has no scope annotation, so the presenters from FeatureModule are built
 * fresh on each call.
 */
package di

import com.valmebex.mobile.ui.applock.AppLockPreferencesActivity
import com.valmebex.mobile.ui.applock.PinLockManageActivity
import com.valmebex.mobile.ui.applock.PinUnlockActivity
import com.valmebex.mobile.ui.login.LoginActivity
import com.valmebex.mobile.ui.news.NewsDetailsActivity
import com.valmebex.mobile.ui.news.NewsListActivity
import com.valmebex.mobile.ui.profile.ProfileActivity
import com.valmebex.mobile.ui.settings.SettingsActivity
import com.valmebex.mobile.ui.splash.SplashActivity
import dagger.Subcomponent

/**
 * The presenters come from FeatureModule, and singletons such as UserPreferences and AppLocker
 * come from the parent AppComponent.
 */
@Subcomponent(modules = arrayOf(FeatureModule::class))
interface ActivityInjector {

    fun injectSplash(activity: SplashActivity)

    fun injectLogin(activity: LoginActivity)

    fun injectNewsList(activity: NewsListActivity)

    fun injectPinLockManage(activity: PinLockManageActivity)

    fun injectSettings(activity: SettingsActivity)

    fun injectNewsDetails(activity: NewsDetailsActivity)

    fun injectPinUnlock(activity: PinUnlockActivity)

    fun injectAppLockPreferences(activity: AppLockPreferencesActivity)

    fun injectProfile(activity: ProfileActivity)

}
