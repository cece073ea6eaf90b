package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

/**
 * Request body carrying cart lines and the isOfflineMarket flag.
 */
data class CartBody(
    @SerializedName("shoppingCart")
    val shoppingCart: List<CartProduct>,
    @SerializedName("isOfflineMarket")
    val isOfflineMarket: Boolean
)
