package com.valmebex.mobile.market.model

import n6.c_2

/**
 * Carries the full cart list for one order, keyed by orderId under "shoppingCart".
 */
data class UpdateOrderProductsBody (

        @c_2("orderId")
        val orderId: Long,
        @c_2("shoppingCart")
        val shoppingCart: MutableList<CartProduct>
)
