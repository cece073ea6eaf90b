package com.valmebex.mobile.market.model

import java.math.BigDecimal

import com.google.gson.annotations.SerializedName

/**
 * Field names in SerializedName are the wire keys; id and productsCount map from "sellerId" and "count".
 * totalShippingFee stays null when absent.
 */
data class Seller (
    @SerializedName("sellerId")
    var id: Long = 0,
    @SerializedName("totalShippingFee")
    val totalShippingFee: BigDecimal? = null,
    @SerializedName("count")
    var productsCount: Int = 0,
    @SerializedName("products")
    var products: MutableList<Product> = mutableListOf()
)
