/*
 * Declares the market backend's HTTP endpoints for Retrofit, which turns each method into a
 * request built from its path, query, body or form arguments. Reads come back as Single with a
 * parsed model, and actions come back as Completable. The provider class and several presenters
 * call these methods directly.
 */
package app.data

import com.valmebex.mobile.market.model.AddressHistory
import com.valmebex.mobile.market.model.CartBody
import com.valmebex.mobile.market.model.CategoryK
import com.valmebex.mobile.market.model.CreateOrderBody
import com.valmebex.mobile.market.model.CreateOrderResult
import com.valmebex.mobile.market.model.HistoryItem
import com.valmebex.mobile.market.model.OrderDetails
import com.valmebex.mobile.market.model.OrderTrackingInfo
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductsBySeller
import com.valmebex.mobile.market.model.ProductsResult
import com.valmebex.mobile.market.model.SearchResult
import com.valmebex.mobile.market.model.UpdateOrderProductsBody
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit endpoint declarations for the market backend; paths are relative to the base URL the
 * client is built with. Calls returning Single carry a parsed body, calls returning Completable carry only
 * completion.
 */
interface MarketApi {

    @GET("categories")
    fun getCategories(): Single<List<CategoryK>>

    @POST("order/products")
    fun createOrder(@Body order: CreateOrderBody): Single<CreateOrderResult>

    /**
     * Sends no body. The order id is placed in the path, and the call only reports success or
     * failure.
     */
    @POST("orders/{id}/pay")
    fun payOrder(@Path("id") orderId: Long): Completable

    @GET("products/{id}")
    fun getProduct(@Path("id") productId: Long): Single<Product>

    /**
     * The page number goes in as a query parameter, so each call returns one page of history
     * items.
     */
    @GET("order/histories")
    fun getOrderHistories(@Query("page") pageNumber: Int): Single<List<HistoryItem>>

    @GET("partners/deposit")
    fun getPartnerDeposits(@Query("page") pageNumber: Int): Single<List<HistoryItem>>

    @GET("orders/{id}")
    fun getOrderDetails(@Path("id") id: Long): Single<OrderDetails>

    /**
     * POST is used here so the cart contents can travel as a JSON body; the reply groups the
     * products by seller.
     */
    @POST("products/cart")
    fun getCartProducts(
        @Body body: CartBody
    ): Single<ProductsBySeller>

    /**
     * The code may be null; Retrofit leaves a null query value out of the URL.
     */
    @GET("search/products")
    fun searchByBarcode(@Query("barcode") productCode: String?): Single<SearchResult>

    @PUT("order/products")
    fun updateOrderProducts(@Body body: UpdateOrderProductsBody): Single<CreateOrderResult>

    @GET("orders/shipping-addresses")
    fun getShippingAddresses(@Query("phone") phone: String): Single<AddressHistory>

    /**
     * The fixed client query in the path is kept, and the search query is appended after it.
     */
    @GET("search/products?client=android")
    fun searchProducts(@Query("query") query: String): Single<SearchResult>

    /**
     * Search products by category id
     */
    @GET("categories/{id}/products")
    fun getCategoryProducts(
            @Path("id") categoryId: Long, @Query("page") page: Int): Single<ProductsResult>

    /**
     * Form-encoded, so the new address is sent as a form field rather than as JSON.
     */
    @PUT("orders/{id}/change-address")
    @FormUrlEncoded
    fun changeOrderAddress(
            @Path("id") orderId: Long,
            @Field("address") address: String
    ): Completable

    @POST("orders/{id}/cancel")
    fun cancelOrder(@Path("id") orderId: Long): Completable

    @GET("orders/{id}/delivery")
    fun getOrderDelivery(@Path("id") orderId: Long): Single<OrderTrackingInfo>
}
