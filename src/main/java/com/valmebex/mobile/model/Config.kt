/*
 * Holds the lowest supported app version code, or null when the field is absent.
 */
package com.valmebex.mobile.model

import com.google.gson.annotations.SerializedName

data class Config(@SerializedName("android_version_code") val minimumSupportedVersionCode: Int?)
