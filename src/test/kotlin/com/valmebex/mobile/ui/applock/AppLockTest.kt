/*
 * Tests the app lock through three screens: the lock settings, PinLockManageActivity and the
 * PinUnlockActivity pad. The manage screen's "type" extra picks enabling, changing or disabling
 * the PIN or the fingerprint. Lock state lives in the shared app.appLocker; tests set it directly
 * with setPin and check it with verifyPin, isLockEnabled and isFingerprintEnabled. PINs are typed
 * by clicking the digit buttons, and a rejected entry is seen as an animation on the PIN
 * indicator. Started activities are only recorded, so tests read the next recorded intent and
 * build the target screen themselves. Fingerprint hardware is faked through Robolectric's
 * ShadowFingerprintManager.
 */
package com.valmebex.mobile.ui.applock

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppLockTest {
    private val app = RuntimeEnvironment.getApplication() as ValmebexApp
    private val locker get() = app.appLocker
    private val keys = intArrayOf(R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9)

    /**
     * A Char minus '0' gives the digit as an Int, so '7' clicks keys[7], the button7 view. Only
     * the digits 0 to 9 map to a key.
     */
    private fun Activity.type(pin: String) = pin.forEach { findViewById<View>(keys[it - '0']).performClick() }

    /**
     * This is true while an Animation is set on the indicator, which is how the shake after a
     * rejected PIN is detected.
     */
    private fun Activity.shook() = findViewById<View>(R.id.pinIndicator).animation != null

    private fun manage(type: String): PinLockManageActivity = Robolectric.buildActivity(PinLockManageActivity::class.java,
            Intent(app, PinLockManageActivity::class.java).putExtra("type", type)).setup().get()

    private fun closedWithOk(screen: Activity) = screen.isFinishing && shadowOf(screen).resultCode == Activity.RESULT_OK

    /**
     * This pops the next recorded start, so a second call no longer sees it. It returns null when
     * nothing was started.
     */
    private fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className

    private val fingerprint get() = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))

    /**
     * All three settings are needed. Without them the fingerprint switch stays hidden and enabling
     * fingerprint fails with a toast, as the other tests show.
     */
    private fun fingerprintReady() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        fingerprint.setIsHardwareDetected(true)
        fingerprint.setDefaultFingerprints(1)
    }

    @Test
    fun lockSettingsFollowPinAndFingerprintState() {
        val controller = Robolectric.buildActivity(AppLockPreferencesActivity::class.java).setup()
        val screen = controller.get()
        assertFalse(screen.findViewById<SwitchCompat>(R.id.pinLockSwitch).isChecked)
        assertFalse(screen.findViewById<View>(R.id.buttonChangePin).isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.fingerprintLockSwitch).visibility)

        screen.findViewById<View>(R.id.pinLockSwitch).performClick()
        assertEquals("enable_pin", shadowOf(screen).nextStartedActivity.getStringExtra("type"))

        locker.setPin("1234")
        fingerprintReady()
        // Pausing and resuming makes the screen read the locker again. The resume follows the
        // pause within two seconds, so no unlock pad is started.
        controller.pause().resume()
        assertNull(nextStarted())
        assertTrue(screen.findViewById<SwitchCompat>(R.id.pinLockSwitch).isChecked)
        assertTrue(screen.findViewById<View>(R.id.buttonChangePin).isEnabled)
        val fingerprintSwitch = screen.findViewById<SwitchCompat>(R.id.fingerprintLockSwitch)
        assertEquals(View.VISIBLE, fingerprintSwitch.visibility)
        assertTrue(fingerprintSwitch.isEnabled)
        fingerprintSwitch.performClick()
        assertEquals("enable_fingerprint", shadowOf(screen).nextStartedActivity.getStringExtra("type"))
    }

    @Test
    fun pinEnteredTwiceIsSavedAndClosesWithOk() {
        val screen = manage("enable_pin")
        screen.type("1234")
        // The first entry is held while the prompt asks for it again; nothing is saved until the
        // second entry matches.
        assertEquals(screen.getString(R.string.passcode_re_enter_passcode), screen.findViewById<TextView>(R.id.textPrompt).text)
        screen.type("1234")
        assertTrue(closedWithOk(screen))
        assertTrue(locker.isLockEnabled())
        assertTrue(locker.verifyPin("1234"))
    }

    @Test
    fun mismatchedSecondPinShakesAndStartsOver() {
        val screen = manage("enable_pin")
        screen.type("1234")
        screen.type("5678")
        assertTrue(screen.shook())
        assertFalse(screen.isFinishing)
        assertFalse(locker.isLockEnabled())
        // After a mismatch the flow starts over at the first entry, so the new PIN must be typed
        // twice again.
        screen.type("5678")
        screen.type("5678")
        assertTrue(closedWithOk(screen))
        assertTrue(locker.verifyPin("5678"))
    }

    @Test
    fun changePinNeedsTheOldOneThenTheNewOneTwice() {
        locker.setPin("1234")
        val screen = manage("change_pin")
        // A wrong current PIN shakes. Only the right one moves on to entering the new PIN twice.
        screen.type("9999")
        assertTrue(screen.shook())
        screen.type("1234")
        screen.type("4321")
        screen.type("4321")
        assertTrue(closedWithOk(screen))
        assertTrue(locker.verifyPin("4321"))
        assertFalse(locker.verifyPin("1234"))
    }

    @Test
    fun disablingPinClearsPinAndFingerprint() {
        fingerprintReady()
        locker.setPin("1234")
        // Fingerprint is turned on first so the test can show that disabling the PIN clears it
        // too.
        manage("enable_fingerprint").type("1234")
        val screen = manage("disable_pin")
        screen.type("1111")
        assertTrue(screen.shook())
        assertTrue(locker.isLockEnabled())
        screen.type("1234")
        assertTrue(closedWithOk(screen))
        assertFalse(locker.isLockEnabled())
        assertFalse(locker.isFingerprintEnabled)
    }

    @Test
    fun fingerprintIsTurnedOnAndOffWithThePin() {
        fingerprintReady()
        locker.setPin("1234")
        val on = manage("enable_fingerprint")
        on.type("1234")
        assertTrue(closedWithOk(on))
        assertTrue(locker.isFingerprintEnabled)
        // No toast appears on success, unlike the toast when no sensor is set up.
        assertNull(ShadowToast.getTextOfLatestToast())

        val off = manage("disable_fingerprint")
        off.type("1234")
        assertTrue(closedWithOk(off))
        assertFalse(locker.isFingerprintEnabled)
    }

    @Test
    fun fingerprintWithoutSensorStaysOffAndSaysSo() {
        locker.setPin("1234")
        manage("enable_fingerprint").type("1234")
        assertFalse(locker.isFingerprintEnabled)
        assertEquals(app.getString(R.string.can_not_enable_fingerprint), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun returningAfterTwoSecondsShowsPinPadUntilTheRightPin() {
        locker.setPin("1234")
        val settings = Robolectric.buildActivity(AppLockPreferencesActivity::class.java).setup()
        // With a PIN set, the screen's first resume starts the unlock pad. The pad is built by
        // hand below because the start is only recorded.
        assertEquals(PinUnlockActivity::class.java.name, nextStarted())
        settings.pause()

        val pad = Robolectric.buildActivity(PinUnlockActivity::class.java).setup().get()
        pad.type("1111")
        assertTrue(pad.shook())
        assertFalse(pad.isFinishing)
        pad.type("1234")
        assertTrue(closedWithOk(pad))
        settings.resume()
        assertNull(nextStarted())

        settings.pause()
        // A real sleep, not a looper idle, carries the pause past two seconds, so the next resume
        // starts the pad again.
        Thread.sleep(2100)
        settings.resume()
        assertEquals(PinUnlockActivity::class.java.name, nextStarted())
    }

    @Test
    fun backOnPinPadLeavesTheAppLocked() {
        locker.setPin("1234")
        val settings = Robolectric.buildActivity(AppLockPreferencesActivity::class.java).setup()
        assertEquals(PinUnlockActivity::class.java.name, nextStarted())
        settings.pause()

        val pad = Robolectric.buildActivity(PinUnlockActivity::class.java).setup().get()
        pad.onBackPressed()
        // Back sends the user to the home screen and finishes the pad without unlocking, so the
        // settings screen locks again on resume.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(app).nextStartedActivity.categories.single())
        assertTrue(pad.isFinishing)
        settings.resume()
        assertEquals(PinUnlockActivity::class.java.name, nextStarted())
    }

    @Test
    fun fingerprintUnlocksAfterARetryAndStopsListeningWhenLeft() {
        fingerprintReady()
        locker.setPin("1234")
        manage("enable_fingerprint").type("1234")

        val controller = Robolectric.buildActivity(PinUnlockActivity::class.java).setup()
        val pad = controller.get()
        // A failed scan keeps the pad open with the fingerprint view shown; a later success closes
        // it with RESULT_OK.
        fingerprint.authenticationFails()
        assertEquals(View.VISIBLE, pad.findViewById<View>(R.id.fingerprintView).visibility)
        fingerprint.authenticationSucceeds()
        assertTrue(closedWithOk(pad))

        val left = Robolectric.buildActivity(PinUnlockActivity::class.java).setup()
        left.pause().stop()
        // ShadowFingerprintManager throws when no authentication is pending. The exception
        // therefore shows that the pad stopped listening on pause and stop, and the pad must not
        // have finished.
        assertNotNull(runCatching { fingerprint.authenticationSucceeds() }.exceptionOrNull())
        assertFalse(left.get().isFinishing)
    }
}
