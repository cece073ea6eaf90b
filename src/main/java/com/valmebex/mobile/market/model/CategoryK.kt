package com.valmebex.mobile.market.model

import com.google.gson.annotations.SerializedName

/**
 * Category tree node with nullable fields; each node may hold nested subCategories, or null.
 */
data class CategoryK(
    @SerializedName("id")
    var id: Long?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("icon")
    var icon: String?,
    @SerializedName("subCategories")
    val subCategories: List<CategoryK>?
)
