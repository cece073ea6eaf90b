/*
 * Gson-mapped news item; every field is nullable so that missing JSON keys stay null, and
 * shouldDisplay is typed as Int rather than Boolean.
 */
package com.valmebex.mobile.model

import java.util.Date
import com.google.gson.annotations.SerializedName

data class News(
    @SerializedName("id") val id: Long?,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("pubDate") val pubDate: Date?,
    @SerializedName("shouldDisplay") val shouldDisplay: Int?,
    @SerializedName("viewsCount") val viewsCount: Int?
)
