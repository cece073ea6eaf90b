/*
 * Mutable price totals that each start at BigDecimal.ZERO; totalPrice is not derived here from the
 * other two.
 */
package com.valmebex.mobile.market.model

import java.math.BigDecimal

data class PriceInfo(
    var totalProductsPrice: BigDecimal = BigDecimal.ZERO,
    var totalShippingFee: BigDecimal = BigDecimal.ZERO,
    var totalPrice: BigDecimal = BigDecimal.ZERO
)
