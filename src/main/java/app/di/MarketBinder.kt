package app.di

import android.app.Activity
import android.content.Context
import io.reactivex.subjects.PublishSubject
import com.valmebex.mobile.market.activity.MarketActivity
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.model.UrlRoute
import com.valmebex.mobile.market.product.ProductInfoActivity
import com.valmebex.mobile.market.search.SearchActivity
import io.reactivex.Completable

/**
 * Host-app contract that gives the market module its session, config and navigation.
 */
interface MarketBinder {

    /**
     * Current user's shipping address.
     */
    fun getShippingAddress(): String

    fun getBankAccount(): String

    fun getSavedCart(): String

    /**
     * @return the user's full name
     */
    fun getFullName(): String

    /**
     * Opens the profile page.
     */
    fun openProfile(context: Context)

    /**
     * Applies the saved language to the context.
     */
    fun applySavedLanguage(context: Context)

    fun openHistory(context: Context)

    /**
     * Opens the settings page.
     */
    fun openSettings(context: Context)

    /**
     * Opens the news list.
     */
    fun openNews(context: Context)

    /**
     * url is optional and defaults to null.
     */
    fun openLogin(context: Context, url: String? = null)

    fun logout()

    fun isLoggedIn(): Boolean

    /**
     * Opens the screen a deep link points to.
     *
     * @param context The context
     * @param url The link
     */
    fun openDeepLink(context: Context, url: String)

    fun getBalance(): Int

    fun getCurrentUserPhone(): String

    /**
     * Subject that emits pending-order changes.
     */
    fun getPendingOrderSubject(): PublishSubject<Boolean>

    /**
     * Completion-only call that loads and stores the profile.
     */
    fun loadProfile(): Completable

    /**
     * Name of the user's bank
     */
    fun getBankName(): String

    /**
     * Marketplace configured Urls
     */
    fun getUrlRoutes(): List<UrlRoute> = listOf(
            UrlRoute(Regex("/search(\\?.*q=.*)?"), SearchActivity::class),
            UrlRoute(Regex("/market"), MarketActivity::class),
            UrlRoute(Regex("/categories/\\d+(/.*)?"), MarketActivity::class),
            UrlRoute(Regex("/products/\\d+"), ProductInfoActivity::class),
            UrlRoute(Regex("/share/products\\?.*id=\\d+.*"), ProductInfoActivity::class),
            UrlRoute(Regex("/my-cart"), MyCartActivity::class)
    )

    fun saveCart(cartJson: String)

    /**
     * Is the user an agent
     */
    fun isAgent(): Boolean

    /**
     * Is the user a partner
     */
    fun isPartner(): Boolean

    /**
     * Stores the user's balance
     */
    fun setBalance(balance: Int)


    /**
     * Flag showing if the user chose the compact product list
     */
    fun isCompactMode(): Boolean

    /**
     * Checks if the user has a pending order
     */
    fun hasPendingOrder(): Boolean

    fun canShare(): Boolean = true

    /**
     * Offers the link of the product the activity shows to other apps.
     */
    fun share(activity: Activity)
}
