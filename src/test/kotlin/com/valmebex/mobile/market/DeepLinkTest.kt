/*
 * Drives the deep-link router through app.marketBinder.openDeepLink and reads which activity
 * Robolectric recorded as started. One test maps URL forms to their screens. Another checks that a
 * logged-in MarketActivity follows its deep_link extra and handles category links by switching
 * tabs in place. The last checks that a logged-out Market forwards the link to Login and finishes.
 */
package com.valmebex.mobile.market

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.market.activity.MarketActivity
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.product.ProductInfoActivity
import com.valmebex.mobile.market.search.SearchActivity
import com.valmebex.mobile.ui.applock.AppLockPreferencesActivity
import com.valmebex.mobile.ui.login.LoginActivity
import com.valmebex.mobile.ui.news.NewsDetailsActivity
import com.valmebex.mobile.ui.news.NewsListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TestServer
import testing.logIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    /**
     * As a JUnit rule, it is set up before and torn down after each test.
     */
    @get:Rule val server = TestServer()
    private val app = RuntimeEnvironment.getApplication() as ValmebexApp


    @Test
    fun eachLinkOpensItsScreen() {
        // nextStartedActivity pops the oldest recorded start or returns null, so each open()
        // returns just the Intent started by that call.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun open(url: String): Intent? {
            app.marketBinder.openDeepLink(host, url)
            return shadowOf(host).nextStartedActivity
        }
        // Full URLs on the site's host, bare paths and the #/ fragment form are all accepted.
        // /categories/n goes to Market rather than a category screen. The share link carries the
        // product id as ?id= and still reaches the product card.
        val routes = mapOf(
            "https://b2b.market.example/" to MarketActivity::class.java,
            "/main" to MarketActivity::class.java,
            "https://b2b.market.example/#/home" to MarketActivity::class.java,
            "/market" to MarketActivity::class.java,
            "/categories/2" to MarketActivity::class.java,
            "/news" to NewsListActivity::class.java,
            "https://b2b.market.example/news/3" to NewsDetailsActivity::class.java,
            "/settings/app-lock" to AppLockPreferencesActivity::class.java,
            "/search?q=rice" to SearchActivity::class.java,
            "/products/5" to ProductInfoActivity::class.java,
            "https://b2b.market.example/share/products?id=5" to ProductInfoActivity::class.java,
            "/my-cart" to MyCartActivity::class.java
        )
        // The URL doubles as the assertion message, so a failure names the link that routed
        // wrongly; a null from open() means nothing was started.
        routes.forEach { (url, screen) -> assertEquals(url, screen.name, open(url)?.component?.className) }
        assertEquals("rice", open("/search?q=rice")!!.data!!.getQueryParameter("q"))
        assertEquals("3", open("/news/3")!!.data!!.lastPathSegment)

        // A tel: link becomes ACTION_DIAL with the number unchanged, while an unknown path starts
        // nothing.
        val dial = open("tel:01012345678")!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:01012345678", dial.data.toString())
        assertNull(open("/nowhere"))
    }

    @Test
    fun marketOpensItsDeepLinkOnceLoggedInAndSelectsCategoryTabs() {
        logIn()
        // The deep_link extra is handled on start-up: with a logged-in user, Market forwards
        // /news/3 to the news details screen.
        val intent = Intent(app, MarketActivity::class.java).putExtra("deep_link", "/news/3")
        val screen = Robolectric.buildActivity(MarketActivity::class.java, intent).setup().get()
        assertEquals(NewsDetailsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // The category tabs load asynchronously. Category 2 is the second of the two tabs, so the
        // pager moves to index 1 without starting another activity.
        waitUntil { screen.findViewById<LinearLayout>(R.id.categoryTabBar).childCount == 2 }
        app.marketBinder.openDeepLink(screen, "/categories/2")
        assertEquals(1, screen.findViewById<ViewPager2>(R.id.categoryViewPager).currentItem)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun loggedOutMarketHandsTheLinkToLogin() {
        // No logIn() here: Market passes the pending link to Login as its url extra and finishes
        // itself.
        val intent = Intent(app, MarketActivity::class.java).putExtra("deep_link", "/news/3")
        val screen = Robolectric.buildActivity(MarketActivity::class.java, intent).setup().get()
        val login = shadowOf(screen).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("/news/3", login.getStringExtra("url"))
        assertTrue(screen.isFinishing)
    }
}
