package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

/**
 * Gson cart holding a product list that may be null.
 */
data class Cart(
    @SerializedName("products")
    var products: MutableList<CartProduct>? = mutableListOf()
)
