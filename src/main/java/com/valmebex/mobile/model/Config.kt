package com.valmebex.mobile.model

import n6.c_2

/**
 * Absent from the payload yields null, so callers must handle a missing minimum version.
 */
data class Config(@c_2("android_version_code") val minimumSupportedVersionCode: Int?)
