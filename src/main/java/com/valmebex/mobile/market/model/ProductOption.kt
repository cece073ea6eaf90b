package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

data class ProductOption(
    @SerializedName("id")   val id: Long,
    @SerializedName("name") val name: String? = null,
    @SerializedName("isOutOfStock") var isOutOfStock: Boolean? = null
) {
  // Options are equal by id alone
  override fun equals(other: Any?): Boolean {
    // The name and isOutOfStock are ignored, so sets, lists and selections treat two copies with
    // one id as the same option.
    return other != null && other is ProductOption && other.id == id
  }

  /**
   * Kept in step with equals so options hash by id in sets and maps.
   */
  override fun hashCode(): Int = id.hashCode()

  // Shown by its name, e.g. in selection lists
  override fun toString(): String = name ?: ""
}
