/*
 * View contract for the app-lock settings screen: switch states, enabling of PIN and fingerprint
 * options, availability notices, and navigation into enable or disable flows.
 */
package app.lock.ui

import app.base.BaseView

interface AppLockView : BaseView {
    fun setPinEnabled(enabled: Boolean)

    fun openEnablePin()

    fun openDisablePin()

    fun setFingerprintEnabled(enabled: Boolean)

    fun openEnableFingerprint()

    fun openDisableFingerprint()

    fun showFingerprintAvailable()

    fun showFingerprintUnavailable()

    fun enablePinOptions()

    fun disablePinOptions()

    fun enableFingerprintOption()

    fun disableFingerprintOption()

    fun showPasscodeRequired()
}
