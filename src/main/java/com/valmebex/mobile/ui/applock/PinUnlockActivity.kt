/*
 * Runs the lock screen that keeps the app blocked until the passcode or a fingerprint is accepted.
 * Keypad presses go to UnlockPresenter. Fingerprint authentication starts on every onResume and is
 * cancelled on onStop, and onPause clears any typed digits. The presenter reports back through
 * unlocked, goHome, wrongPasscode, showInputLength, fingerprintRetry and fingerprintError.
 */
package com.valmebex.mobile.ui.applock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import com.valmebex.b2b.R
import app.lock.ui.UnlockPresenter
import app.lock.ui.UnlockView
import dagger.Lazy
import ui.base.BaseActivity
import javax.inject.Inject

class PinUnlockActivity : BaseActivity<UnlockView, UnlockPresenter>(), UnlockView {
    @Inject
    lateinit var presenterProvider: Lazy<UnlockPresenter>

    override fun createPresenter(): UnlockPresenter = presenterProvider.get()

    override fun getView(): UnlockView = this

    override fun injectDependencies() {
        app.presenterComponent.injectPinUnlock(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_unlock)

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

    override fun onBackPressed() {
        // super is not called, so Back never closes the screen directly, and the presenter decides
        // what happens.
        presenter.forgotPasscode()
    }

    override fun onPause() {
        // Clearing the input on pause means that digits typed before leaving are gone when the
        // screen returns.
        presenter.clearInput()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Restarted on each resume and paired with cancelFingerprint in onStop, so a fingerprint
        // request is only active while the screen is in use.
        presenter.authenticateFingerprint()
    }

    override fun fingerprintRetry() {
        // The fingerprint view is only ever made visible here and is never hidden again in this
        // class.
        findViewById<View>(R.id.fingerprintView).visibility = View.VISIBLE
    }

    // Sends the user to the home screen instead of unlocking
    override fun goHome() {
        // ACTION_MAIN with CATEGORY_HOME opens the device launcher, and finish runs without
        // setResult, so the caller gets RESULT_CANCELED.
        val startMain = Intent()
        startMain.action = Intent.ACTION_MAIN
        startMain.addCategory(Intent.CATEGORY_HOME)
        startActivity(startMain)
        finish()
    }

    override fun wrongPasscode() {
        runOnUiThread {
            // runOnUiThread lets a wrong result arrive from a non-main thread, such as a
            // fingerprint or check callback, and still start the shake animation.
            val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
            findViewById<LinearLayout>(R.id.pinIndicator).startAnimation(shake)
        }
    }

    // Fills the first [length] indicator dots
    override fun showInputLength(length: Int) {
        val container = findViewById<LinearLayout>(R.id.pinIndicator)
        val count = container.childCount
        for (i in 0 until count) {
            // For example, with six dots and length 3, dots 0 to 2 are selected and dots 3 to 5
            // are not.
            container.getChildAt(i).isSelected = i < length
        }
    }

    override fun fingerprintError(message: String) {
        // The message text comes from the presenter and is shown as it is.
        showToast(message)
    }

    override fun onStop() {
        presenter.cancelFingerprint()
        super.onStop()
    }

    override fun unlocked() {
        // RESULT_OK tells the launching activity that unlocking succeeded, and goHome is the path
        // that does not set it.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
