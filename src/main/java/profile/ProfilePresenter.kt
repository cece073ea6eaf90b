/*
 * loadProfile first shows the values already stored in UserPreferences and then requests the
 * profile. A success writes each field back to the preferences and redraws the screen from them.
 * The view is only ever filled from the preferences, never straight from the response.
 */
package profile

import api.ApiService
import app.base.BasePresenter
import app.core.UserPreferences
import com.valmebex.mobile.model.ProfileInfo

/**
 * Shows the profile cached in preferences at once, then fetches it, stores it and shows it again.
 * A failed fetch leaves the cached values on screen.
 */
class ProfilePresenter(
    private val preferencesUtil: UserPreferences,
    private val api: ApiService
) : BasePresenter<ProfileView>() {

    fun loadProfile() {
        showProfile()
        addDisposable(applySchedulers(api.getProfileInfo())
            .subscribe({ info -> onProfileLoaded(info) }, { }))
    }

    private fun onProfileLoaded(info: ProfileInfo) {
        // A missing first or last name becomes empty; a profile with only a first name is stored
        // with a trailing space.
        preferencesUtil.fullName = "${info.firstName ?: ""} ${info.lastName ?: ""}"
        preferencesUtil.phoneNumber = info.phone
        preferencesUtil.shippingAddress = info.address
        // The balance is cut to a whole number and then to Int. A missing balance is stored as 0.
        preferencesUtil.balance = info.balance?.toBigInteger()?.toInt() ?: 0
        preferencesUtil.role = info.authorityName
        preferencesUtil.bankName = info.bankName
        preferencesUtil.bankAccount = info.bankAccount
        // A missing tier id, or one of 0 or less, is stored as null; a tier id of 5 is stored as
        // "5".
        preferencesUtil.tierId = info.tierId?.takeIf { it > 0 }?.toString()
        showProfile()
    }

    private fun showProfile() {
        view?.showFullName(preferencesUtil.fullName)
        view?.showPhone(preferencesUtil.phoneNumber.orEmpty())
        view?.showBalance(preferencesUtil.balance)
        val account = preferencesUtil.bankAccount
        // The bank section is shown only when an account number is stored.
        if (!account.isNullOrBlank()) {
            view?.showBankSection()
            view?.showBankAccountLabel(preferencesUtil.bankName)
            view?.showAccountNumber(account)
        }
    }
}
