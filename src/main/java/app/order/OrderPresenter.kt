/*
 * Drives an order-details screen: it loads one order through MarketApi, pushes its fields into
 * OrderView, and runs the cancel, pay, address-change and address-history requests while toggling
 * progress and error states on the view. loadOrderById has to come first, because it sets the
 * orderId that the order requests use and starts listening for cart count changes. orderDetails is
 * filled only after a successful load, and updateCart, loadAddressHistory and changeAddress read
 * it, so they act on empty or null data before then. Every subscription is registered through
 * addDisposable from the base presenter.
 */
package app.order

import app.base.BasePresenter
import app.cart.CartRepository
import app.cart.CartState
import app.cart.TextFormatUtils as Utils
import app.cart.orZero
import app.cart.toLongOrZero
import io.reactivex.android.schedulers.AndroidSchedulers
import com.valmebex.b2b.R
import app.data.MarketApi
import app.di.MarketBinder
import com.valmebex.mobile.market.model.AddressHistory
import com.valmebex.mobile.market.model.CartProduct
import com.valmebex.mobile.market.model.OrderDetails
import com.valmebex.mobile.market.model.Product
import java.io.IOException

class OrderPresenter(
    private val api: MarketApi,
    private val marketBinder: MarketBinder,
    private val cartCollection: CartRepository
) : BasePresenter<OrderView>() {

    /**
     * Stays 0 until loadOrderById sets it, so any request made before then is sent for order 0.
     */
    private var orderId: Long = 0
    /**
     * Null until the first successful load; each reload replaces it.
     */
    private var orderDetails: OrderDetails? = null
    /**
     * Read once at construction. Later cart changes arrive through countSubject.
     */
    private val cartData: CartState = cartCollection.getCartData()

    /**
     * Order actions are hidden while the request runs. On success the screen closes; on failure
     * the actions come back and the error message depends on the throwable type.
     */
    fun cancelOrder() {
        addDisposable(ioCompletable(api.cancelOrder(orderId))
            .doOnSubscribe {
                view?.showActionProgress()
                view?.hideOrderActions()
            }
            .doFinally {
                view?.hideActionProgress()
            }
            .subscribe(
                {
                    view?.close()
                },
                { throwable: Throwable ->
                    view?.showOrderActions()
                    // An IOException is treated as a connectivity failure and gets the network
                    // message; any other error gets the generic one.
                    if (throwable is IOException) view?.showNetworkError() else view?.showError()
                }
            ))
    }

    fun changeAddress(address: String) {
        addDisposable(ioCompletable(api.changeOrderAddress(orderId, address))
            .doOnSubscribe {
                view?.showAddressProgress()
            }
            .doFinally {
                view?.hideAddressProgress()
            }
            .subscribe(
                {
                    // The cached details are patched instead of reloading the order, so the view
                    // shows the new address at once. If nothing has loaded yet, null is shown, and
                    // the image URL is passed as null.
                    orderDetails?.shippingAddress = address
                    view?.showShippingAddress(orderDetails?.shippingAddress, null)
                    view?.showAddressChanged()
                }
            ) { throwable: Throwable -> if (throwable is IOException) view?.showNetworkError() else view?.showError() })
    }

    /**
     * Copies the loaded order's products into the cart stored under orderId, then opens it. Each
     * product with productId 5, quantity 2, no selected variant and default variant id 9 becomes
     * CartProduct(5, 2, 9); a missing id or variant becomes 0.
     */
    fun updateCart() {
        val products: List<Product> = (orderDetails?.products ?: emptyList()).filterNotNull()
        val cartProducts: MutableList<CartProduct> = ArrayList(products.size)
        for (p in products) {
            val cartProduct = CartProduct(
                p.productId ?: 0,
                p.quantity,
                (p.selectedVariant ?: p.defaultVariant)?.id ?: 0
            )
            cartProducts.add(cartProduct)
        }
        cartCollection.setCart(orderId, cartProducts)
        view?.openCart(orderId)
    }

    /**
     * The phone is reduced to digits before the lookup; an empty result leaves the view unchanged,
     * and errors are ignored apart from hiding the progress.
     */
    fun loadAddressHistory() {
        addDisposable(ioSingle(
            api.getShippingAddresses(Utils.digitsOnly(orderDetails?.phone))
        )
            .doOnSubscribe {
                view?.showAddressProgress()
            }
            .doFinally {
                view?.hideAddressProgress()
            }
            .subscribe(
                { addressHistory: AddressHistory ->
                    if (addressHistory.addresses.isNotEmpty()) {
                        view?.showAddresses(addressHistory.addresses)
                    }
                }
            ) { _: Throwable -> })
    }

    fun loadOrder() {
        // The view is cleared first so data from an earlier load is not shown while the new one
        // runs.
        view?.resetOrderView()
        view?.showLoading()
        addDisposable(ioSingle(api.getOrderDetails(orderId))
            .subscribe(
                { orderDetails: OrderDetails ->
                    view?.hideLoading()
                    // Stored before applyOrderDetails so later actions see the same details that
                    // are on screen.
                    this.orderDetails = orderDetails
                    applyOrderDetails(orderDetails)
                    view?.showCartCount(cartData.itemCount)
                },
                { throwable: Throwable ->
                    view?.hideLoading()
                    view?.showLoadError()
                    // The load error is always shown; the network message is added only for an
                    // IOException.
                    if (throwable is IOException) view?.showNetworkError()
                }
            ))
    }

    fun addProductToCart(product: Product) {
        // The passed product is modified: its id is set from productId before the duplicate check,
        // so containsProduct compares on that value.
        product.id = product.productId.toLongOrZero()
        if (cartData.containsProduct(product)) {
            view?.showCartMessage(R.string.alreadyInCart)
        } else {
            cartData.addProduct(product)
            view?.showCartMessage(R.string.addedToCart)
        }
    }

    fun loadOrderById(orderId: Long) {
        this.orderId = orderId
        loadOrder()
        // Each call adds another subscription to countSubject; updates are moved to the main
        // thread before touching the view, and stream errors are ignored.
        addDisposable(cartData.countSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { _: Int? -> view?.showCartCount(cartData.itemCount) },
                { _: Throwable? -> }
            ))
    }

    /**
     * Follows the same progress, close and error handling as cancelOrder, but for payment.
     */
    fun payNow() {
        addDisposable(ioCompletable(api.payOrder(orderId))
            .doOnSubscribe {
                view?.showActionProgress()
                view?.hideOrderActions()
            }
            .doFinally {
                view?.hideActionProgress()
            }
            .subscribe(
                {
                    view?.close()
                },
                { throwable: Throwable ->
                    view?.showOrderActions()
                    if (throwable is IOException) {
                        view?.showNetworkError()
                    } else {
                        view?.showError()
                    }
                }
            ))
    }

    fun reload() {
        // Reloads only the order; unlike loadOrderById it adds no cart count subscription.
        loadOrder()
    }

    private fun isAgent(): Boolean = marketBinder.isAgent()

    private fun applyOrderDetails(orderDetails: OrderDetails) {
        // An agent viewing an order that waits for payment can edit products and the address and
        // sees the order actions.
        if (isAgent() && "WAITING_FOR_PAYMENT" == orderDetails.status) {
            view?.setEditProductsVisible(true)
            view?.showAddressEdit()
            view?.showOrderActions()
        }
        // The order is cancelable only when isAgent is true and the status is neither
        // SHIPPED nor CANCELED.
        if (!isAgent() ||
            orderDetails.status == "SHIPPED" ||
            orderDetails.status == "CANCELED"
        ) {
            // For a SHIPPED or CANCELED order the first block did not run, so this hiding does not
            // undo it.
            view?.hideAddressEdit()
        } else {
            view?.showCancelable()
        }
        view?.showName(orderDetails.fullName)
        view?.showPhone(orderDetails.phone)
        val phone = orderDetails.phone.orEmpty()
        if (isAgent() && !phone.isBlank()) {
            view?.showPhoneLink(phone)
        }
        // The product total is derived rather than read: a total of 1500 with a shipping fee of
        // 200 gives 1300. Missing values count as 0.
        val totalPrice = orderDetails.totalPrice.orZero().toInt()
        val shippingFee = orderDetails.totalShippingFee.orZero().toInt()
        val productsPrice = totalPrice - shippingFee
        view?.showPriceBreakdown(productsPrice, shippingFee, totalPrice)
        view?.showLocalizedStatus(orderDetails.localizedStatus.orEmpty())
        view?.showShippingAddress(orderDetails.shippingAddress, orderDetails.shippingAddressImageUrl)
        view?.showComment(orderDetails.comment)
        view?.showMessage(orderDetails.message)
        view?.showProducts((orderDetails.products ?: emptyList()).filterNotNull())
        view?.showOrderLoaded()
        // Only shipped orders show shipping info: pickups show the localized shipping status, and
        // any other shipping status shows tracking for orderId.
        if (orderDetails.status == "SHIPPED") {
            if (orderDetails.shippingStatus == "PICK_UP") {
                view?.showLocalizedShippingStatus(orderDetails.localizedShippingStatus)
            } else {
                view?.showTrackOrder(orderId)
            }
        }
    }
}
