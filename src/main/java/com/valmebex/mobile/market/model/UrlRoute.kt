package com.valmebex.mobile.market.model

import android.app.Activity

import mapping.b_2

import v8.f_2

/**
 * Pairs a URL matcher with the Activity class it routes to.
 */
data class UrlRoute(val matcher: f_2, val activityClass: b_2<out Activity>)
