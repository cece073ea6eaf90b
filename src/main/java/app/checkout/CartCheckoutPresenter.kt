/*
 * Shows a cart from CartRepository on a CheckoutView and reloads its per-seller breakdown from
 * MarketDataProvider after changes. It then sends the cart as an order update, creates an order,
 * or opens checkout with the total. Edits from addProduct, removeProduct and search redraw the
 * summary and start a reload, and loadSellers writes the provider's grouping back into the cart
 * before refreshView runs. Two Disposable fields let each new reload or delay cancel the previous
 * one. orderId starts at 0 and is changed only by selectOrder, and it decides which cart every
 * method reads.
 */
package app.checkout

import app.base.BasePresenter
import app.cart.CartRepository
import app.cart.toIntOrZero
import app.data.MarketDataProvider
import app.di.MarketBinder
import com.valmebex.mobile.market.model.CreateOrderBody
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductsBySeller
import io.reactivex.Single
import java.io.IOException
import java.util.concurrent.TimeUnit
import io.reactivex.disposables.Disposable

/**
 * Drives the cart checkout screen; orderId 0 selects the default cart, a positive id selects the
 * stored cart of that order.
 */
class CartCheckoutPresenter(
	private val marketBinder: MarketBinder,
	private val cartCollection: CartRepository,
	private val marketDataProvider: MarketDataProvider,
) : BasePresenter<CheckoutView>() {

	/**
	 * Passed to the seller load and to order creation, and shown in the summary; clearCart and
	 * removing the last item reset it to false.
	 */
	private var offlineMarket: Boolean = false
	private var comment: String? = null
	/**
	 * Holds the running seller reload; loadSellers, restartPolling, clearCart, cancelSellersLoad
	 * and onDestroy dispose it.
	 */
	private var sellersDisposable: Disposable? = null
	private var pollDisposable: Disposable? = null
	private var orderId: Long = 0

	/**
	 * Looked up again on every access, so changing orderId switches every later cart operation to
	 * that seller's cart.
	 */
	private val cart
		get() = cartCollection.getCartData(orderId)

	fun canProceed(): Boolean {
		// Only an order cart with a positive id and unsaved changes returns false, after the view
		// shows a warning; the default cart always passes.
		if (orderId > 0 && cartCollection.hasChanges(orderId)) {
			getView()?.showUnsavedOrderChanges()
			return false
		}
		return true
	}

	fun addProduct(product: Product) {
		cart.addProduct(product)
		// The local cart is drawn at once, and the server reload waits for the poll delay, so
		// quick additions cause one request.
		refreshView()

		restartPolling()
	}

	fun validateStock() {
		// Any one product marked OUT_OF_STOCK under any seller stops the flow before anything is
		// sent.
		val outOfStock = cart.sellers.any { seller ->
			seller.products.any { product ->
				product.stockStatus == "OUT_OF_STOCK"
			}
		}

		if (outOfStock) {
			getView()?.showOutOfStock()
			return
		}

		// A seller cart is sent as an order update; only the default cart can create a new order,
		// and only with offlineMarket set.
		if (orderId > 0) {
			updateCart()
			return
		}
		if (offlineMarket) {
			submitOrder()
			return
		}

		// Reached only with orderId 0 and offlineMarket false.
		getView()?.openCheckout(cart.priceInfo.totalPrice.toInt())
	}

	fun clearCart() {
		offlineMarket = false
		pollDisposable?.dispose()
		sellersDisposable?.dispose()
		cart.clearCart()
		getView()?.showEmptyCartMessage()
		getView()?.clearProductList()
	}

	fun loadSellers() {
		// The previous load is disposed first, so an older result cannot overwrite the cart.
		sellersDisposable?.dispose()
		// The product list and offlineMarket are read when loadSellers is called, not when the
		// request runs.
		sellersDisposable = applySchedulers(marketDataProvider.getCartProducts(cart.products, offlineMarket))
			.map { productsBySeller: ProductsBySeller ->
				cart.loadProductsBySeller(productsBySeller)
				productsBySeller.sellers
					.orEmpty()
			}
			.doOnSubscribe { _ ->
				getView()?.hideError()
				getView()?.showLoading()
			}
			.doFinally { getView()?.hideLoading() }
			.subscribe({ _ ->
				refreshView()
			}, { e ->
				if (e is IOException) {
					getView()?.showNetworkError()
					return@subscribe
				}
				getView()?.showError()
			})
	}

	fun cancelSellersLoad() {
		sellersDisposable?.dispose()
	}

	fun search(query: String?) {
		applySchedulers(
			marketDataProvider.searchByBarcode(query)
		).doOnSubscribe { _ ->
			getView()?.showLoading()
		}.doFinally {
			getView()?.hideLoading()
		}.subscribe({ response ->
			if (response.products.isEmpty()) {
				getView()?.showNoResults(query)
				return@subscribe
			}
			// A product already held twice is set to quantity 3 before addProduct, and a new one
			// to 1.
			response.products.forEach { product ->
				val cartProduct = cart.findCartProduct(product)
				if (cartProduct == null) {
					product.quantity = 1
					cart.addProduct(product)
				} else {
					product.quantity = cartProduct.quantity + 1
					cart.addProduct(product)
				}
			}
			// Reloads at once instead of waiting for the poll delay.
			loadSellers()
			getView()?.showCartAdded()
		}, { e -> if (e is IOException) getView()?.showNetworkError() else getView()?.showError() }).let {
			addDisposable(it)
		}
	}

	fun removeProduct(product: Product) {
		cart.removeProduct(product)

		// When the last item is removed no reload is scheduled; offlineMarket is reset so a new cart
		// starts without it.
		if (cart.itemCount > 0) {
			refreshView()
			restartPolling()
		} else {
			offlineMarket = false
			getView()?.showEmptyCartMessage()
			getView()?.clearProductList()
		}
	}

	fun setOfflineMarket(value: Boolean) {
		offlineMarket = value
		restartPolling()
	}

	fun selectOrder(orderId: Long) {
		this.orderId = orderId
		if (marketBinder.isAgent()) {
			getView()?.showScanButton()
		} else {
			getView()?.hideScanButton()
		}
		// itemCount is read from the cart of the newly selected order.
		if (cart.itemCount > 0) {
			loadSellers()
		} else {
			getView()?.showEmptyCartMessage()
		}
	}

	fun onPause() {
		// Only the default cart is saved here; carts of stored orders are not saved on pause.
		if (orderId <= 0) {
			cartCollection.saveDefaultCart()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		sellersDisposable?.dispose()
		pollDisposable?.dispose()
	}

	private fun refreshView() {
		getView()?.showOrderSummary(
			cart.sellers,
			cart.priceInfo,
			marketBinder.isAgent(),
			offlineMarket,
			comment,
		)
	}

	fun setComment(comment: String) {
		this.comment = comment
	}

	private fun updateCart() {
		val source = marketDataProvider.updateOrderProducts(
			id = orderId,
			cartProducts = cartCollection.getCartData(orderId).products,
		)
		applySchedulers(source).doOnSubscribe {
			getView()?.showLoading()
		}.doFinally {
			getView()?.hideLoading()
		}.subscribe({ _ ->
			cartCollection.removeCart(orderId)
			getView()?.showUpdateSuccess()
		}, { _ ->
			getView()?.showError()
		}).let {
			addDisposable(it)
		}
	}

	private fun submitOrder() {
		val source = marketDataProvider.createOrder(
			CreateOrderBody(
				shoppingCart = cart.products,
				comment = comment,
				isOfflineMarket = offlineMarket,
			)
		)
		applySchedulers(source).doOnSubscribe {
			getView()?.showLoading()
		}.doFinally {
			getView()?.hideLoading()
		}.subscribe({ response ->
			response.balance
				?.toBigInteger()
				?.toInt()
				?.let { marketBinder.setBalance(it) }

			// Only SUCCESS empties and saves the default cart; INSUFFICIENT_BALANCE and other
			// statuses keep the cart for another try.
			when (response.status) {
				"SUCCESS" -> {
					cart.clearCart()
					cartCollection.saveDefaultCart()
					getView()?.showOrderSuccess()
				}

				"INSUFFICIENT_BALANCE" -> {
					getView()?.showInsufficientBalance()
				}

				else -> {
					getView()?.showOrderFailed()
				}
			}
		}, { _ ->
			getView()?.showOrderFailed()
		})
			.let { addDisposable(it) }
	}

	// Reloads the sellers one second after the last cart change.
	private fun restartPolling() {
		// Both are disposed so a pending delay or an older load cannot finish after this change;
		// the one-second delay restarts from here.
		pollDisposable?.dispose()
		sellersDisposable?.dispose()

		pollDisposable = applySchedulers(Single.timer(1000, TimeUnit.MILLISECONDS))
			.doOnSubscribe { _ ->
				getView()?.showLoading()
			}.doFinally {
				getView()?.hideLoading()
			}.subscribe({ _ ->
				loadSellers()
			}, {})
	}
}
