/*
 * Builds each presenter from the shared repositories, data provider, API, binder and Gson passed
 * in by the caller. Every call constructs a new instance, so this class keeps no presenter state
 * of its own. Some presenters go through MarketDataProvider and get its stock marking, while
 * others call MarketApi directly.
 */
package app.di

import app.cart.CartRepository
import app.cart.ImageLoader
import app.data.MarketApi
import app.data.MarketDataProvider
import app.market.ui.CategoryPresenter
import app.order.CheckoutPresenter
import app.order.ConfirmOrderPresenter
import app.checkout.CartCheckoutPresenter
import com.valmebex.mobile.market.scan.ScanBarcodePresenter
import com.google.gson.Gson
import history.HistoryPresenter
import app.market.ui.MarketPresenter
import app.order.OrderPresenter
import presentation.OrderTrackingPresenter
import searching.SearchPresenter
import product.detail.ProductDetailPresenter
import product.detail.VariantSelectPresenter
import product.list.ProductListPresenter

/**
 * Presenter providers.
 */
class FeatureModule {

    fun provideCategoryPresenter(
            cartCollection: CartRepository,
            marketDataProvider: MarketDataProvider
    ) = CategoryPresenter(cartCollection, marketDataProvider)

    fun provideVariantSelectPresenter(
            gson: Gson,
            dataProvider: MarketDataProvider,
            cartCollection: CartRepository
    ) = VariantSelectPresenter(gson, dataProvider, cartCollection)

    /**
     * Arguments are reordered here because the constructor takes the repository before the data
     * provider.
     */
    fun provideCartCheckoutPresenter(
            marketBinder: MarketBinder,
            marketDataProvider: MarketDataProvider,
            cartCollection: CartRepository
    ) = CartCheckoutPresenter(marketBinder, cartCollection, marketDataProvider)

    /**
     * Goes straight to the API, so history responses skip the provider's processing.
     */
    fun provideHistoryPresenter(api: MarketApi) = HistoryPresenter(api)

    fun provideSearchPresenter(
            api: MarketApi,
            cartCollection: CartRepository
    ) = SearchPresenter(api, cartCollection)

    fun provideCheckoutPresenter(
            marketBinder: MarketBinder,
            cartCollection: CartRepository,
            api: MarketApi,
            imageLoader: ImageLoader
    ) = CheckoutPresenter(marketBinder, cartCollection, api, imageLoader)

    /**
     * Builds an OrderPresenter for the order details screen, with the API first, then the binder
     * and the cart repository.
     */
    fun provideOrderDetailsPresenter(api: MarketApi, marketBinder: MarketBinder, cartCollection: CartRepository) =
            OrderPresenter(api, marketBinder, cartCollection)

    /**
     * The constructor order is binder, provider, repository, which differs from this method's
     * parameter order.
     */
    fun provideMarketPresenter(
            marketBinder: MarketBinder,
            cartCollection: CartRepository,
            marketDataProvider: MarketDataProvider
    ) = MarketPresenter(marketBinder, marketDataProvider, cartCollection)

    fun provideProductDetailPresenter(
            gson: Gson,
            cartCollection: CartRepository,
            marketDataProvider: MarketDataProvider
    ) = ProductDetailPresenter(gson, cartCollection, marketDataProvider)

    /**
     * This presenter needs no dependencies.
     */
    fun provideScanBarcodePresenter() =
            ScanBarcodePresenter()


    fun provideConfirmOrderPresenter() = ConfirmOrderPresenter()


    /**
     * Takes the raw API, so product list pages skip the provider's stock marking.
     */
    fun provideProductListPresenter(api: MarketApi) = ProductListPresenter(api)

    fun provideTrackingPresenter(api: MarketApi) = OrderTrackingPresenter(api)

}
