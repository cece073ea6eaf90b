/*
 * Supplies the app-wide singletons that the other modules build on: the Application as both
 * Application and Context, the private SharedPreferences file, the UserPreferences wrapper, Gson
 * and the MarketBinder. Dagger creates each of them once per AppComponent. UserPreferences is
 * migrated inside its own provider before any consumer receives it.
 */
package di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.valmebex.mobile.ValmebexApp
import app.core.PreferencesMigration
import app.core.SessionManager
import app.core.UserPreferences
import app.di.MarketBinder
import api.ApiService
import com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private var application: Application) {

    @Singleton
    @Provides
    fun provideApplication(): Application {
        return application
    }


    @Singleton
    @Provides
    fun provideContext(): Context {
        return application
    }


    @Singleton
    @Provides
    fun providePreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("ValmebexPrefs", Context.MODE_PRIVATE)
    }


    @Singleton
    @Provides
    fun providePreferencesUtil(context: Context, preferences: SharedPreferences): UserPreferences {
        val preferencesUtil = UserPreferences(context, preferences, "com.valmebex.b2b_preferences")

        // The migration runs inside the singleton provider, so it happens once and finishes before
        // the first caller reads any preference through UserPreferences.
        PreferencesMigration.migrate(preferences, preferencesUtil)

        return preferencesUtil
    }


    @Provides
    @Singleton
    fun provideGson(): Gson {
        // camelCase fields map to snake_case JSON keys, so firstName becomes first_name. Dates are
        // parsed with milliseconds and a numeric zone offset such as +0200.
        return GsonBuilder().setFieldNamingPolicy(LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()
    }


    @Provides
    @Singleton
    fun provideMarketBinder(
        preferencesUtil: UserPreferences,
        api: ApiService,
        authHelper: SessionManager
    ): MarketBinder {
        // The same singleton UserPreferences, ApiService and SessionManager are passed on here,
        // so the controller shares state with the rest of the app.
        return ProfileController(
            application as ValmebexApp,
            preferencesUtil,
            api,
            authHelper
        )
    }


}
