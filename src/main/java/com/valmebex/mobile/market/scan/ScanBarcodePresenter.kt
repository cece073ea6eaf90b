/*
 * Runs the barcode scan workflow as a small state machine tied to the host's lifecycle.
 * bindLifecycle must run first: it stores the overlay, registers this presenter as an observer and
 * creates the CameraSource. On resume, a BarcodeTracker is attached and the state moves to
 * DETECTING, which shows a prompt and asks the view to start the camera. Pause and the SEARCHING,
 * DETECTED and SEARCHED states stop the camera, and destroy releases the source. The scanning flag
 * keeps starts and stops from repeating, and a detected barcode goes straight to the view to
 * finish.
 */
package com.valmebex.mobile.market.scan

import android.hardware.Camera
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import barcode.Barcode
import camera.CameraSource
import com.valmebex.b2b.R
import com.valmebex.mobile.market.camera.GraphicOverlay
import java.io.IOException
import app.base.BasePresenter
import scanner.ScanBarcodeView
import tracker.BarcodeTracker

class ScanBarcodePresenter : BasePresenter<ScanBarcodeView>(), LifecycleObserver {
    var cameraSource: CameraSource? = null
        private set

    /**
     * Set to true before the view is asked to start, so it stays true even when startCamera
     * returns without starting anything.
     */
    var scanning = false
        private set
    private lateinit var graphicOverlay: GraphicOverlay
    /**
     * Null until the first pause or resume, and setWorkflowState compares against it to skip
     * repeated states.
     */
    private var workflowState: WorkflowState? = null

    /** Starts the camera source, if it exists and is not already running. */
    private fun startCameraSource() {
        // Returns early if bindLifecycle has not run or if the source was cleared after a failed
        // start or after destroy.
        val cameraSource = cameraSource ?: return
        if (!scanning) {
            try {
                scanning = true
                getView()?.startCamera()
            } catch (e: IOException) {
                cameraSource.release()
                this.cameraSource = null
            }
        }
    }

    /**
     * Stops the camera.
     */
    private fun stopCameraSource() {
        if (scanning) {
            scanning = false
            // Clears the torch toggle's display whenever the camera stops.
            getView()?.setTorchSelected(false)
            getView()?.stopCamera()
        }
    }

    fun onBarcodeDetected(barcode: Barcode) {
        // A null raw value becomes an empty string, and the format argument is always null here.
        getView()?.finishWithBarcode(barcode.rawValue.orEmpty(), null)
    }

    fun bindLifecycle(lifecycle: Lifecycle, graphicOverlay: GraphicOverlay) {
        this.graphicOverlay = graphicOverlay
        lifecycle.addObserver(this)
        // Must run before the first ON_RESUME so that onResume finds both the overlay and the
        // source.
        cameraSource = CameraSource(graphicOverlay)
    }

    fun toggleTorch(wasOn: Boolean) {
        // wasOn is the toggle's state before the click, so true turns the flash off and false
        // turns the torch on.
        if (wasOn) {
            getView()?.setTorchSelected(false)
            cameraSource?.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
        } else {
            getView()?.setTorchSelected(true)
            cameraSource?.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy() {
        super.onDestroy()
        cameraSource?.release()
        cameraSource = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        workflowState = WorkflowState.NOT_STARTED
        stopCameraSource()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Resetting both fields lets the following setWorkflowState(DETECTING) pass the duplicate
        // check and lets startCameraSource run again. For example, if the state was DETECTING
        // before a pause, it becomes NOT_STARTED and then DETECTING again.
        scanning = false
        workflowState = WorkflowState.NOT_STARTED
        // graphicOverlay is lateinit, so a resume before bindLifecycle would throw here.
        cameraSource?.setTracker(BarcodeTracker(graphicOverlay, this))
        setWorkflowState(WorkflowState.DETECTING)
    }

    fun setWorkflowState(workflowState: WorkflowState) {
        // Re-entering the current state is ignored, so prompts and camera calls run only once per
        // transition.
        if (this.workflowState == workflowState) return
        this.workflowState = workflowState
        when (workflowState) {
            WorkflowState.DETECTING -> {
                getView()?.showPrompt()
                getView()?.setPromptText(R.string.prompt_point_at_a_barcode)
                startCameraSource()
            }
            WorkflowState.CONFIRMING -> {
                getView()?.showPrompt()
                getView()?.setPromptText(R.string.prompt_move_camera_closer)
                startCameraSource()
            }
            WorkflowState.SEARCHING -> {
                getView()?.showPrompt()
                getView()?.setPromptText(R.string.prompt_searching)
                stopCameraSource()
            }
            WorkflowState.DETECTED, WorkflowState.SEARCHED -> {
                getView()?.hidePrompt()
                stopCameraSource()
            }
            else -> {
                getView()?.hidePrompt()
            }
        }
    }

    enum class WorkflowState {
        NOT_STARTED,
        DETECTING,
        DETECTED,
        CONFIRMING,
        SEARCHING,
        SEARCHED
    }
}
