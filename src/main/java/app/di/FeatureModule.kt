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
 * Presenter providers. Several method names do not match the type they return, so check the return
 * type before rewiring.
 */
class FeatureModule {

    fun provideCartPresenter(
            cartCollection: CartRepository,
            marketDataProvider: MarketDataProvider
    ) = CategoryPresenter(cartCollection, marketDataProvider)

    /**
     * Despite the name, this returns VariantSelectPresenter.
     */
    fun provideCategoryPresenter(
            gson: Gson,
            dataProvider: MarketDataProvider,
            cartCollection: CartRepository
    ) = VariantSelectPresenter(gson, dataProvider, cartCollection)

    fun provideCheckoutPresenter(
            marketBinder: MarketBinder,
            marketDataProvider: MarketDataProvider,
            cartCollection: CartRepository
    ) = CartCheckoutPresenter(marketBinder, cartCollection, marketDataProvider)

    /**
     * Despite the name, this returns HistoryPresenter.
     */
    fun provideAddToCartPresenter(api: MarketApi) = HistoryPresenter(api)

    fun provideSearchPresenter(
            api: MarketApi,
            cartCollection: CartRepository
    ) = SearchPresenter(api, cartCollection)

    /**
     * Despite the name, this returns CheckoutPresenter.
     */
    fun provideHistoryPresenter(
            marketBinder: MarketBinder,
            cartCollection: CartRepository,
            api: MarketApi,
            bitmapUtils: ImageLoader
    ) = CheckoutPresenter(marketBinder, cartCollection, api, bitmapUtils)

    fun provideOrderDetailsPresenter(api: MarketApi, marketBinder: MarketBinder, cartCollection: CartRepository) =
            OrderPresenter(api, marketBinder, cartCollection)

    fun provideMarketPresenter(
            marketBinder: MarketBinder,
            cartCollection: CartRepository,
            marketDataProvider: MarketDataProvider
    ) = MarketPresenter(marketBinder, marketDataProvider, cartCollection)

    /**
     * Despite the name, this returns ProductDetailPresenter.
     */
    fun provideProductRepository(
            gson: Gson,
            cartCollection: CartRepository,
            marketDataProvider: MarketDataProvider
    ) = ProductDetailPresenter(gson, cartCollection, marketDataProvider)

    fun provideScanBarcodePresenter() =
            ScanBarcodePresenter()


    fun provideOrderPresenter() = ConfirmOrderPresenter()


    /**
     * Despite the name, this returns ProductListPresenter.
     */
    fun provideProductInfoPresenter(api: MarketApi) = ProductListPresenter(api)

    fun provideTrackingPresenter(api: MarketApi) = OrderTrackingPresenter(api)

}
