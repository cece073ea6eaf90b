/*
 * Provides the one AppLocker for the app, built from the Application, a new FingerprintUtils and
 * the shared UserPreferences.
 */
package di

import android.app.Application
import app.core.UserPreferences
import com.valmebex.mobile.ui.login.LoginActivity
import com.valmebex.mobile.ui.splash.SplashActivity
import app.applock.AppLocker
import applock.FingerprintUtils
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppLockerModule {


    @Singleton
    @Provides
    fun provideAppLocker(application: Application, preferencesUtil: UserPreferences): AppLocker {
        val appLocker = AppLocker(application, FingerprintUtils(application), preferencesUtil)

        // The full class names of the splash and login activities are registered as excluded,
        // matching the values Class.getName returns.
        appLocker.setExcludedActivities(arrayOf(SplashActivity::class.java.name, LoginActivity::class.java.name))

        return appLocker
    }
}
