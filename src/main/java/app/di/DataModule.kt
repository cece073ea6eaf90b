/*
 * Builds the data-layer objects, wiring each from the dependencies passed in.
 */
package app.di

import android.content.Context
import app.cart.CartRepository
import app.cart.ImageLoader
import app.data.MarketDataProvider
import app.data.MarketApi
import com.google.gson.Gson

class DataModule {

    fun provideCartRepository(marketBinder: MarketBinder, gson: Gson) =
            CartRepository(marketBinder, gson)

    /**
     * Only the context's content resolver reaches the loader.
     */
    fun provideImageLoader(context: Context) = ImageLoader(context.contentResolver)

    fun provideMarketDataProvider(api: MarketApi) = MarketDataProvider(api)
}
