/*
 * Declares one injection method per screen, dialog or fragment. An implementation fills each
 * target's dependencies, such as its presenter, before the target uses them. A caller must pass
 * its own instance, and each target needs a matching method here.
 */
package app.di

import app.order.ConfirmOrderDialog
import com.valmebex.mobile.market.activity.CategoryActivity
import com.valmebex.mobile.market.activity.MarketActivity
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.checkout.CheckoutActivity
import com.valmebex.mobile.market.history.HistoryActivity
import com.valmebex.mobile.market.order.OrderDetailsActivity
import com.valmebex.mobile.market.order.OrderTrackingActivity
import com.valmebex.mobile.market.product.AddToCartActivity
import com.valmebex.mobile.market.product.ProductInfoActivity
import com.valmebex.mobile.market.scan.ScanBarcodeActivity
import com.valmebex.mobile.market.search.SearchActivity
import history.HistoryFragment
import product.list.ProductListFragment

/**
 * Silences the static-analysis warning about the number of functions, since this interface grows
 * with each screen.
 */
@Suppress("TooManyFunctions")
interface ActivityInjector {

    fun injectMarket(activity: MarketActivity)

    fun injectProductInfo(activity: ProductInfoActivity)

    fun injectMyCart(activity: MyCartActivity)

    /**
     * Targets a dialog rather than an activity.
     */
    fun injectConfirmOrderDialog(confirmOrderDialog: ConfirmOrderDialog)

    fun injectCheckout(checkoutActivity: CheckoutActivity)

    fun injectSearch(search: SearchActivity)

    fun injectOrderTracking(orderTrackingActivity: OrderTrackingActivity)

    fun injectHistory(historyActivity: HistoryActivity)

    fun injectOrderDetails(orderDetailsActivity: OrderDetailsActivity)

    /**
     * Fragments get their own entries, separate from their host activities.
     */
    fun injectHistoryFragment(historyFragment: HistoryFragment)

    fun injectCategories(categoriesActivity: CategoryActivity)

    fun injectAddToCart(addToCartActivity: AddToCartActivity)

    fun injectScanBarcode(scanBarcodeActivity: ScanBarcodeActivity)

    fun injectProductList(productListFragment: ProductListFragment)
}
