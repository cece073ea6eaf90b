/*
 * Gson-mapped user profile with contact, bank and tier fields; balance is a BigDecimal so that
 * amounts keep exact decimal digits, and every field is nullable so that missing keys stay null.
 */
package com.valmebex.mobile.model

import java.math.BigDecimal
import com.google.gson.annotations.SerializedName

data class ProfileInfo(
    @SerializedName("id") val id: Long?,
    @SerializedName("tierId") val tierId: Long?,
    @SerializedName("address") val address: String?,
    @SerializedName("balance") val balance: BigDecimal?,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("authorityName") val authorityName: String?,
    @SerializedName("bankName") val bankName: String?,
    @SerializedName("bankAccount") val bankAccount: String?
)
