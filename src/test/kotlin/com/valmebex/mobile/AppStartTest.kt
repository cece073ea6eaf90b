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
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()

        assertTrue(splash.presenterProvider.get() is splash.SplashPresenter)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(4, dialog.listView.adapter.count)
    }

    @Test
    fun savedLanguageAppliesToScreensAndSurvivesConfigurationChanges() {
        app.preferencesUtil.uiLocale = "ru"

        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("ru", screen.resources.configuration.locales[0].language)

        app.onConfigurationChanged(Configuration().apply { setLocale(Locale.ENGLISH) })
        assertEquals("ru", app.resources.configuration.locales[0].language)
    }
}
