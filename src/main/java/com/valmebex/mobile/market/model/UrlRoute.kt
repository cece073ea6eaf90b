/*
 * Pairs a regular expression with an Activity subclass, compared by value.
 */
package com.valmebex.mobile.market.model

import android.app.Activity

import kotlin.reflect.KClass

import kotlin.text.Regex

data class UrlRoute(val matcher: Regex, val activityClass: KClass<out Activity>)
