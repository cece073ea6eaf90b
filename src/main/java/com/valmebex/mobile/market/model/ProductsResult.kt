/*
 * Wraps a products list from JSON, which defaults to empty when constructed without one.
 */
package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

data class ProductsResult(
    @SerializedName("products") val products: List<Product> = emptyList()
)
