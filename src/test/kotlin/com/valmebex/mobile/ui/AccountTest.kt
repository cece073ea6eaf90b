/*
 * Tests the app's entry and account flows: the splash screen's language choice, minimum-version
 * gate and deep-link forwarding, then login, the profile screen, the profile cache in
 * marketBinder, settings and logout from the market drawer. Tests set up state by writing
 * preferences directly or editing the stub server's config JSON. They observe navigation through
 * the application shadow's started-activity queue; started() and waitForStart() both consume the
 * intent they return, so each assertion sees the next start. Two top-level helpers read the latest
 * platform alert message and the latest androidx AlertDialog.
 */
package com.valmebex.mobile.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.navigation.NavigationView
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.market.activity.MarketActivity
import com.valmebex.mobile.ui.applock.AppLockPreferencesActivity
import com.valmebex.mobile.ui.login.LoginActivity
import com.valmebex.mobile.ui.profile.ProfileActivity
import com.valmebex.mobile.ui.settings.SettingsActivity
import com.valmebex.mobile.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import server.StubApiServer
import testing.TestServer
import testing.logIn
import testing.waitUntil

/** Idles the main looper (frames included) until the condition holds, while io threads answer. */

/** The latest android.app.AlertDialog message, as BaseActivity.showAlertDialog shows it. */
fun alertMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

