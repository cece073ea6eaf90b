package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

/**
 * One cart line, identified by product, quantity and variant. A variantId of 0 is the default.
 */
data class CartProduct(
    @SerializedName("productId")
    val productId: Long,
    @SerializedName("quantity")
    var quantity: Int,
    @SerializedName("variantId")
    var variantId: Long = 0,
) {

    /**
     * Two lines are equal only when productId, quantity and variantId all match.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is CartProduct) {
            return other.productId == productId
                    && other.quantity == quantity
                    && other.variantId == variantId
        }
        return false
    }

    /**
     * Only productId is hashed, so equal lines always share a hash. The hash also stays fixed when
     * quantity or variantId change.
     */
    override fun hashCode(): Int {
        return productId.hashCode()
    }
}
