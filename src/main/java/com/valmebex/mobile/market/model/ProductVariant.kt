/*
 * A product variant with its amount and option groups, which can render its chosen options as one
 * line of text.
 */
package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ProductVariant(
    @SerializedName("id") val id: Long,
    @SerializedName("amount") val amount: BigDecimal? = null,
    @SerializedName("options") val options: List<ProductOptionsGroup>? = null
) {
    /**
     * For example, groups Size with value M and Color with no value give "Size: M, Color: "; null
     * options give null and an empty list gives "".
     */
    val displayText: String?
        get() = options?.joinToString(", ") { "${it.name}: ${it.value?.name ?: ""}" }
}
