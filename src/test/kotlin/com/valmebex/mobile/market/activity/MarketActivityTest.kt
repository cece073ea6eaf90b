/*
 * Runs MarketActivity end to end against the stub server, with setUp logging the user in first.
 * The tests cover the category and sub-category bars, the paged product grid, the drawer header
 * and entries, and logout. They also cover back-press handling, the add-to-order mode chosen by a
 * non-zero order_id, and scanning barcodes into the cart. Helpers reach ViewPager2 pages through
 * the "f"-prefixed fragment tags that FragmentStateAdapter assigns. They scroll each RecyclerView
 * row into view before reading it, because only laid-out rows have view holders.
 */
package com.valmebex.mobile.market.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.history.HistoryActivity
import com.valmebex.mobile.market.product.AddToCartActivity
import com.valmebex.mobile.market.product.ProductInfoActivity
import com.valmebex.mobile.market.scan.ScanBarcodeActivity
import com.valmebex.mobile.ui.login.LoginActivity
import com.valmebex.mobile.ui.news.NewsListActivity
import com.valmebex.mobile.ui.profile.ProfileActivity
import com.valmebex.mobile.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubApiServer
import testing.TestServer
import testing.logIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class MarketActivityTest {
    @get:Rule val server = TestServer()
    private val app = RuntimeEnvironment.getApplication() as ValmebexApp

    @Before
    fun setUp() = logIn()


    /**
     * Each test starts from a home screen whose first page already has products; orderId travels
     * as the order_id extra.
     */
    private fun launch(orderId: Long = 0): ActivityController<MarketActivity> {
        val intent = Intent(app, MarketActivity::class.java).putExtra("order_id", orderId)
        val controller = Robolectric.buildActivity(MarketActivity::class.java, intent).setup()
        // ?: binds tighter than >, so a missing fragment, view or adapter counts as 0 items.
        waitUntil { controller.get().grid()?.adapter?.itemCount ?: 0 > 0 }
        return controller
    }

    private fun open(orderId: Long = 0) = launch(orderId).get()

    /**
     * Returns null until that page's fragment and its view exist.
     */
    private fun MarketActivity.grid(page: Int = 0): RecyclerView? =
        supportFragmentManager.findFragmentByTag("f$page")?.view?.findViewById(R.id.recyclerView)

    /**
     * Scrolling and idling the main looper lays each row out so it has a holder; an unbound row
     * would make the !! throw.
     */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map {
        scrollToPosition(it)
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title).text.toString()
    }

    /**
     * Reads the nameView text of each tab in display order.
     */
    private fun MarketActivity.names(bar: Int) =
        findViewById<LinearLayout>(bar).children.map { it.findViewById<TextView>(R.id.nameView).text.toString() }.toList()

    private fun MarketActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MarketActivity.header(id: Int) =
        findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(id).text.toString()

    /**
     * Pops the oldest started Intent, or null when none is pending, so each call sees only starts
     * made since the previous call.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun homeShowsTheServersCategoriesAPageOfProductsAndTheProfileInTheDrawer() {
        val screen = open()
        assertEquals(listOf("Food", "Household"), screen.names(R.id.categoryTabBar))
        assertEquals(listOf("Basmati rice", "Red lentils", "Black pepper"), screen.grid()!!.titles())
        assertEquals(listOf("Rice and grains", "Spices"), screen.names(R.id.subCategoryTabBar))
        // The profile loads separately from the categories, so the header is awaited before its
        // text is compared.
        waitUntil { screen.header(R.id.userNameView).isNotBlank() }
        assertEquals("Aziz Karimov", screen.header(R.id.userNameView))
        assertEquals("010-1234-5678", screen.header(R.id.userPhoneView))
        // the bank panel shows the bank name and its account, not the balance
        assertEquals("Market Bank\n1002-3004-5006", screen.text(R.id.bankInfoView))

        // Tapping the second category tab moves the pager to index 1 and fills the sub-category
        // bar with that category's children. Tapping a sub-category then opens CategoryActivity
        // with id 22 and its name.
        screen.findViewById<LinearLayout>(R.id.categoryTabBar).getChildAt(1).performClick()
        assertEquals(1, screen.findViewById<ViewPager2>(R.id.categoryViewPager).currentItem)
        assertEquals(listOf("Cleaning", "Kitchen"), screen.names(R.id.subCategoryTabBar))
        screen.findViewById<LinearLayout>(R.id.subCategoryTabBar).getChildAt(1).performClick()
        val category = started(screen)
        assertEquals(CategoryActivity::class.java.name, category.component!!.className)
        assertEquals(22L, category.getLongExtra("category_id", 0))
        assertEquals("Kitchen", category.getStringExtra("category_name"))
    }

    @Test
    fun productGridLoadsTheNextPageAtItsEndAndOpensCards() {
        // seven products in Food: two pages of five
        val products = StubApiServer.data.getAsJsonArray("products")
        // The copies of products[1] get ids 101 to 104 and the names "Lentils 1" to "Lentils 4".
        // Edits to StubApiServer.data made before open() change what the stub serves.
        for (i in 1..4) products.add(products[1].asJsonObject.deepCopy().apply {
            addProperty("id", 100 + i)
            addProperty("name", "Lentils $i")
        })
        val screen = open()
        val grid = screen.grid()!!
        assertEquals(5, grid.adapter!!.itemCount)
        // Reaching the last loaded row (index 4) brings in the next page, so the count becomes 5 +
        // 2 = 7, with "Lentils 4" last.
        grid.scrollToPosition(4)
        waitUntil { grid.adapter!!.itemCount == 7 }
        assertEquals("Lentils 4", grid.titles().last())

        grid.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        // A row tap opens the product card and the row's action button opens add-to-cart, both for
        // product_id 1 of the first row.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val info = started(screen)
        assertEquals(ProductInfoActivity::class.java.name, info.component!!.className)
        assertEquals(1L, info.getLongExtra("product_id", 0))
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.action).performClick()
        val addToCart = started(screen)
        assertEquals(AddToCartActivity::class.java.name, addToCart.component!!.className)
        assertEquals(1L, addToCart.getLongExtra("product_id", 0))
    }

    @Test
    fun drawerEntriesOpenTheirScreensAndLogoutGoesToLogin() {
        val screen = open()
        val navigation = screen.findViewById<NavigationView>(R.id.nav_view)
        // performIdentifierAction runs a menu item's handler as a tap would; pick returns the
        // started screen's class name, or null.
        fun pick(id: Int): String? {
            navigation.menu.performIdentifierAction(id, 0)
            return started(screen)?.component?.className
        }
        assertEquals(HistoryActivity::class.java.name, pick(R.id.nav_order_history))
        assertEquals(NewsListActivity::class.java.name, pick(R.id.nav_history))
        assertEquals(SettingsActivity::class.java.name, pick(R.id.nav_search))
        // Tapping the drawer header opens the profile.
        navigation.getHeaderView(0).performClick()
        assertEquals(ProfileActivity::class.java.name, started(screen).component!!.className)

        // Logout asks for confirmation first. The positive button starts Login and finishes
        // Market, while the logged-in flag clears asynchronously, hence the wait.
        pick(R.id.nav_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, started(screen).component!!.className)
        assertTrue(screen.isFinishing)
        waitUntil { !app.preferencesUtil.isLoggedIn }
    }

    @Test
    fun backClosesTheDrawerThenNeedsASecondPressToExit() {
        val screen = open()
        val drawer = screen.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Opened without animation, so the first back press starts from a fully open drawer.
        drawer.openDrawer(GravityCompat.START, false)
        screen.onBackPressed()
        // no frames are drawn here, so the drawer's closing slide is stepped by hand
        waitUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
        // With the drawer closed, one press leaves the activity running and the next one finishes
        // it.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun addToOrderModeHasAnUpArrowNoMenuAndKeepsTheOrderId() {
        // A non-zero order_id puts Market in add-to-order mode, with the up arrow shown and the
        // cart action hidden.
        val screen = open(orderId = 5)
        val options = screen.supportActionBar!!.displayOptions
        // DISPLAY_HOME_AS_UP is a bit flag, so it is tested by masking the display options.
        assertTrue(options and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertFalse(screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_cart).isVisible)
        screen.grid()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val info = started(screen)
        // The order id is carried from the grid to the product card and on to the buy intent. Back
        // then closes Market with one press, unlike the two presses the home screen needs.
        assertEquals(5L, info.getLongExtra("order_id", 0))
        // ProductInfoActivity is built from the recorded intent to follow the chain one step
        // further; its recycler gaining children signals that loading is done.
        val product = Robolectric.buildActivity(ProductInfoActivity::class.java, info).setup().get()
        waitUntil { product.findViewById<RecyclerView>(R.id.recycler_view).childCount > 0 }
        product.findViewById<View>(R.id.buttonBuy).performClick()
        assertEquals(5L, started(product).getLongExtra("order_id", 0))
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun scannedProductGoesToTheCartAndTheBadgeCountsIt() {
        val controller = launch()
        val screen = controller.get()
        // The badge is GONE while the cart is empty.
        val cartItem = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_cart)
        val badge = cartItem.actionView!!.findViewById<TextView>(R.id.cart_count)
        // the agent's role arrives with the profile, after Market has opened
        waitUntil { screen.findViewById<View>(R.id.scanBarcodeBtn).visibility == View.VISIBLE }
        assertEquals(View.GONE, badge.visibility)

        // Simulates the scanner. It taps the button, checks that ScanBarcodeActivity was started
        // for a result, delivers RESULT_OK with the barcode extra, and then waits for the lookup's
        // progress bar to hide.
        fun scan(barcode: String) {
            screen.findViewById<View>(R.id.scanBarcodeBtn).performClick()
            val scanner = shadowOf(screen).nextStartedActivityForResult
            assertEquals(ScanBarcodeActivity::class.java.name, scanner.intent.component!!.className)
            shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("barcode", barcode))
            waitUntil { screen.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        }
        // Cycles the activity through pause and resume before reading the stored cart JSON, and
        // returns the quantity of its first product line.
        fun savedQuantity(): Int {
            controller.pause().resume()
            return (JsonParser().parse(app.preferencesUtil.cart).asJsonObject.getAsJsonArray("products")[0] as JsonObject)["quantity"].asInt
        }
        scan("8801234567893")
        waitUntil { badge.visibility == View.VISIBLE }
        assertEquals("1", badge.text.toString())
        // a product new to the cart starts at one, the next scan of it adds one
        assertEquals(1, savedQuantity())
        scan("8801234567893")
        assertEquals(2, savedQuantity())
        // An unknown barcode brings up the product-not-found dialog and leaves the badge at 1,
        // still one cart line.
        scan("0000")
        waitUntil { screen.supportFragmentManager.findFragmentByTag("PRODUCT_NOT_FOUND_DIALOG") != null }
        assertEquals("1", badge.text.toString())

        // Tapping the cart action view opens the cart screen.
        cartItem.actionView!!.performClick()
        assertEquals(MyCartActivity::class.java.name, started(screen).component!!.className)
    }
}
