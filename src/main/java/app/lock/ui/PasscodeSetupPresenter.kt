/*
 * Collects passcode digits and, once four are typed, acts on them according to the mode given to
 * setMode. Enabling a PIN needs two matching entries. Changing one checks the old passcode, then
 * switches to enable mode. The disable and fingerprint modes check the passcode before acting.
 * setMode should come before any digits, since with an empty mode a full entry is only discarded.
 * The entry buffer resets after every check.
 */
package app.lock.ui

import app.base.BasePresenter
import app.applock.AppLocker
import com.valmebex.b2b.R

class PasscodeSetupPresenter(private val appLocker: AppLocker) : BasePresenter<PasscodeSetupView>() {
    private var mode = ""
    private val minLength = 4
    private var input = ""
    /**
     * First entry in enable_pin mode; reset to null after a mismatch so both entries must be typed
     * again.
     */
    private var firstEntry: String? = null

    fun appendDigit(c: Char) {
        input += c
        view?.showInputLength(input.length)
        // Input is checked as soon as it reaches minLength, so an entry never grows past four
        // digits.
        if (input.length >= minLength) {
            verifyInput()
        }
    }

    fun deleteLast() {
        if (input.length > 0) {
            input = input.dropLast(1)
            view?.showInputLength(input.length)
        }
    }

    fun setMode(type: String) {
        this.mode = type
        view?.showPrompt(
            if (type == "change_pin") R.string.passcode_enter_old_passcode
            else R.string.passcode_lock_prompt_message
        )
    }

    private fun verifyInput() {
        // The indicator is cleared first because input itself is reset only after the branch runs.
        view?.showInputLength(0)
        when (mode) {
            "enable_pin" -> {
                if (firstEntry == null) {
                    firstEntry = input
                    view?.showPrompt(R.string.passcode_re_enter_passcode)
                } else if (firstEntry == input) {
                    appLocker.setPasscode(input)
                    view?.close()
                } else {
                    firstEntry = null
                    view?.wrongPasscode()
                    view?.showPrompt(R.string.passcode_lock_prompt_message)
                }
            }
            "change_pin" -> if (appLocker.verifyPasscode(input)) {
                // old passcode accepted, continue with entering the new one
                view?.showPrompt(R.string.passcode_lock_prompt_message)
                // The next four digits then take the enable_pin path, which asks for the new
                // passcode twice.
                mode = "enable_pin"
            } else {
                view?.wrongPasscode()
            }
            "disable_pin" -> if (appLocker.verifyPasscode(input)) {
                appLocker.setPasscode(null)
                view?.close()
            } else {
                view?.wrongPasscode()
            }
            "enable_fingerprint" -> if (appLocker.verifyPasscode(input)) {
                appLocker.enableFingerprint(object : AppLocker.UnlockCallback {
                    override fun onSuccess() {
                        view?.close()
                    }

                    override fun onUnavailable() {
                        view?.showFingerprintUnavailable()
                        view?.close()
                    }
                })
            } else {
                view?.wrongPasscode()
            }
            "disable_fingerprint" -> if (appLocker.verifyPasscode(input)) {
                appLocker.disableFingerprint()
                view?.close()
            } else {
                view?.wrongPasscode()
            }
        }
        input = ""
    }
}
