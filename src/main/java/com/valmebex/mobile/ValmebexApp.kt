/*
 * Sets up the application process: it builds the dependency graph, injects preferences, the app
 * locker and the market binder, and then creates the two presenter components. The UI language is
 * read from preferences and forced onto the resources of the given context and of the application
 * context. It is applied again on every configuration change. Firebase Messaging topic
 * subscriptions are kept in line with login state, role, tier and chosen language. The companion's
 * languageCode is shared state that only this class writes, and it is only valid once onCreate has
 * finished injection.
 */
package com.valmebex.mobile

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import com.valmebex.mobile.market.model.UiLocale
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import di.AppComponent
import di.AppModule
import di.DaggerAppComponent
import di.ActivityInjector as PresenterComponent
import di.FeatureModule as PresenterModule
import app.applock.AppLocker
import app.di.MarketBinder
import app.di.MarketInjector as MarketComponentProvider
import app.di.ActivityInjector as MarketPresenterComponent
import app.di.FeatureModule as MarketPresenterModule
import app.core.UserPreferences
import app.cart.ifNotBlank
import java.util.Locale
import javax.inject.Inject

open class ValmebexApp : Application(), MarketComponentProvider {

    private lateinit var appComponent: AppComponent
    lateinit var presenterComponent: PresenterComponent

    @Inject
    lateinit var preferencesUtil: UserPreferences

    @Inject
    lateinit var appLocker: AppLocker

    @Inject
    override lateinit var marketBinder: MarketBinder

    override lateinit var marketPresenterComponent: MarketPresenterComponent

    fun applySavedLanguage(context: Context) {
        // Requires onCreate to have run, because preferencesUtil is only set by injection.
        languageCode = preferencesUtil.uiLocale
        applyLocale(context, languageCode)
        updateTopicSubscriptions(UiLocale.fromString(languageCode))
    }

    private fun applyLocale(context: Context, language: String) {
        languageCode = language
        // The country is always "UZ", so a stored "ru" becomes the locale ru_UZ.
        val locale = Locale(languageCode, "UZ")
        updateResourceLocale(context, locale)

        val applicationContext = context.applicationContext
        // When the caller passes an Activity, the application context is updated too, so both
        // resolve strings in the same language.
        if (context != applicationContext) {
            updateResourceLocale(applicationContext, locale)
        }
    }

    private fun updateResourceLocale(context: Context, locale: Locale) {
        val res = context.resources
        val conf = res.configuration
        // From Android N, resources resolve against a locale list, so both the process default
        // list and the configuration list are replaced; older versions only have the single
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale)
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            conf.setLocales(localeList)
        } else {
            conf.setLocale(locale)
        }
        res.updateConfiguration(conf, res.displayMetrics)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reapplies the saved language before super runs, because a system change such as a new
        // device language would otherwise reset the resources to the system locale.
        languageCode = preferencesUtil.uiLocale
        applyLocale(this, languageCode)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // register dagger components
        appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()
        // Must come before the later lines, which use appLocker and preferencesUtil through
        // subscribeTopics.
        appComponent.injectApp(this)

        presenterComponent = appComponent.createActivityInjector(PresenterModule())
        marketPresenterComponent = appComponent.createMainComponent(MarketPresenterModule())

        // apply user states
        appLocker.reregisterLifecycle()
        subscribeTopics()
        initImageCache()
    }

    private fun initImageCache() {
        // The disk cache limit is Int.MAX_VALUE bytes, about 2.1 GB.
        val picasso = Picasso.Builder(this)
                .downloader(OkHttp3Downloader(this, Integer.MAX_VALUE.toLong()))
                .build()
        Picasso.setSingletonInstance(picasso)
    }

    // Topics mapped to true are subscribed, the others unsubscribed
    fun subscribeTopics(oldTopic: String? = null) {
        // The tier write comes after the oldTopic write, so if both name the same topic, it ends
        // up subscribed; oldTopic "GOLD" with tier "SILVER" unsubscribes GOLD and subscribes
        // SILVER.
        val firebaseMessaging = FirebaseMessaging.getInstance()
        val topics = mutableMapOf(
                "LOGGED_IN" to preferencesUtil.isLoggedIn,
                "LOGGED_OUT" to !preferencesUtil.isLoggedIn,
                "ROLE_AGENT" to preferencesUtil.isAgent,
                "ROLE_PARTNER" to preferencesUtil.isPartner
        )

        oldTopic.ifNotBlank { topics[it] = false }
        preferencesUtil.tierId.ifNotBlank { topics[it] = true }

        // Every topic is sent on each call, including topics already in the wanted state.
        for (entry in topics) {
            if (entry.value)
                firebaseMessaging.subscribeToTopic(entry.key)
            else firebaseMessaging.unsubscribeFromTopic(entry.key)
        }
    }

    private fun updateTopicSubscriptions(selected: UiLocale) {
        // Each UiLocale's stringValue() is the topic name; only the selected one stays subscribed.
        for (option in UiLocale.values()) {
            if (option == selected)
                FirebaseMessaging.getInstance().subscribeToTopic(option.stringValue())
            else FirebaseMessaging.getInstance().unsubscribeFromTopic(option.stringValue())
        }
    }

    companion object {
        /**
         * Stays "uz" until applySavedLanguage or onConfigurationChanged stores the saved value.
         */
        var languageCode = "uz"
            private set
    }
}
