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
     * Current user's locale (language).
     */
    fun getLocale(): String

    fun getMarketUrl(): String

    fun getSessionToken(): String

    /**
     * @return Marketplace name
     */
    fun getMarketName(): String

    /**
     * Opens the cart page.
     */
    fun openCart(context: Context)

    /**
     * Opens categories page.
     */
    fun openCategories(context: Context)

    fun openMarket(context: Context)

    /**
     * Opens the search page.
     */
    fun openSearch(context: Context)

    /**
     * Opens History of buying fragment.
     */
    fun openHistory(context: Context)

    /**
     * extraVal is optional and defaults to null.
     */
    fun openLogin(context: Context, extraVal: String? = null)

    fun clearSession()

    fun isLoggedIn(): Boolean

    /**
     * Starts the product page of given id.
     *
     * @param context The context
     * @param id Product id
     */
    fun openProduct(context: Context, id: String)

    fun getMinAppVersion(): Int

    fun getCurrentUserPhone(): String

    /**
     * Subject that emits login state changes.
     */
    fun getLoginStateSubject(): PublishSubject<Boolean>

    /**
     * Completion-only call that performs the logout.
     */
    fun getLogoutCall(): Completable

    /**
     * Version name of the application
     */
    fun getAppVersion(): String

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

    fun setDeepLinkUrl(url: String)

    /**
     * Is debug build
     */
    fun isDebugMode(): Boolean

    /**
     * Is the notifications channel enabled
     */
    fun isNotificationsEnabled(): Boolean

    /**
     * Sets the selected tab index
     */
    fun setSelectedTab(tab: Int)


    /**
     * Flag showing if the scanner is available
     */
    fun isScannerAvailable(): Boolean

    /**
     * Checks if the user has a pending order
     */
    fun hasPendingOrder(): Boolean

    fun getBalance(): Int = getMinAppVersion()

    fun loadProfile(): Completable = getLogoutCall()

    fun registerActivity(context: Context) = openCategories(context)

    fun openLink(context: Context, url: String?) = openLogin(context, url)

    fun isCompactAvailable(): Boolean = isLoggedIn()

    fun isCompactPreferred(): Boolean = isScannerAvailable()

    fun canShare(): Boolean = true

    /**
     * Offers the link of the product the activity shows to other apps.
     */
    fun share(activity: Activity)
}
