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
                val viewRef = view
                viewRef?.unlocked()
            } else {
                clearInput()
                val viewRef = view
                viewRef?.wrongPasscode()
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
                    val viewRef = view
                    viewRef?.unlocked()
                }

                override fun onError(message: String) {
                    val viewRef = view
                    viewRef?.fingerprintError(message)
                }

                override fun onFailed() {
                    val viewRef = view
                    viewRef?.fingerprintRetry()
                }

                override fun onStarted() {}
            })
        }
    }

    fun forgotPasscode() {
        appLocker.clearLastPause()
        val viewRef = view
        viewRef?.resetPassword()
    }
}
