package app.lock.ui

import app.base.BaseView

interface AppLockView : BaseView {
    fun setPinEnabled(enabled: Boolean)

    fun showPinEnabled()

    fun showPinDisabled()

    fun setFingerprintEnabled(enabled: Boolean)

    fun showFingerprintEnabled()

    fun showFingerprintDisabled()

    fun showFingerprintAvailable()

    fun showFingerprintUnavailable()

    fun showPinOptions()

    fun hidePinOptions()

    fun enableFingerprintOption()

    fun disableFingerprintOption()

    fun showPasscodeRequired()
}
