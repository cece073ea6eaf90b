/*
 * Implements MarketBinder, the bridge other code uses to read the stored profile, reload it from
 * the server, open app screens and share products. Most getters read UserPreferences directly.
 * loadProfile fetches the profile through ApiService, writes each field back into UserPreferences
 * and then passes the previous tier id to app.subscribeTopics. Screens open through a
 * startActivity extension on Context, and logout is handed to SessionManager.
 */
package di

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.valmebex.mobile.ValmebexApp
import app.navigation.startActivity
import app.core.DeepLinkRouter
import app.core.SessionManager
import app.core.UserPreferences
import app.di.MarketBinder
import com.valmebex.mobile.market.history.HistoryActivity
import com.valmebex.mobile.model.ProfileInfo
import com.valmebex.mobile.ui.login.LoginActivity
import com.valmebex.mobile.ui.news.NewsListActivity
import com.valmebex.mobile.ui.profile.ProfileActivity
import com.valmebex.mobile.ui.settings.SettingsActivity
import api.ApiService
import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

class ProfileController(
    val app: ValmebexApp,
    val preferencesUtil: UserPreferences,
    private val api: ApiService,
    private val authHelper: SessionManager
) : MarketBinder {

    override fun getCurrentUserPhone(): String {
        // orEmpty turns a stored null into an empty string. The bank and address getters below do
        // the same.
        return preferencesUtil.phoneNumber.orEmpty()
    }

    override fun isAgent(): Boolean {
        return preferencesUtil.isAgent
    }

    override fun isLoggedIn(): Boolean {
        return preferencesUtil.isLoggedIn
    }

    override fun isCompactMode(): Boolean {
        return preferencesUtil.isCompactMode
    }

    override fun isPartner(): Boolean {
        return preferencesUtil.isPartner
    }

    override fun getSavedCart(): String {
        return preferencesUtil.cart
    }

    override fun getBankName(): String {
        return preferencesUtil.bankName.orEmpty()
    }

    override fun getFullName(): String {
        return preferencesUtil.fullName
    }

    override fun getBankAccount(): String {
        return preferencesUtil.bankAccount.orEmpty()
    }

    override fun getBalance(): Int {
        return preferencesUtil.balance
    }

    override fun getShippingAddress(): String {
        return preferencesUtil.shippingAddress.orEmpty()
    }

    override fun loadProfile(): Completable {
        // The preferences are written inside doOnSuccess, before the Completable completes. A
        // failed request, or a throw inside populateProfile, reaches the subscriber as an error,
        // and any fields already written stay written.
        return api.getProfileInfo().doOnSuccess { info -> populateProfile(info) }.ignoreElement()
    }

    override fun logout() {
        // The result is ignored, and errors are swallowed by onLogoutError.
        authHelper.logout().subscribe({ this.onLogoutSuccess() }, { e: Throwable -> this.onLogoutError(e) })
    }

    private fun populateProfile(info: ProfileInfo) {
        // The old tier is read before the new tierId replaces it; a missing value becomes an empty
        // string.
        val oldTierId = preferencesUtil.tierId ?: ""
        // A missing name part becomes an empty string. A first name Ivo with no last name gives
        // "Ivo " with a trailing space, and two missing parts give a single space.
        preferencesUtil.fullName = "${info.firstName ?: ""} ${info.lastName ?: ""}"
        preferencesUtil.phoneNumber = info.phone
        preferencesUtil.shippingAddress = info.address
        // The fraction is dropped by toBigInteger, so 12.9 becomes 12. toInt keeps only the low 32
        // bits of a value outside Int range, and null becomes 0.
        preferencesUtil.balance = info.balance?.toBigInteger()?.toInt() ?: 0
        preferencesUtil.role = info.authorityName
        preferencesUtil.bankName = info.bankName
        preferencesUtil.bankAccount = info.bankAccount
        // Only positive ids are stored, as text: 5 becomes "5", while 0, negative values and null
        // store null.
        preferencesUtil.tierId = info.tierId?.takeIf { it > 0 }?.toString()
        // Runs after every new value is saved and receives the tier id from before this load.
        app.subscribeTopics(oldTierId)
    }

    private fun onLogoutSuccess() {
        // Nothing to do.
    }

    private fun onLogoutError(e: Throwable) {
        // Errors are ignored.
    }

    /**
     * The stored balance holds this value until the next loadProfile overwrites it.
     */
    override fun setBalance(balance: Int) {
        preferencesUtil.balance = balance
    }

    override fun openProfile(context: Context) {
        context.startActivity(ProfileActivity::class)
    }

    override fun openNews(context: Context) {
        context.startActivity(NewsListActivity::class)
    }

    override fun openHistory(context: Context) {
        context.startActivity(HistoryActivity::class)
    }

    override fun openLogin(context: Context, url: String?) {
        // A URL extra is added only when url is non-null and not blank.
        context.startActivity(LoginActivity::class, configure = {
            if (!url.orEmpty().isBlank()) {
                it.putExtra("url", url)
            }
        })
    }

    override fun openDeepLink(context: Context, url: String) {
        DeepLinkRouter.route(context, this, url)
    }

    override fun applySavedLanguage(context: Context) {
        app.applySavedLanguage(context)
    }

    override fun openSettings(context: Context) {
        context.startActivity(SettingsActivity::class)
    }

    override fun saveCart(cartJson: String) {
        preferencesUtil.cart = cartJson
    }

    override fun getPendingOrderSubject(): PublishSubject<Boolean> {
        return preferencesUtil.getPendingOrderChanges()
    }

    override fun hasPendingOrder(): Boolean {
        return preferencesUtil.hasPendingOrder
    }

    override fun share(activity: Activity) {
        // The product id comes from the deep link (/products/{id} or /share/products?id=) or the
        // extra the screen was opened with.
        val data = activity.intent.data
        // A query id takes precedence over the last path segment: ?id=42 and /products/42 both
        // give 42. With no data and no extra, the id is "0".
        val id = data?.getQueryParameter("id") ?: data?.lastPathSegment
            ?: activity.intent.getLongExtra("product_id", 0).toString()
        // The link is shared as plain text, and a null chooser title leaves the system's default
        // title.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://b2b.market.example/share/products?id=$id")
        activity.startActivity(Intent.createChooser(send, null))
    }

}
