package zzsmoke

import app.core.SessionManager
import app.data.MarketApi
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.market.model.CartBody
import com.valmebex.mobile.market.model.CartProduct
import com.valmebex.mobile.market.model.CreateOrderBody
import com.valmebex.mobile.market.model.UpdateOrderProductsBody
import di.AppModule
import di.NetworkModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import testing.TestServer
import testing.logIn

@RunWith(RobolectricTestRunner::class)
class ServerSmokeThrowawayTest {
    @get:Rule val server = TestServer()

    @Test
    fun everyEndpoint() {
        val app = RuntimeEnvironment.getApplication() as ValmebexApp
        val prefs = app.preferencesUtil
        val net = NetworkModule()
        val retrofit = net.createRetrofit(prefs, net.provideOkHttpClient(prefs, SessionManager(app, prefs)), AppModule(app).provideGson())
        val api = net.createValmebexApi(retrofit)
        val market: MarketApi = net.createMarketApi(retrofit)
        println("SMOKE url=" + prefs.apiBaseUrl)
        assertEquals(150, api.getConfig().blockingGet().minimumSupportedVersionCode)
        val bad = runCatching { api.login("agent", "nope").blockingGet() }.exceptionOrNull() as HttpException
        println("SMOKE bad login " + bad.code() + " " + bad.response()?.errorBody()?.string())
        assertEquals("", prefs.authToken)
        val login = api.login("agent", "agent123").blockingGet()
        prefs.changeUser("agent"); prefs.authToken = login.token!!
        println("SMOKE profile " + api.getProfileInfo().blockingGet())
        println("SMOKE news " + api.getNews(0).blockingGet().size + " " + api.getNews(1).blockingGet() + " " + api.getNews(2).blockingGet().size)
        println("SMOKE newsDetails " + api.getNewsDetails(3).blockingGet())
        println("SMOKE categories " + market.getCategories().blockingGet())
        println("SMOKE catProducts " + market.getCategoryProducts(2, 0).blockingGet().products.map { it.name + "/" + it.stockStatus + "/" + it.variants?.keys + "/" + it.outOfStockVariants?.keys + "/" + it.images } + market.getCategoryProducts(2, 1).blockingGet().products.size)
        println("SMOKE product " + market.getProduct(5).blockingGet())
        println("SMOKE 404 " + (runCatching { market.getProduct(99).blockingGet() }.exceptionOrNull() as HttpException).code())
        println("SMOKE search " + market.searchProducts("rice").blockingGet().products.map { it.name } + market.searchByBarcode("8801234567893").blockingGet().products.map { it.name } + market.searchByBarcode(null).blockingGet().products.size)
        val cart = listOf(CartProduct(1, 2), CartProduct(2, 2), CartProduct(5, 1, 203), CartProduct(5, 2, 202))
        val priced = market.getCartProducts(CartBody(cart, false)).blockingGet()
        println("SMOKE cart " + priced.totalProductPrice + " " + priced.totalShippingFee + " " + priced.totalAmount + " " + priced.sellers!!.map { s -> s.id.toString() + ":" + s.totalShippingFee + ":" + s.products.map { it.id.toString() + "/" + it.quantity + "/" + it.totalPrice + "/" + it.stockStatus + "/" + it.selectedVariant?.displayText } })
        println("SMOKE offline " + market.createOrder(CreateOrderBody(shoppingCart = listOf(CartProduct(6, 3), CartProduct(1, 2)), isOfflineMarket = true)).blockingGet())
        println("SMOKE offline " + market.createOrder(CreateOrderBody(shoppingCart = listOf(CartProduct(1, 1)), isOfflineMarket = true)).blockingGet())
        println("SMOKE checkout " + market.createOrder(CreateOrderBody("Ann", "01055556666", "Navoi 1", shoppingCart = listOf(CartProduct(5, 1, 201)))).blockingGet())
        println("SMOKE history " + market.getOrderHistories(0).blockingGet())
        println("SMOKE deposits " + market.getPartnerDeposits(0).blockingGet())
        println("SMOKE update " + market.updateOrderProducts(UpdateOrderProductsBody(1002, listOf(CartProduct(4, 6)))).blockingGet())
        println("SMOKE details " + market.getOrderDetails(1002).blockingGet())
        println("SMOKE addresses " + market.getShippingAddresses("01033334444").blockingGet())
        market.changeOrderAddress(1002, "New street 5").blockingAwait()
        market.payOrder(1002).blockingAwait()
        market.cancelOrder(1002).blockingAwait()
        println("SMOKE after " + market.getOrderDetails(1002).blockingGet().status + " " + api.getProfileInfo().blockingGet().balance)
        println("SMOKE tracking " + market.getOrderDelivery(1001).blockingGet())
        println("SMOKE cancel again " + runCatching { market.cancelOrder(1002).blockingAwait() }.exceptionOrNull())
        logIn("partner", "partner123")
        println("SMOKE partner " + api.getProfileInfo().blockingGet() + market.getOrderHistories(0).blockingGet().map { it.id })
        assertTrue(prefs.isLoggedIn)
    }
}
