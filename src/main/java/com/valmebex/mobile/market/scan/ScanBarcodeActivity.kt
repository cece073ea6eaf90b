/*
 * Hosts a camera barcode scanner screen that returns the scanned value to the screen that started
 * it. onCreate asks for camera permission, then gives its lifecycle and graphic overlay to the
 * presenter. The presenter then drives startCamera, stopCamera, the prompt and the torch back
 * through the view interface. The torch toggle view exists only after the options menu is
 * inflated, so torch updates sent before then have no effect. A detected barcode ends the activity
 * with RESULT_OK and the raw value under the "barcode" extra.
 */
package com.valmebex.mobile.market.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.market.ui.BaseMvpActivity
import com.valmebex.b2b.R
import com.valmebex.mobile.market.camera.CameraSourcePreview
import com.google.android.material.snackbar.Snackbar
import dagger.Lazy
import java.io.IOException
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_scan_barcode.*
import scanner.ScanBarcodeView
import app.cart.hasPermission
import app.cart.hide
import app.cart.show

class ScanBarcodeActivity : BaseMvpActivity<ScanBarcodeView, ScanBarcodePresenter>(), ScanBarcodeView {

    @Inject
    lateinit var presenterProvider: Lazy<ScanBarcodePresenter>

    /**
     * Action view of the menu's toggle item, and null until onCreateOptionsMenu runs or if the
     * item has no action view.
     */
    private var scanToggleView: View? = null

    // Requests the camera permission and reports a refusal.
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onPermissionResult(granted) }

    /**
     * A grant does nothing here, and the camera starts only when the presenter next calls
     * startCamera.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (!granted) {
            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.ssm_root),
                getString(R.string.no_camera_permission),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The toggle's selected state is read before it changes, so the presenter receives the state
     * from before this click and flips it.
     */
    private fun onToggleClicked(view: View) {
        presenter.toggleTorch(view.isSelected)
    }

    public override fun createPresenter(): ScanBarcodePresenter {
        return presenterProvider.get()
    }

    /**
     * barcodeFormat is not put into the result, so callers receive only the raw value.
     */
    override fun finishWithBarcode(barcode: String, barcodeFormat: String?) {
        val intent = Intent().apply {
            putExtra("barcode", barcode)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    @Throws(IOException::class)
    override fun startCamera() {
        // Without camera permission nothing starts, and a missing camera source is skipped as
        // well.
        if (hasPermission(Manifest.permission.CAMERA)) {
            presenter.cameraSource?.let { ssm_camera_source.startCameraSource(it) }
        }
    }

    override fun setTorchSelected(selected: Boolean) {
        scanToggleView?.isSelected = selected
    }

    /**
     * Fills presenterProvider, which createPresenter reads.
     */
    override fun setupViews() {
        marketInjector.marketPresenterComponent.injectScanBarcode(this)
    }

    public override fun getView(): ScanBarcodeView = this

    override fun stopCamera() {
        ssm_camera_source.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_barcode)
        setSupportActionBar(toolbar)
        enableHomeUp()
        setTitle(R.string.scan_barcode)

        // The request is asynchronous, so onCreate goes on to bind the presenter without waiting
        // for the answer.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            // No handling for polite explanations of why the permission needed
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }

        // Registers the presenter as a lifecycle observer, so its ON_RESUME handler starts
        // detection and its ON_PAUSE handler stops the camera.
        presenter.bindLifecycle(lifecycle, graphicOverlay)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.scan_barcode, menu)
        // A null menu or an item without an action view leaves scanToggleView null, and torch
        // state updates are then ignored.
        scanToggleView = menu?.findItem(R.id.toggle)?.actionView
        scanToggleView?.setOnClickListener { onToggleClicked(it) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun showPrompt() {
        promptChip.show()
    }

    override fun hidePrompt() {
        promptChip.hide()
    }

    override fun setPromptText(textRes: Int) {
        promptChip.setText(textRes)
    }
}
