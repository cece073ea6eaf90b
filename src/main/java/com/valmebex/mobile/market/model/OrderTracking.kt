/*
 * Describes one tracking entry of an order as read from JSON by Gson.
 */
package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so Kotlin also gives the class a constructor that takes no
 * arguments.
 */
data class OrderTracking(
    @SerializedName("dateString") val dateString: String? = null,
    @SerializedName("currentLocation") val currentLocation: String? = null,
    @SerializedName("phoneNumber") val phoneNumber: String? = null,
    @SerializedName("status") val status: String? = null
)
