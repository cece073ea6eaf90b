/*
 * Builds the HTTP stack: one OkHttpClient, one Retrofit bound to the base URL stored in
 * UserPreferences, and the ApiService and MarketApi interfaces generated from that Retrofit. Every
 * request passes first through authInterceptor and then through a logging interceptor set to log
 * nothing. authInterceptor adds the token, language, device and app version headers. On a 401
 * response it starts a SessionManager logout, and the response still goes back to the caller.
 */
package di

import app.core.SessionManager
import app.core.UserPreferences
import app.data.MarketApi
import api.ApiService
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import splash.SplashPresenter
import java.util.concurrent.TimeUnit

@Module
class NetworkModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(
        preferencesUtil: UserPreferences,
        authHelper: SessionManager
    ): OkHttpClient {
        val logger = HttpLoggingInterceptor()
        // With level NONE the interceptor stays in the chain but logs neither headers nor bodies.
        logger.level = HttpLoggingInterceptor.Level.NONE

        val authInterceptor = Interceptor { chain -> authInterceptor(preferencesUtil, authHelper, chain) }

        // Interceptors run in the order they are added, so the logger sees requests that already
        // carry the auth headers. Connect, read and write timeouts are each 60 seconds.
        return OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .addInterceptor(logger)
            .build()
    }


    @Provides
    @Singleton
    fun createRetrofit(
        preferencesUtil: UserPreferences, okHttpClient: OkHttpClient, gson: Gson
    ): Retrofit {
        // apiBaseUrl is read once, when this singleton is created, so a later change to it does
        // not affect requests. Retrofit rejects a base URL that does not end in a slash.
        return Retrofit.Builder()
            .baseUrl(preferencesUtil.apiBaseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }


    @Provides
    @Singleton
    fun createValmebexApi(retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }

    @Provides
    @Singleton
    fun createMarketApi(retrofit: Retrofit): MarketApi {
        // ApiService and MarketApi share one Retrofit, and so one client, base URL and Gson.
        return retrofit.create(MarketApi::class.java)
    }

    companion object {

        // Requests to these paths are sent without the auth token.
        private val noAuthPaths = arrayOf("api/login")

        private fun authInterceptor(
            preferencesUtil: UserPreferences,
            authHelper: SessionManager,
            chain: Interceptor.Chain
        ): Response {
            val originalRequest = chain.request()
            val requestBuilder = originalRequest.newBuilder()

            // The check is a substring test on the full URL, so any URL that contains api/login,
            // such as one ending in /api/login/refresh, is also sent without a token.
            if (noAuthPaths.none { originalRequest.url().toString().contains(it) }) {
                if (preferencesUtil.isLoggedIn) {
                    // header replaces any Authorization header the caller set. The addHeader calls
                    // below append instead, so a request that already carried Language would send
                    // it twice.
                    requestBuilder.header("Authorization", "Token " + preferencesUtil.authToken)
                }
            }

            requestBuilder.addHeader("Language", preferencesUtil.uiLocale)
            requestBuilder.addHeader("Client-Device", "Android")
            requestBuilder.addHeader("App-Version", SplashPresenter.APP_VERSION_CODE.toString())

            val response = chain.proceed(requestBuilder.build())
            // Logout is only started by subscribing. The 401 response is returned unchanged, so
            // the caller still sees the error.
            if (response.code() == 401) {
                authHelper.logout()
                    .subscribe({ onLogoutSuccess() }, { e: Throwable -> onLogoutError(e) })
            }

            return response
        }

        private fun onLogoutSuccess() {
            // Nothing to do.
        }

        private fun onLogoutError(e: Throwable) {
            // Errors are ignored.
        }
    }
}
