/*
 * Runs the app-lock settings screen, with a PIN switch, a change-PIN row and a fingerprint switch,
 * all forwarding user input to AppLockPresenter. The presenter answers through the AppLockView
 * methods below: it sets switch states, enables, disables, shows or hides rows, and opens
 * PinLockManageActivity in a mode passed as the "type" extra. onResume calls refresh each time the
 * screen comes back, including after a PinLockManageActivity started from here closes. Enabling
 * the PIN uses request code 101, and every other mode uses 102.
 */
package com.valmebex.mobile.ui.applock

import android.content.Intent
import android.graphics.text.LineBreaker
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.valmebex.b2b.R
import app.cart.hide
import app.cart.show
import app.lock.ui.AppLockPresenter
import app.lock.ui.AppLockView
import dagger.Lazy
import ui.base.BaseActivity
import javax.inject.Inject

class AppLockPreferencesActivity : BaseActivity<AppLockView, AppLockPresenter>(), AppLockView {
    /**
     * Lazy defers building the presenter until createPresenter calls get(), so a presenter is made
     * only when the base activity asks for one.
     */
    @Inject
    lateinit var presenterProvider: Lazy<AppLockPresenter>

    /**
     * presenterProvider must already be injected here, or the lateinit property throws
     * UninitializedPropertyAccessException.
     */
    override fun createPresenter(): AppLockPresenter = presenterProvider.get()

    override fun getView(): AppLockView = this

    override fun injectDependencies() {
        app.presenterComponent.injectAppLockPreferences(this)
    }

    /**
     * Any change to a switch's checked state, including setPinEnabled or setFingerprintEnabled
     * called from the presenter, also fires the listener, so the presenter receives its own
     * updates as toggles.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_applock_preferences)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setTitle(R.string.pin_lock)
        enableHomeButton()

        // justificationMode exists only from API 29 (Q), so older devices keep the layout's
        // default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findViewById<TextView>(R.id.textDescription).justificationMode =
                LineBreaker.JUSTIFICATION_MODE_INTER_WORD
        }

        // Tapping a row label toggles the switch next to it
        findViewById<TextView>(R.id.buttonPinLock).setOnClickListener { findViewById<SwitchCompat>(R.id.pinLockSwitch).performClick() }
        // Fires for taps on the switch, for the label's performClick and for the presenter's own
        // setPinEnabled calls.
        findViewById<SwitchCompat>(R.id.pinLockSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.onPinToggled(isChecked)
        }
        findViewById<TextView>(R.id.buttonChangePin).setOnClickListener { onChangePinRequested() }
        // performClick toggles the switch, which in turn fires its checked-change listener and
        // reaches the presenter.
        findViewById<TextView>(R.id.buttonFingerprintLock).setOnClickListener { findViewById<SwitchCompat>(R.id.fingerprintLockSwitch).performClick() }
        findViewById<SwitchCompat>(R.id.fingerprintLockSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.onFingerprintToggled(isChecked)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored lock state on every resume, so the switches match any change made in
        // PinLockManageActivity.
        presenter.refresh()
    }

    fun onChangePinRequested() {
        startPinManage("change_pin")
    }

    private fun startPinManage(type: String) {
        val intent = Intent(this, PinLockManageActivity::class.java)
        intent.putExtra("type", type)
        // Every mode routed through this helper shares request code 102, and only openEnablePin
        // uses 101.
        startActivityForResult(intent, 102)
    }

    override fun setPinEnabled(enabled: Boolean) {
        // Setting isChecked to a new value triggers the listener from onCreate, so the presenter
        // also gets onPinToggled(enabled).
        findViewById<SwitchCompat>(R.id.pinLockSwitch).isChecked = enabled
    }

    override fun setFingerprintEnabled(enabled: Boolean) {
        findViewById<SwitchCompat>(R.id.fingerprintLockSwitch).isChecked = enabled
    }

    override fun enableFingerprintOption() {
        findViewById<TextView>(R.id.buttonFingerprintLock).isEnabled = true
        findViewById<SwitchCompat>(R.id.fingerprintLockSwitch).isEnabled = true
    }

    /**
     * Only the change-PIN row is disabled, and the PIN switch stays usable so the lock can still
     * be turned on.
     */
    override fun disablePinOptions() {
        findViewById<TextView>(R.id.buttonChangePin).isEnabled = false
    }

    override fun openEnablePin() {
        val intent = Intent(this, PinLockManageActivity::class.java)
        intent.putExtra("type", "enable_pin")
        // Starts the same screen as startPinManage, but with request code 101 instead of 102.
        startActivityForResult(intent, 101)
    }

    override fun openDisablePin() {
        startPinManage("disable_pin")
    }

    override fun enablePinOptions() {
        findViewById<TextView>(R.id.buttonChangePin).isEnabled = true
    }

    override fun disableFingerprintOption() {
        findViewById<TextView>(R.id.buttonFingerprintLock).isEnabled = false
        findViewById<SwitchCompat>(R.id.fingerprintLockSwitch).isEnabled = false
    }

    override fun showFingerprintAvailable() {
        // show and hide are the view extensions imported from app.cart, wrapped by the private
        // helpers at the end of the class.
        show(findViewById<TextView>(R.id.buttonFingerprintLock))
        show(findViewById<SwitchCompat>(R.id.fingerprintLockSwitch))
        // divider4 is toggled together with the fingerprint row so that no stray separator stays
        // when the row is hidden.
        show(findViewById<View>(R.id.divider4))
    }

    override fun showFingerprintUnavailable() {
        hide(findViewById<TextView>(R.id.buttonFingerprintLock))
        hide(findViewById<SwitchCompat>(R.id.fingerprintLockSwitch))
        hide(findViewById<View>(R.id.divider4))
    }

    override fun showPasscodeRequired() {
        showAlertDialogRes(R.string.fingerprint_pin_required)
        // Unchecking here fires the listener with false, so the presenter also receives
        // onFingerprintToggled(false).
        findViewById<SwitchCompat>(R.id.fingerprintLockSwitch).isChecked = false
    }

    override fun openDisableFingerprint() {
        startPinManage("disable_fingerprint")
    }

    override fun openEnableFingerprint() {
        startPinManage("enable_fingerprint")
    }

    private fun show(view: View) = view.show()

    private fun hide(view: View) = view.hide()
}
