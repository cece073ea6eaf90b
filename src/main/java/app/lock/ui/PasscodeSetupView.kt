/*
 * View contract for passcode setup: digit count, prompts, errors and closing.
 */
package app.lock.ui

import app.base.BaseView

interface PasscodeSetupView : BaseView {
    fun showInputLength(length: Int)

    fun showPrompt(messageRes: Int)

    fun wrongPasscode()

    fun close()

    fun showFingerprintUnavailable()
}
