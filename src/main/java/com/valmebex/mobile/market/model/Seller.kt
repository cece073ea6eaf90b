package com.valmebex.mobile.market.model

import java.math.BigDecimal

import n6.c_2

/**
 * Field names in c_2 are the wire keys; id and productsCount map from "sellerId" and "count".
 * totalShippingFee stays null when absent.
 */
data class Seller (
    @c_2("sellerId")
    var id: Long = 0,
    @c_2("totalShippingFee")
    val totalShippingFee: BigDecimal? = null,
    @c_2("count")
    var productsCount: Int = 0,
    @c_2("products")
    var products: List<Product> = mutableListOf()
)
