/*
 * Boots the real application under Robolectric to check two start-up paths. In the first, the
 * dependency graph is ready and the launcher activity opens on the language choice. In the second,
 * a stored UI locale is applied to screens and kept after the app receives a configuration with
 * another language.
 */
package com.valmebex.mobile

import android.content.res.Configuration
import androidx.appcompat.app.AlertDialog
import com.valmebex.mobile.ui.login.LoginActivity
import com.valmebex.mobile.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as ValmebexApp

    @Test
    fun appBuildsItsGraphAndLauncherShowsTheLanguageChoice() {
        // Built and injected by DaggerAppComponent in onCreate (lateinit fields throw when unset).
        assertNotNull(app.presenterComponent)
        assertNotNull(app.marketPresenterComponent)
        assertTrue(app.marketBinder is di.ProfileController)

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        // The injected presenter starts the first screen: the language choice of a first launch.
        Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // A fresh install has no locale selected, so SplashPresenter shows this dialog instead of
        // checking the version; the list offers four languages.
        assertEquals(4, dialog.listView.adapter.count)
    }

    @Test
    fun savedLanguageAppliesToScreensAndSurvivesConfigurationChanges() {
        app.preferencesUtil.uiLocale = "ru"

        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("ru", screen.resources.configuration.locales[0].language)
        // The title comes from the Russian resources, which shows that the saved locale reached
        // the activity.
        assertEquals("Войти", screen.title.toString())

        // A system configuration change resets the app's resources to the device language.
        val system = Configuration(app.resources.configuration).apply { setLocale(Locale.ENGLISH) }
        @Suppress("DEPRECATION")
        app.resources.updateConfiguration(system, app.resources.displayMetrics)
        app.onConfigurationChanged(system)
        assertEquals("ru", app.resources.configuration.locales[0].language)
    }
}
