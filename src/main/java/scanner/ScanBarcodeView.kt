package scanner

import app.base.BaseView
import java.io.IOException

/**
 * Screen contract driven by ScanBarcodePresenter; textRes takes string resources.
 */
interface ScanBarcodeView : BaseView {

    fun finishWithBarcode(barcode: String, barcodeFormat: String?)

    /**
     * Declared for Java callers, who must catch the IOException when the camera fails to start.
     */
    @Throws(IOException::class)
    fun startCamera()

    fun stopCamera()

    fun setTorchSelected(selected: Boolean)

    fun showPrompt()

    fun hidePrompt()

    fun setPromptText(textRes: Int)
}
