/*
 * Runs the keypad screen that enables, changes or disables the PIN, or turns fingerprint unlock on
 * or off, with the mode taken from the "type" extra. onCreate passes the mode to
 * PasscodeSetupPresenter and then forwards every digit and delete press to it. The presenter
 * drives the screen through showPrompt, showInputLength, wrongPasscode and close. close returns
 * RESULT_OK to the caller.
 */
package com.valmebex.mobile.ui.applock

import android.app.Activity
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.valmebex.b2b.R
import app.lock.ui.PasscodeSetupPresenter
import app.lock.ui.PasscodeSetupView
import dagger.Lazy
import ui.base.BaseActivity
import javax.inject.Inject

class PinLockManageActivity : BaseActivity<PasscodeSetupView, PasscodeSetupPresenter>(), PasscodeSetupView {
    @Inject
    lateinit var presenterProvider: Lazy<PasscodeSetupPresenter>

    override fun createPresenter(): PasscodeSetupPresenter = presenterProvider.get()

    override fun getView(): PasscodeSetupView = this

    override fun injectDependencies() {
        app.presenterComponent.injectPinLockManage(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val type = intent.getStringExtra("type")
        // Without a "type" extra the screen finishes before any layout is set and without calling
        // setResult, so the caller gets RESULT_CANCELED.
        if (type == null) {
            finish()
            return
        }

        setContentView(R.layout.activity_manage_pin_lock)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // For example, "change_pin" shows pin_change_pin, both fingerprint modes show
        // fingerprint_unlock, and "enable_pin" or "disable_pin" fall to pin_lock.
        setTitle(
            when (type) {
                "change_pin" -> R.string.pin_change_pin
                "enable_fingerprint", "disable_fingerprint" -> R.string.fingerprint_unlock
                else -> R.string.pin_lock
            }
        )
        enableHomeButton()
        // The mode is set before the keypad listeners are attached, so the first digit is already
        // handled in the right mode.
        presenter.setMode(type)

        findViewById<Button>(R.id.button0).setOnClickListener { presenter.appendDigit('0') }
        findViewById<Button>(R.id.button1).setOnClickListener { presenter.appendDigit('1') }
        findViewById<Button>(R.id.button2).setOnClickListener { presenter.appendDigit('2') }
        findViewById<Button>(R.id.button3).setOnClickListener { presenter.appendDigit('3') }
        findViewById<Button>(R.id.button4).setOnClickListener { presenter.appendDigit('4') }
        findViewById<Button>(R.id.button5).setOnClickListener { presenter.appendDigit('5') }
        findViewById<Button>(R.id.button6).setOnClickListener { presenter.appendDigit('6') }
        findViewById<Button>(R.id.button7).setOnClickListener { presenter.appendDigit('7') }
        findViewById<Button>(R.id.button8).setOnClickListener { presenter.appendDigit('8') }
        findViewById<Button>(R.id.button9).setOnClickListener { presenter.appendDigit('9') }
        findViewById<ImageButton>(R.id.buttonDelete).setOnClickListener { presenter.deleteLast() }
    }

    override fun showPrompt(messageRes: Int) {
        findViewById<TextView>(R.id.textPrompt).setText(messageRes)
    }

    override fun wrongPasscode() {
        // runOnUiThread lets the presenter report a wrong passcode from a background thread,
        // because starting an animation must run on the main thread.
        runOnUiThread {
            val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
            findViewById<LinearLayout>(R.id.pinIndicator).startAnimation(shake)
        }
    }

    // Fills the first [length] indicator dots
    override fun showInputLength(length: Int) {
        val container = findViewById<LinearLayout>(R.id.pinIndicator)
        val count = container.childCount
        for (i in 0 until count) {
            // For example, with four dots and length 2, dots 0 and 1 are selected and dots 2 and 3
            // are not; length 0 clears all dots, and any length at or above the count fills all of
            // them.
            container.getChildAt(i).isSelected = i < length
        }
    }

    override fun showFingerprintUnavailable() {
        // Only a toast is shown, and the screen stays open and sets no result.
        showToastRes(R.string.can_not_enable_fingerprint)
    }

    override fun close() {
        // RESULT_OK is the only result this screen sets, so the caller sees success only when the
        // presenter calls close.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
