package com.valmebex.mobile.model

import com.google.gson.annotations.SerializedName

/**
 * Login answer: the token on success; an error answer (400/401) carries only the message.
 */
data class LoginResult(
    @SerializedName("token") val token: String?,
    @SerializedName("message") val message: String?
)
