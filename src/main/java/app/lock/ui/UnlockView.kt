/*
 * View contract for the unlock screen: digit count, unlock, errors, going home.
 */
package app.lock.ui

import app.base.BaseView

interface UnlockView : BaseView {
    fun showInputLength(length: Int)

    fun unlocked()

    fun wrongPasscode()

    fun fingerprintRetry()

    fun fingerprintError(message: String)

    fun goHome()
}
