/*
 * Profile screen that inflates its layout, asks the presenter to load the profile, and then shows
 * whatever values the presenter pushes back through the ProfileView callbacks. The bank rows are
 * revealed only when showBankSection is called.
 */
package com.valmebex.mobile.ui.profile

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import ui.base.BaseActivity
import com.valmebex.b2b.R
import app.core.applyThemeTextColor
import app.core.formatAmount
import dagger.Lazy
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_profile.*
import profile.ProfilePresenter
import profile.ProfileView
import app.cart.show

class ProfileActivity : BaseActivity<ProfileView, ProfilePresenter>(), ProfileView {

    @Inject
    lateinit var presenterProvider: Lazy<ProfilePresenter>

    override fun injectDependencies() {
        app.presenterComponent.injectProfile(this)
    }

    override fun createPresenter(): ProfilePresenter = presenterProvider.get()

    override fun getView(): ProfileView = this

    override fun showFullName(fullName: String) {
        tvFullName.text = fullName
    }

    override fun showPhone(phone: String) {
        // PhoneNumberUtils.formatNumber formats the number using the KR country default and
        // returns null when it cannot, so the raw string is shown instead.
        tvPhone.text = PhoneNumberUtils.formatNumber(phone, "KR") ?: phone
    }

    override fun showBalance(balance: Int) {
        // The balance is formatted as a BigInteger. A negative value such as -500 is drawn in red.
        // Zero or more reuses the account number's text colors, so the two rows look alike.
        tvBalance.text = formatAmount(balance.toString().toBigInteger())
        if (balance < 0) {
            tvBalance.applyThemeTextColor(R.color.red)
        } else {
            tvBalance.setTextColor(bankAccountView.textColors)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile)
        setSupportActionBar(toolbar)
        enableHomeButton()
        title = getString(R.string.my_profile)
        presenter.loadProfile()
    }

    override fun showBankSection() {
        labelBankAccount.show()
        bankAccountView.show()
        labelBankRecipient.show()
    }

    override fun showBankAccountLabel(label: String?) {
        // A null or blank label falls back to the default bank account string.
        labelBankAccount.text = if (label.isNullOrBlank()) {
            getString(R.string.bank_account)
        } else {
            label
        }
    }

    override fun showAccountNumber(account: String) {
        bankAccountView.text = account
    }
}
