/*
 * Holds one history row as parsed from JSON by Gson, with each property bound to its JSON key
 * through @SerializedName and phoneNumber read from "phone".
 */
package com.valmebex.mobile.market.model

import com.valmebex.mobile.market.history.HistoryTab
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

/**
 * Only id is non-null, so any other key missing from the JSON is left null; type is a var
 * defaulting to HistoryTab.ORDER and can be reassigned after parsing.
 */
data class HistoryItem(
    @SerializedName("id") val id: Long,
    @SerializedName("createdDate") val createdDate: Date?,
    @SerializedName("phone") val phoneNumber: String?,
    @SerializedName("localizedStatus") val localizedStatus: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("totalPrice") val totalPrice: BigDecimal?,
    @SerializedName("totalShippingFee") val totalShippingFee: BigDecimal?,
    @SerializedName("amount") val amount: BigDecimal?,
    @SerializedName("type") var type: HistoryTab = HistoryTab.ORDER,
    @SerializedName("isOfflineMarket") val isOfflineMarket: Boolean?
)
