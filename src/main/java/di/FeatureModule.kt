/*
 * Builds the presenters that ActivityInjector hands to screens. No provider here is scoped, so
 * every injection gets a new presenter. Their arguments, such as Gson, ApiService,
 * UserPreferences, SessionManager and AppLocker, are AppComponent singletons and are therefore
 * shared. The unlock, passcode setup and lock preferences presenters all work on the same
 * AppLocker.
 */
package di

import app.core.SessionManager
import app.core.UserPreferences
import app.lock.ui.AppLockPresenter
import app.lock.ui.PasscodeSetupPresenter
import app.lock.ui.UnlockPresenter
import api.ApiService
import app.applock.AppLocker
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import login.LoginPresenter
import profile.ProfilePresenter
import settings.SettingsPresenter
import splash.SplashPresenter

@Module
class FeatureModule {

    @Provides
    fun provideLoginPresenter(
        gson: Gson,
        valmebexApi: ApiService,
        preferencesUtil: UserPreferences
    ): LoginPresenter {
        return LoginPresenter(gson, valmebexApi, preferencesUtil)
    }


    @Provides
    fun provideUnlockPresenter(appLocker: AppLocker): UnlockPresenter {
        return UnlockPresenter(appLocker)
    }

    @Provides
    fun providePasscodeSetupPresenter(appLocker: AppLocker): PasscodeSetupPresenter {
        return PasscodeSetupPresenter(appLocker)
    }

    @Provides
    fun provideAppLockPresenter(appLocker: AppLocker): AppLockPresenter {
        return AppLockPresenter(appLocker)
    }

    @Provides
    fun provideProfilePresenter(
        preferencesUtil: UserPreferences,
        valmebexApi: ApiService
    ): ProfilePresenter {
        return ProfilePresenter(preferencesUtil, valmebexApi)
    }

    /**
     * SettingsPresenter gets the same SessionManager whose logout the network layer starts on an
     * HTTP 401.
     */
    @Provides
    fun provideSettingsPresenter(
        preferencesUtil: UserPreferences,
        authHelper: SessionManager
    ): SettingsPresenter {
        return SettingsPresenter(preferencesUtil, authHelper)
    }

    /**
     * SplashPresenter also holds APP_VERSION_CODE, which NetworkModule sends in the App-Version
     * header of every request.
     */
    @Provides
    fun provideSplashPresenter(
        preferencesUtil: UserPreferences,
        api: ApiService
    ): SplashPresenter {
        return SplashPresenter(preferencesUtil, api)
    }
}
