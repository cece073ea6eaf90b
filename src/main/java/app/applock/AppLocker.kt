package app.applock

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import app.core.UserPreferences
import applock.FingerprintUtils
import com.valmebex.mobile.market.activity.MarketActivity
import com.valmebex.mobile.ui.applock.PinUnlockActivity
import java.util.Date

/**
 * Manager to handle multiple state relating to app lock
 */
class AppLocker(
    private val application: Application,
    private val fingerprintUtils: FingerprintUtils,
    private val preferencesUtil: UserPreferences,
) : Application.ActivityLifecycleCallbacks {

    /**
     * All four methods are called on whatever thread the fingerprint framework delivers its events
     * to.
     */
    interface FingerprintCallback {
        fun onStarted()

        /**
         * Called with an error or help message from the fingerprint authentication.
         */
        fun onError(reason: String)

        /**
         * Called when the fingerprint provided by the user is not valid, but the user may try
         * again.
         */
        fun onFailed()

        /**
         * Called when a fingerprint is recognized.
         */
        fun onSucceeded()
    }

    interface UnlockCallback {

        /**
         * Called when fingerprint authentication is ready.
         */
        fun onSuccess()

        /**
         * Called when fingerprint authentication is not ready.
         */
        fun onUnavailable()
    }

    inner class FingerprintAuthCallback constructor(
        private val context: Context,
        private val callback: FingerprintCallback,
    ) :
        FingerprintManagerCompat.AuthenticationCallback() {
        private var cancellationSignal: CancellationSignal? = null

        override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
            // A null error message is dropped, so no callback runs for that error.
            errString?.let { callback.onError(it.toString()) }
        }

        override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
            // Help hints go through onError as well, so onError can fire again while the scan
            // keeps running.
            helpString?.let { callback.onError(it.toString()) }
        }

        override fun onAuthenticationFailed() {
            callback.onFailed()
        }

        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
            // Recording a pause here means the next resume within timeoutSeconds does not show the
            // PIN screen again.
            markPausedNow()
            callback.onSucceeded()
        }

        fun cancel() {
            cancellationSignal?.cancel()
        }

        fun start() {
            // Each start gets a fresh signal, so cancel only stops the most recent scan.
            cancellationSignal = CancellationSignal()
            FingerprintManagerCompat.from(context)
                .authenticate(null, 0, cancellationSignal, this, null)
        }
    }


    /**
     * Time since last pause when the user is still allowed back in
     */
    private var timeoutSeconds = 2

    /**
     * Null means no pause has been recorded, and shouldLock treats that as locked.
     */
    private var lastPausedAt: Date? = null

    private var excludedActivities = arrayOf<String>()

    private val pinActivityName = PinUnlockActivity::class.java.name

    private var marketActivityName = MarketActivity::class.java.name

    private var fingerprintAuthenticator: FingerprintAuthCallback? = null

    /**
     * Un-registers the lifecycle callback.
     */
    private fun unregisterLifecycle() {
        application.unregisterActivityLifecycleCallbacks(this)
    }

    private fun isExcluded(activityName: String?): Boolean {
        // unnamed activities are never excluded
        if (activityName == null) {
            return false
        }

        // The PIN screen is always excluded so its own resume cannot launch it again.
        if (pinActivityName == activityName) {
            return true
        }

        return excludedActivities.contains(activityName)
    }

    /**
     * Returns true if the auth screen should be locked
     */
    private fun shouldLock(): Boolean {

        if (!isLockEnabled()) {
            return false
        }

        if (lastPausedAt == null) {
            return true
        }

        // Whole seconds are compared, so a resume 1.9 s after the pause gives 1 and is let in, and
        // one after 2.0 s is locked.
        if (secondsSinceLastPause() < timeoutSeconds) {
            return false
        } else {
            // has exceeded timeout
            lastPausedAt = null
            return true
        }
    }

    private fun secondsSinceLastPause(): Int {
        val diff = Date().time - (lastPausedAt?.time ?: 0L)
        // The absolute value keeps a clock set backwards from giving a negative gap.
        return Math.abs((diff / 1000).toInt())
    }

    private fun markPausedNow() {
        lastPausedAt = Date()
    }

    /**
     * Cancels the fingerprint authentication listener
     */
    fun cancelAuth() {
        fingerprintAuthenticator?.cancel()
    }

    /**
     * Turns fingerprint unlock off
     */
    fun disableFingerprint() {
        preferencesUtil.isFingerprintEnabled = false
    }

    /**
     * Register the lifecycle to listen for pause events
     */
    fun reregisterLifecycle() {
        if (!isLockEnabled()) {
            return
        }

        // Unregistering first keeps the callbacks from being added twice, which would deliver each
        // event twice.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    fun enableFingerprint(callback: UnlockCallback) {
        if (isFingerprintReady()) {
            preferencesUtil.isFingerprintEnabled = true

            callback.onSuccess()
        } else {
            callback.onUnavailable()
        }
    }

    /**
     * Reset last pause state
     */
    fun clearLastPause() {
        lastPausedAt = null
    }

    fun isFingerprintReady(): Boolean {
        return fingerprintUtils.status() == FingerprintUtils.Status.READY
    }

    fun hasEnrolledFingerprints(): Boolean {
        return fingerprintUtils.hasEnrolled()
    }

    fun isLockEnabled(): Boolean {
        return preferencesUtil.hasAppLock
    }

    val isPinEnabled get() = isLockEnabled()

    val isPasscodeSet get() = isLockEnabled()

    val isFingerprintEnabled get() = preferencesUtil.isFingerprintEnabled

    fun setPasscode(pin: String?) = setPin(pin)

    fun verifyPasscode(pin: String?) = verifyPin(pin)

    fun startAuthentication(callback: FingerprintCallback) {
        // Returns without calling any callback, so onStarted is never reported when the sensor is
        // unavailable.
        if (!isFingerprintReady()) {
            return
        }

        callback.onStarted()

        // This replaces the earlier authenticator without cancelling it, so cancelAuth reaches
        // only this one.
        fingerprintAuthenticator =
            FingerprintAuthCallback(
                context = application,
                callback = callback
            )

        fingerprintAuthenticator?.start()
    }

    /**
     * Set activity names to be added to the excluded list.
     */
    fun setExcludedActivities(classNames: Array<String>) {
        // This replaces the list rather than adding to it; the PIN screen stays excluded either
        // way.
        excludedActivities = classNames
    }

    /**
     * Sets the PIN, or clears it when the PIN is null or empty.
     *
     * @return always true
     */
    fun setPin(pin: String?): Boolean {

        if (pin != null && !pin.isEmpty()) {

            // store the PIN hash

            preferencesUtil.appLockPasswordHash = pin.hashCode()

            // This registers only if isLockEnabled reports true once the hash has been stored.
            reregisterLifecycle()

        } else {

            // no longer have a PIN

            preferencesUtil.resetAppLock()

            unregisterLifecycle()
        }

        return true
    }

    override fun onActivityPaused(activity: Activity) {

        if (!isExcluded(activity.javaClass.name)) {
            lastPausedAt = Date()
        }

        // This runs after the pause was recorded, so finishing this screen forces a lock on the
        // next resume.
        if (activity.isFinishing && activity.javaClass.name == marketActivityName) {
            clearLastPause()
        }
    }

    override fun onActivityResumed(activity: Activity) {

        if (isExcluded(activity.javaClass.name)) {
            return
        }

        if (shouldLock()) {

            val intent = Intent(activity.applicationContext, PinUnlockActivity::class.java)
            // Starting from the application context outside an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // started through the application, not the resumed activity

            activity.application?.startActivity(intent)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * @param pin to verify
     * @return true if pin matches input
     */
    fun verifyPin(pin: String?): Boolean {
        // A null or empty PIN never verifies, and success counts as a fresh pause so the following
        // resume is not locked.
        val verified = pin != null
                && !pin.isEmpty()
                && pin.hashCode() == preferencesUtil.appLockPasswordHash
        if (verified) {
            markPausedNow()
        }
        return verified
    }
}
