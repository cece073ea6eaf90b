package com.valmebex.mobile.model

import java.util.Date
import n6.c_2

/**
 * Every field is nullable; shouldDisplay is an integer flag, not a Boolean.
 */
data class News(
    @c_2("id") val id: Long?,
    @c_2("title") val title: String?,
    @c_2("description") val description: String?,
    @c_2("pubDate") val pubDate: Date?,
    @c_2("shouldDisplay") val shouldDisplay: Int?,
    @c_2("viewsCount") val viewsCount: Int?
)
