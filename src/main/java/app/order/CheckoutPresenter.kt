/*
 * Validates the checkout form, sends the order with the cart contents, loads earlier shipping
 * addresses by phone and prefills fields for a logged-in user. validateOrderForm hands valid input
 * back through submitOrderInfo, and placeOrder then posts it. An image picked through
 * decodeAddressImage stays in addressImage until reset clears it, and placeOrder attaches it to
 * the order.
 */
package app.order

import android.graphics.Bitmap
import android.net.Uri
import app.base.BasePresenter
import app.cart.CartRepository
import app.cart.CartState
import app.cart.ImageLoader
import app.cart.TextFormatUtils as Utils
import com.valmebex.mobile.market.model.CreateOrderBody
import com.valmebex.mobile.market.model.CreateOrderResult
import app.data.MarketApi
import app.di.MarketBinder
import io.reactivex.Single
import com.valmebex.b2b.R

class CheckoutPresenter(
    private val marketBinder: MarketBinder,
    private val cartCollection: CartRepository,
    private val api: MarketApi,
    private val imageLoader: ImageLoader
) : BasePresenter<CheckoutView>() {

    /**
     * Set by decodeAddressImage, read when the order body is encoded, and nulled by reset.
     */
    private var addressImage: Bitmap? = null

    /**
     * Checks name, then phone, then address, and stops at the first failure, so later fields keep
     * their old error state; a blank name shows only the name error. A blank address fails only
     * for a logged-in user.
     */
    fun validateOrderForm(name: String, phone: String, address: String, comment: String) {
        if (name.isBlank()) {
            view?.showNameError(R.string.checkout_name_required)
            return
        }
        view?.clearNameError()

        if (!Utils.isValidPhone(phone)) {
            view?.showPhoneError(R.string.checkout_phone_invalid)
            return
        }
        view?.clearPhoneError()

        if (address.isBlank() && marketBinder.isLoggedIn()) {
            view?.showAddressError(R.string.checkout_address_required)
            return
        }
        view?.clearAddressError()

        view?.submitOrderInfo(name, phone, address, comment)
    }

    fun placeOrder(fullName: String, phone: String, address: String, comment: String) {
        // The body and cart products are read when placeOrder is called; subscribeOn puts the
        // image encoding in map and the request on the io scheduler.
        val createOrderFlow: Single<CreateOrderResult> = Single.just(CreateOrderBody(
            fullName, Utils.digitsOnly(phone), address, shoppingCart = getCart().products, comment = comment
        ))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .map { order ->
                // attach the picked address image, if any, as Base64
                addressImage?.let { order.addressImageBase64 = imageLoader.encodeToBase64(it) }
                order
            }
            .flatMap { orderObj -> api.createOrder(orderObj) }

        addDisposable(track(createOrderFlow)
            .doOnSubscribe { view?.showOrderLoading() }
            .doFinally { view?.hideOrderLoading() }
            .subscribe({ result ->
                result.balance?.toBigInteger()?.toInt()?.let { marketBinder.setBalance(it) }
                // The balance is stored before the status is checked, so it updates for any status
                // that carries one.
                if ("SUCCESS" == result.status) {
                    // On success the cart is emptied and the default cart saved before the view is
                    // told.
                    getCart().clearCart()
                    cartCollection.saveDefaultCart()
                    view?.onOrderSucceeded()
                } else if ("INSUFFICIENT_BALANCE" == result.status) {
                    view?.showInsufficientBalance()
                } else {
                    view?.showOrderFailed()
                }
            }, { e -> view?.showOrderFailed() })
        )
    }

    /**
     * Later orders are sent without an image.
     */
    fun reset() {
        addressImage = null
        view?.clearAddressImage()
    }

    /**
     * An empty address list leaves the view unchanged, and a failed request only hides the loading
     * indicator.
     */
    fun loadAddressHistory(phone: String) {
        addDisposable(track(api.getShippingAddresses(Utils.digitsOnly(phone)))
            .doOnSubscribe { view?.showAddressLoading() }
            .doFinally { view?.hideAddressLoading() }
            .subscribe({ response ->
                if (!response.addresses.isEmpty()) {
                    view?.showAddressSuggestions(response.addresses)
                }
            }, {})
        )
    }

    /**
     * Name, address and phone are filled only when logged in, but picker visibility follows agent
     * status in every case.
     */
    fun restoreState() {
        if (marketBinder.isLoggedIn()) {
            view?.showName(marketBinder.getFullName())
            view?.showAddress(marketBinder.getShippingAddress())
            view?.showPhone(marketBinder.getCurrentUserPhone())
        }
        view?.setAddressImagePickerVisible(marketBinder.isAgent())
    }

    /**
     * Loads with 960 by 960 on the computation scheduler and stores and shows the bitmap on the
     * main thread; a failure keeps any earlier image.
     */
    fun decodeAddressImage(uri: Uri) {
        addDisposable(imageLoader.load(uri, 960, 960)
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ image ->
                addressImage = image
                view?.showAddressImage(image)
            }, { e -> view?.showImageError(R.string.error_try_later) })
        )
    }

    /**
     * Asks the repository on each call, so placeOrder uses the cart as it is then.
     */
    private fun getCart(): CartState = cartCollection.getCartData()
}
