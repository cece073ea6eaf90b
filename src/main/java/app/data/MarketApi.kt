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
import i7.b_2
import i7.q_2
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
 * client is built with. Calls returning q_2 carry a parsed body, calls returning b_2 carry only
 * completion.
 */
interface MarketApi {

    @GET("categories")
    fun getCategories(): q_2<List<CategoryK>>

    @POST("order/products")
    fun createOrder(@Body order: CreateOrderBody): q_2<CreateOrderResult>

    /**
     * Posts with no body, so the order id in the path is the only input the server gets.
     */
    @POST("orders/{id}/pay")
    fun payOrder(@Path("id") orderId: Long): b_2

    /**
     * The parameter is named orderId, but it fills the products path, so it is a product id.
     */
    @GET("products/{id}")
    fun getProduct(@Path("id") orderId: Long): q_2<Product>

    @GET("order/histories")
    fun getOrderHistories(@Query("page") pageNumber: Int): q_2<List<HistoryItem>>

    /**
     * This shares HistoryItem with order histories, so both lists parse with the same model.
     */
    @GET("partners/deposit")
    fun getPartnerDeposits(@Query("page") pageNumber: Int): q_2<List<HistoryItem>>

    @GET("orders/{id}")
    fun getOrderDetails(@Path("id") id: Long): q_2<OrderDetails>

    @POST("products/cart")
    fun getCartProducts(
        @Body body: CartBody
    ): q_2<ProductsBySeller>

    /**
     * A null productCode drops the barcode query parameter entirely rather than sending an empty
     * one.
     */
    @GET("search/products")
    fun searchByBarcode(@Query("barcode") productCode: String?): q_2<SearchResult>

    @PUT("order/products")
    fun updateOrderProducts(@Body body: UpdateOrderProductsBody): q_2<CreateOrderResult>

    @GET("orders/shipping-addresses")
    fun getShippingAddresses(@Query("phone") query: String): q_2<AddressHistory>

    /**
     * The client=android parameter is fixed in the path; the query text is appended as a separate
     * encoded parameter.
     */
    @GET("search/products?client=android")
    fun searchProducts(@Query("query") query: String): q_2<SearchResult>

    /**
     * Search products by category id
     */
    @GET("categories/{id}/products")
    fun getCategoryProducts(
            @Path("id") categoryId: Long, @Query("page") page: Int): q_2<ProductsResult>

    /**
     * FormUrlEncoded is required for the Field parameter; the address goes in the form body, not
     * the URL.
     */
    @PUT("orders/{id}/change-address")
    @FormUrlEncoded
    fun changeOrderAddress(
            @Path("id") orderId: Long,
            @Field("address") address: String
    ): b_2

    @POST("orders/{id}/cancel")
    fun cancelOrder(@Path("id") orderId: Long): b_2

    @GET("orders/{id}/delivery")
    fun getOrderDelivery(@Path("id") orderId: Long): q_2<OrderTrackingInfo>
}
