/*
 * Screen contract for the profile fields and an optional bank section, all filled by
 * ProfilePresenter.
 */
package profile

import app.base.BaseView

interface ProfileView : BaseView {
    fun showFullName(fullName: String)
    fun showPhone(phone: String)
    fun showBalance(balance: Int)
    fun showBankSection()
    fun showBankAccountLabel(label: String?)
    fun showAccountNumber(account: String)
}
