/*
 * Provides the one SessionManager, built from ValmebexApp and the shared UserPreferences.
 * NetworkModule, ProfileController and SettingsPresenter all receive this same instance.
 */
package di

import android.app.Application
import com.valmebex.mobile.ValmebexApp
import app.core.SessionManager
import app.core.UserPreferences
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AuthHelperModule {

    @Singleton
    @Provides
    fun provideAuthHelper(app: Application, preferencesUtil: UserPreferences): SessionManager {
        // The cast assumes the injected Application is always ValmebexApp.
        return SessionManager(app as ValmebexApp, preferencesUtil)
    }
}
