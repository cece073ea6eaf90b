/*
 * Gives ScanBarcodeActivity a Lazy of its presenter, so the presenter is created at the activity's
 * first get, not at injection.
 */
package scan

import com.valmebex.mobile.market.scan.ScanBarcodeActivity
import com.valmebex.mobile.market.scan.ScanBarcodePresenter
import dagger.Lazy

/** Members injector of ScanBarcodeActivity, used by DaggerAppComponent. */
object ScanBarcodeActivityInjector {
    @JvmStatic
    fun injectMembers(instance: ScanBarcodeActivity, presenterProvider: Lazy<ScanBarcodePresenter>) {
        instance.presenterProvider = presenterProvider
    }
}
