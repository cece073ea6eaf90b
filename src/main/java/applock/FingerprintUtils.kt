/*
 * Reads FingerprintManagerCompat for the given context and reduces its two checks to a single
 * Status.
 */
package applock

import android.content.Context
import androidx.core.hardware.fingerprint.FingerprintManagerCompat

/**
 * Tells whether the device can unlock the app with a fingerprint.
 */
class FingerprintUtils(context: Context) {

    enum class Status { NO_HARDWARE, NOT_ENROLLED, READY }

    private val fingerprintManager = FingerprintManagerCompat.from(context)

    fun hasEnrolled(): Boolean = fingerprintManager.hasEnrolledFingerprints()

    /**
     * Hardware is checked first, so a device without a sensor reports NO_HARDWARE and never
     * NOT_ENROLLED; READY needs both checks to pass.
     */
    fun status(): Status = when {
        !fingerprintManager.isHardwareDetected -> Status.NO_HARDWARE
        !hasEnrolled() -> Status.NOT_ENROLLED
        else -> Status.READY
    }
}
