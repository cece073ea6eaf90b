/*
 * Wraps the products of a search response; unlike ProductsResult, the list has no empty default.
 */
package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

data class SearchResult(
    @SerializedName("products") val products: List<Product>
)
