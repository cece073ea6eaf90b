package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

/**
 * Order request body; only shoppingCart is required. addressImageBase64 is sent as "addressImage",
 * and isOfflineMarket defaults to false.
 */
data class CreateOrderBody (
  @SerializedName("fullName")
  val fullName: String? = null,
  @SerializedName("phone")
  val phone: String? = null,
  @SerializedName("address")
  val address: String? = null,
  @SerializedName("addressImage")
  var addressImageBase64: String? = null,
  @SerializedName("shoppingCart")
  val shoppingCart: List<CartProduct>,
  @SerializedName("comment")
  val comment: String? = null,
  @SerializedName("isOfflineMarket")
  val isOfflineMarket: Boolean = false
)
