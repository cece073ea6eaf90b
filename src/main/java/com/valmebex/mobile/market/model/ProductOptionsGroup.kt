/*
 * A named group of options read from JSON: the "values" key fills options, and value holds the
 * single option that ProductVariant.displayText shows.
 */
package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

data class ProductOptionsGroup(
    @SerializedName("id")   val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("values") var options: List<ProductOption>? = null,
    @SerializedName("value") var value: ProductOption? = null
)
