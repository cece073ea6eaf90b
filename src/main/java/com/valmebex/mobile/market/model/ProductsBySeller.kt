/*
 * Groups products by seller and carries their totals; the three BigDecimal totals are non-null in
 * Kotlin, while sellers may be null.
 */
package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ProductsBySeller(
    @SerializedName("totalAmount")      val totalAmount: BigDecimal,
    @SerializedName("totalProductPrice") val totalProductPrice: BigDecimal,
    @SerializedName("totalShippingFee") val totalShippingFee: BigDecimal,
    @SerializedName("sellers")          val sellers: List<Seller>?
)
