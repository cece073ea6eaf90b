/*
 * Holds one order's tracking record as read through Gson; all fields are nullable, but
 * trackingDetails has no default, so Kotlin callers must pass it.
 */
package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

data class OrderTrackingInfo(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("trackingNumber") val trackingNumber: String? = null,
    @SerializedName("courierName") val courierName: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("trackingDetails") val trackingDetails: List<OrderTracking>?
)