/**
 * The cast throws ClassCastException if the latest dialog is not an androidx AlertDialog, and
 * getLatestDialog returns null when no dialog was shown.
 */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule
    val server = TestServer()

    private val app = RuntimeEnvironment.getApplication() as ValmebexApp
    /**
     * The getter reads preferencesUtil again on every access instead of keeping one reference for
     * the whole test.
     */
    private val preferences get() = app.preferencesUtil

    /**
     * Takes and removes the next started activity's class name, or gives null when nothing was
     * started.
     */
    private fun started(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Polls with peek, which leaves the intent queued, and takes it off the queue only once one is
     * there.
     */
    private fun waitForStart(): Intent {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Setting isLocaleSelected skips the first-launch language dialog so the splash screen goes on
     * to the version check. The app reports build 157 (see the settings test), so 158 blocks and
     * 157 passes.
     */
    private fun minimumVersion(version: Int) {
        preferences.isLocaleSelected = true
        StubApiServer.data.getAsJsonObject("config").addProperty("minimumVersion", version)
    }

    @Test
    fun firstLaunchAsksTheLanguageSavesItAndGoesOnToLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = latestDialog()
        // Four languages are offered, and the dialog cannot be dismissed without a choice.
        assertEquals(4, dialog.listView.adapter.count)
        assertFalse(shadowOf(dialog).isCancelable)

        // Position 1 saves "ru", marks the locale as chosen and moves on to login.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals(LoginActivity::class.java.name, waitForStart().component!!.className)
        assertEquals("ru", preferences.uiLocale)
        assertTrue(preferences.isLocaleSelected)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aMinimumVersionAboveTheAppBlocksWithTheUpdateDialog() {
        minimumVersion(158)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = latestDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        // The server's minimum version is also saved to preferences.
        assertEquals(158, preferences.minimumSupportedVersion)

        // The positive button opens the store page with ACTION_VIEW and closes the splash screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { splash.isFinishing }
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.endsWith("details?id=com.example.shop"))

        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A fresh splash shows a new dialog, found by identity (!==) with the earlier dialog
        // instance.
        waitUntil { ShadowDialog.getLatestDialog() !== dialog }
        // The negative button only closes the splash screen, so nothing is started afterwards.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { again.isFinishing }
        assertEquals(null, started())
    }

    @Test
    fun aLoggedInUserGoesToMarketWithTheDeepLink() {
        minimumVersion(157)
        logIn()
        val link = "https://b2b.market.example/news/1"
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
                Intent(app, SplashActivity::class.java).putExtra("deep_link", link)).setup().get()

        // A logged-in user skips login, and the deep link is passed on to MarketActivity
        // unchanged.
        val market = waitForStart()
        assertEquals(MarketActivity::class.java.name, market.component!!.className)
        assertEquals(link, market.getStringExtra("deep_link"))
        assertTrue(splash.isFinishing)
    }

    /**
     * Fills in both fields and taps login, returning the screen while any request is still
     * running.
     */
    private fun login(username: String, password: String): LoginActivity {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.loginInput).setText(username)
        screen.findViewById<EditText>(R.id.passwordInput).setText(password)
        screen.findViewById<View>(R.id.buttonLogin).performClick()
        return screen
    }

    @Test
    fun loginStoresTheTokenAndOpensMarket() {
        val screen = login("agent", "agent123")
        assertEquals(MarketActivity::class.java.name, waitForStart().component!!.className)
        assertTrue(preferences.isLoggedIn)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun blankFieldsAndAWrongPasswordGiveAMessage() {
        // A password of a single space counts as blank, so the message appears at once without a
        // request.
        login("agent", " ")
        assertEquals(app.getString(R.string.enter_username_and_password), alertMessage())

        val screen = login("agent", "wrong")
        // The server's error text is shown as it is, and the screen stays open with the login
        // button still visible.
        waitUntil { alertMessage() == "Wrong username or password" }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.buttonLogin).visibility)
        assertFalse(preferences.isLoggedIn)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun profileShowsTheFetchedAccountWithANegativeBalanceInRed() {
        logIn("partner", "partner123")
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val name = screen.findViewById<TextView>(R.id.tvFullName)
        // The profile is fetched asynchronously, so the test waits for the name before reading the
        // other fields.
        waitUntil { name.text.toString() == "Dilnoza Yusupova" }

        // Only the digits are compared, so the phone's display formatting does not matter.
        assertEquals("01087654321", screen.findViewById<TextView>(R.id.tvPhone).text.toString().filter { it.isDigit() })
        val balance = screen.findViewById<TextView>(R.id.tvBalance)
        // -15000 is shown with a non-breaking space as the thousands separator and before the
        // currency sign, and a negative balance is coloured red.
        assertEquals("-15\u00A0000\u00A0₩", balance.text.toString())
        assertEquals(ContextCompat.getColor(screen, R.color.red), balance.currentTextColor)
        assertEquals("City Bank", screen.findViewById<TextView>(R.id.labelBankAccount).text.toString())
        val account = screen.findViewById<TextView>(R.id.bankAccountView)
        assertEquals(View.VISIBLE, account.visibility)
        assertEquals("2200-1100-3300", account.text.toString())
        // The fetched balance is also cached in preferences.
        assertEquals(-15000, preferences.balance)
    }

    @Test
    fun marketBinderRefreshesTheCachedProfile() {
        logIn()
        // loadProfile completes only after the profile is stored, so the getters read the fetched
        // values straight after blockingAwait.
        app.marketBinder.loadProfile().blockingAwait()
        assertEquals("Aziz Karimov", app.marketBinder.getFullName())
        assertEquals("01012345678", app.marketBinder.getCurrentUserPhone())
        assertEquals(300000, app.marketBinder.getBalance())
        assertTrue(app.marketBinder.isAgent())
        // The tier id is kept as a string in preferences.
        assertEquals("2", preferences.tierId)
    }

    @Test
    fun settingsOpenProfileAndLockToggleCompactModeAndChangeLanguage() {
        logIn()
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val profile = screen.findViewById<View>(R.id.myProfile)
        // The profile entry appears only after the settings screen has loaded.
        waitUntil { profile.visibility == View.VISIBLE }
        // The version label joins the version name and the build code, which is 157.
        assertEquals("v1.3.0#157", screen.findViewById<TextView>(R.id.tvVersion).text.toString())

        profile.performClick()
        // started() takes each start off the queue, so the next check sees only the start made by
        // the next tap.
        assertEquals(ProfileActivity::class.java.name, started())
        screen.findViewById<View>(R.id.clSettingLock).performClick()
        assertEquals(AppLockPreferencesActivity::class.java.name, started())

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.compactMode).visibility)
        screen.findViewById<View>(R.id.swCompactMode).performClick()
        assertTrue(preferences.isCompactMode)

        screen.findViewById<View>(R.id.clLanguageSetting).performClick()
        // Position 2 is English, which is saved as "en" and updates the language label.
        latestDialog().listView.performItemClick(null, 2, 2)
        assertEquals("en", preferences.uiLocale)
        assertEquals("English", screen.findViewById<TextView>(R.id.tvLanguageLabel).text.toString())
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // The change restarts the app from SplashActivity with FLAG_ACTIVITY_CLEAR_TASK, which
        // clears the existing task.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun logoutFromTheMarketDrawerClearsTheSessionAndOpensLogin() {
        logIn()
        // A cart is stored first so that the logout can be seen clearing it.
        preferences.cart = "[{\"productId\":1}]"
        val market = Robolectric.buildActivity(MarketActivity::class.java).setup().get()
        // performIdentifierAction runs the logout item without opening the drawer, and the
        // confirmation dialog's positive button then proceeds.
        market.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Logout finishes asynchronously, so the test waits until the session is gone before
        // checking that login opens and the cart is cleared.
        waitUntil { !preferences.isLoggedIn }
        assertEquals(LoginActivity::class.java.name, started())
        assertFalse(preferences.cart.contains("productId"))
    }
}
