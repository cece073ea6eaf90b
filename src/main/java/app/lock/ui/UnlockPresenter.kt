/*
 * Unlocks the app by a four-digit passcode or by fingerprint through AppLocker. Digits build up
 * until maxLength and are then checked. A wrong entry is cleared so typing starts over, while a
 * correct one leaves the buffer full. Fingerprint authentication starts only when it is enabled,
 * and its callbacks map to unlock, error or retry on the view.
 */
package app.lock.ui

import app.base.BasePresenter
import app.applock.AppLocker

class UnlockPresenter(private val appLocker: AppLocker) : BasePresenter<UnlockView>() {
    private val maxLength = 4
    private var input = ""

    fun cancelFingerprint() {
        appLocker.cancelAuth()
    }

    fun appendDigit(c: Char) {
        input += c
        view?.showInputLength(input.length)
        if (input.length >= maxLength) {
            if (appLocker.verifyPasscode(input)) {
                view?.unlocked()
            } else {
                clearInput()
                view?.wrongPasscode()
            }
        }
    }

    fun deleteLast() {
        if (input.length > 0) {
            input = input.dropLast(1)
            view?.showInputLength(input.length)
        }
    }

    fun clearInput() {
        input = ""
        view?.showInputLength(0)
    }

    fun authenticateFingerprint() {
        if (appLocker.isFingerprintEnabled) {
            appLocker.startAuthentication(object : AppLocker.FingerprintCallback {
                override fun onSucceeded() {
                    view?.unlocked()
                }

                override fun onError(reason: String) {
                    view?.fingerprintError(reason)
                }

                override fun onFailed() {
                    view?.fingerprintRetry()
                }

                // Starting needs no view update.
                override fun onStarted() {}
            })
        }
    }

    fun forgotPasscode() {
        appLocker.clearLastPause()
        view?.goHome()
    }
}
