package app.di

import app.cart.CartRepository
import app.cart.ImageLoader
import app.data.MarketApi
import app.data.MarketDataProvider
import app.market.ui.CartPresenter
import app.order.CheckoutPresenter
import app.order.ConfirmOrderPresenter
import app.order.MarketPresenter
import com.valmebex.mobile.market.scan.ScanBarcodePresenter
import com.google.gson.Gson
import history.HistoryPresenter
import marketpage.MarketPageListPresenter
import orderdetails.MarketOrderDetailsPresenter
import presenter.OrderTrackingPresenter
import presenter.SearchPresenter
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
    ) = CartPresenter(cartCollection, marketDataProvider)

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
    ) = CheckoutPresenter(marketBinder, marketDataProvider, cartCollection)

    /**
     * Despite the name, this returns HistoryPresenter.
     */
    fun provideAddToCartPresenter(api: MarketApi) = HistoryPresenter(api)

    fun provideSearchPresenter(
            api: MarketApi,
            marketBinder: MarketBinder,
            cartCollection: CartRepository
    ) = SearchPresenter(api, marketBinder, cartCollection)

    /**
     * Despite the name, this returns MarketPresenter.
     */
    fun provideHistoryPresenter(
            marketBinder: MarketBinder,
            cartCollection: CartRepository,
            api: MarketApi,
            bitmapUtils: ImageLoader
    ) = MarketPresenter(marketBinder, cartCollection, api, bitmapUtils)

    fun provideOrderDetailsPresenter(cartCollection: CartRepository, api: MarketApi) =
            MarketOrderDetailsPresenter(api, cartCollection)

    /**
     * Despite the name, this returns MarketPageListPresenter.
     */
    fun provideMarketPresenter(
            marketBinder: MarketBinder,
            cartCollection: CartRepository,
            marketDataProvider: MarketDataProvider
    ) = MarketPageListPresenter(marketBinder, cartCollection, marketDataProvider)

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
