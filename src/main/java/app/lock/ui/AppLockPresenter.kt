/*
 * Drives the app-lock settings screen from AppLocker state. refresh pushes the PIN and fingerprint
 * switch states, option enablement and fingerprint availability to the view. The toggle handlers
 * ignore unchanged values and open the matching enable or disable flow rather than changing lock
 * state themselves.
 */
package app.lock.ui

import app.base.BasePresenter
import app.applock.AppLocker

class AppLockPresenter(private val appLocker: AppLocker) : BasePresenter<AppLockView>() {
    fun refresh() {
        val pinEnabled = appLocker.isPinEnabled
        view?.setPinEnabled(pinEnabled)
        if (pinEnabled) {
            view?.enablePinOptions()
            view?.enableFingerprintOption()
        } else {
            view?.disablePinOptions()
            view?.disableFingerprintOption()
        }
        if (appLocker.isFingerprintReady()) {
            view?.showFingerprintAvailable()
        } else {
            view?.showFingerprintUnavailable()
        }
        // Fingerprint shows as on only when it is enabled and a passcode exists, the same test
        // onFingerprintToggled uses.
        view?.setFingerprintEnabled(appLocker.isFingerprintEnabled && appLocker.isPasscodeSet)
    }

    fun onPinToggled(enabled: Boolean) {
        val currentlyOn = appLocker.isPinEnabled
        // A switch set to the state it already has opens no flow.
        if (enabled == currentlyOn) return
        if (enabled) {
            view?.openEnablePin()
        } else {
            view?.openDisablePin()
        }
    }

    fun onFingerprintToggled(enabled: Boolean) {
        val currentlyOn = appLocker.isFingerprintEnabled && appLocker.isPasscodeSet
        if (enabled == currentlyOn) return
        if (enabled) {
            // fingerprint can only be turned on once a passcode exists
            if (appLocker.isPasscodeSet) {
                view?.openEnableFingerprint()
            } else {
                view?.showPasscodeRequired()
            }
        } else {
            view?.openDisableFingerprint()
        }
    }
}
