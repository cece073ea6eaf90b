/*
 * Carries the details of one order as a Gson-mapped JSON object: order and shipping status, each
 * in a raw and a localized form, buyer contact fields, the products list and the price totals.
 */
package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Some Kotlin names differ from their JSON keys: shippingAddress reads "address" and
 * shippingAddressImageUrl reads "addressSnapshot". shippingAddress and comment are vars that can
 * be changed after parsing. sellerShippingFee is an Int, while the other money fields are
 * BigDecimal.
 */
data class OrderDetails(
    @SerializedName("status") val status: String?,
    @SerializedName("localizedStatus") val localizedStatus: String?,
    @SerializedName("shippingStatus") val shippingStatus: String?,
    @SerializedName("localizedShippingStatus") val localizedShippingStatus: String?,
    @SerializedName("fullName") val fullName: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("transactionId") val transactionId: Long?,
    @SerializedName("address") var shippingAddress: String?,
    @SerializedName("comment") var comment: String?,
    @SerializedName("addressSnapshot") val shippingAddressImageUrl: String?,
    @SerializedName("products") val products: List<Product>?,
    @SerializedName("totalPrice") val totalPrice: BigDecimal?,
    @SerializedName("totalShippingFee") val totalShippingFee: BigDecimal?,
    @SerializedName("sellerShippingFee") val sellerShippingFee: Int?
)
