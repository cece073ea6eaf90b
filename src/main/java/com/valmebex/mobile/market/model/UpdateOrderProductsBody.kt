/*
 * Pairs an order id with its cart products, serialized under keys orderId and shoppingCart.
 */
package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

data class UpdateOrderProductsBody (

        @SerializedName("orderId")
        val orderId: Long,
        @SerializedName("shoppingCart")
        val shoppingCart: List<CartProduct>
)
