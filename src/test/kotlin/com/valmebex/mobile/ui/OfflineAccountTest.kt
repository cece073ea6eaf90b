/*
 * Runs screens with the API URL property pointed at a closed port on the loopback address, so
 * connections are refused rather than answered. The companion captures the property's earlier
 * value when it is initialised. @BeforeClass then overwrites the property before any test of the
 * class runs, and @AfterClass puts the captured value back or clears it. No TestServer rule or
 * logIn is used. Each test expects either the no-internet text or the splash screen's fallback to
 * a stored value.
 */
package com.valmebex.mobile.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.ui.login.LoginActivity
import com.valmebex.mobile.ui.news.NewsListActivity
import com.valmebex.mobile.ui.splash.SplashActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testing.waitUntil

/** The app is pointed at a port nothing listens on, so every call fails as without a network. */
@RunWith(RobolectricTestRunner::class)
class OfflineAccountTest {
    companion object {
        private const val URL = "valmebex.api.url"
        /**
         * This is read before noServer runs, so it holds the value to restore; null means the
         * property was unset.
         */
        private val serverUrl: String? = System.getProperty(URL)

        @JvmStatic
        @BeforeClass
        fun noServer() {
            System.setProperty(URL, "http://127.0.0.1:9/api/v1/")
        }

        @JvmStatic
        @AfterClass
        fun server() {
            if (serverUrl == null) System.clearProperty(URL) else System.setProperty(URL, serverUrl)
        }
    }

    private val app = RuntimeEnvironment.getApplication() as ValmebexApp

    @Test
    fun loginWithoutNetworkSaysNoInternet() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.loginInput).setText("agent")
        screen.findViewById<EditText>(R.id.passwordInput).setText("agent123")
        screen.findViewById<View>(R.id.buttonLogin).performClick()
        waitUntil { alertMessage() != null }
        assertEquals(app.getString(R.string.no_internet), alertMessage())
        // A failed login must leave the user logged out.
        assertFalse(app.preferencesUtil.isLoggedIn)
    }

    @Test
    fun splashWithoutNetworkChecksTheStoredMinimumVersion() {
        app.preferencesUtil.isLocaleSelected = true
        // The config call fails, so the required-update dialog can only come from this stored
        // minimum version.
        app.preferencesUtil.minimumSupportedVersion = 158
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val message = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals(app.getString(R.string.required_update_message), message)
    }

    @Test
    fun newsWithoutNetworkSayNoInternet() {
        val screen = Robolectric.buildActivity(NewsListActivity::class.java).setup().get()
        val error = screen.findViewById<TextView>(R.id.errorView)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_internet), error.text.toString())
    }
}
