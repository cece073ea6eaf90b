/*
 * Each create wraps one module method in a javax.inject.Provider. On every get(), that provider
 * resolves the providers it was given and then calls the module, and nothing here caches the
 * result. The chain runs from the OkHttpClient to a Retrofit built on it, then to the two API
 * interfaces made from that Retrofit.
 */
package di

import app.applock.AppLocker
import app.core.SessionManager
import app.core.UserPreferences
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import javax.inject.Provider

/** Providers over NetworkModule and FeatureModule, used by DaggerAppComponent. */
object OkHttpClientFactory {
    /**
     * The preferences and session are resolved at each get(), not when create runs.
     */
    @JvmStatic
    fun create(module: NetworkModule, preferences: Provider<UserPreferences>, session: Provider<SessionManager>) =
        Provider { module.provideOkHttpClient(preferences.get(), session.get()) }
}

object RetrofitFactory {
    @JvmStatic
    fun create(
        module: NetworkModule,
        preferences: Provider<UserPreferences>,
        client: Provider<OkHttpClient>,
        gson: Provider<Gson>
    ) = Provider { module.createRetrofit(preferences.get(), client.get(), gson.get()) }
}

object ApiServiceFactory {
    @JvmStatic
    fun create(module: NetworkModule, retrofit: Provider<Retrofit>) =
        Provider { module.createValmebexApi(retrofit.get()) }
}

object MarketApiFactory {
    @JvmStatic
    fun create(module: NetworkModule, retrofit: Provider<Retrofit>) =
        Provider { module.createMarketApi(retrofit.get()) }
}

/**
 * Works the same way over FeatureModule, building the presenter from the resolved AppLocker.
 */
object AppLockPresenterFactory {
    @JvmStatic
    fun create(module: FeatureModule, appLocker: Provider<AppLocker>) =
        Provider { module.provideAppLockPresenter(appLocker.get()) }
}
