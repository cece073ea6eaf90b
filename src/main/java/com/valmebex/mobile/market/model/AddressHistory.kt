package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model for the "addresses" list of address strings.
 */
data class AddressHistory(
    @SerializedName("addresses")
    val addresses: List<String>
)
