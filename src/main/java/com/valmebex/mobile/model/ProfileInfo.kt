package com.valmebex.mobile.model

import java.math.BigDecimal
import n6.c_2

/**
 * All fields are nullable to tolerate partial payloads; balance uses BigDecimal to keep exact
 * decimal amounts.
 */
data class ProfileInfo(
    @c_2("id") val id: Long?,
    @c_2("tierId") val tierId: Long?,
    @c_2("address") val address: String?,
    @c_2("balance") val balance: BigDecimal?,
    @c_2("firstName") val firstName: String?,
    @c_2("lastName") val lastName: String?,
    @c_2("phone") val phone: String?,
    @c_2("authorityName") val authorityName: String?,
    @c_2("bankName") val bankName: String?,
    @c_2("bankAccount") val bankAccount: String?
)
