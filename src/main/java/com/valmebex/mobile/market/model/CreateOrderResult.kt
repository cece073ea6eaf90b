package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Order reply with a status string and a BigDecimal balance, both nullable.
 */
data class CreateOrderResult(
    @SerializedName("status")
    val status: String?,
    @SerializedName("balance")
    val balance: BigDecimal?
)
