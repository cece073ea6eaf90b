/*
 * Opens CategoryActivity against the stub server with the intent extras it reads, then checks what
 * a category screen renders. The cases cover the title, sub-category chips, the product grid, the
 * cart badge, the empty state, and the error view that retries the load when tapped. Asynchronous
 * loads are awaited with waitUntil before any assertion.
 */
package com.valmebex.mobile.market.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.market.cart.MyCartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class CategoryActivityTest {
    @get:Rule val server = TestServer()
    private val app = RuntimeEnvironment.getApplication() as ValmebexApp


    /**
     * order_id 0 is passed explicitly; the chip test checks that the same value is handed on to
     * the next CategoryActivity.
     */
    private fun open(categoryId: Long, name: String): CategoryActivity {
        val intent = Intent(app, CategoryActivity::class.java)
            .putExtra("order_id", 0L).putExtra("category_id", categoryId).putExtra("category_name", name)
        return Robolectric.buildActivity(CategoryActivity::class.java, intent).setup().get()
    }

    /**
     * The lookup is scoped to R.id.container, so a view with the same id outside it cannot be
     * picked first.
     */
    private fun CategoryActivity.grid() = findViewById<View>(R.id.container).findViewById<RecyclerView>(R.id.recyclerView)

    private fun CategoryActivity.visible(id: Int) = findViewById<View>(R.id.container).findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun categoryScreenShowsTitleGridSubCategoriesAndTheCartBadge() {
        logIn()
        // The stored cart holds one product line with quantity 2. The badge below shows 1, so it
        // counts lines, not units.
        app.preferencesUtil.cart =
            """{"products":[{"productId":4,"quantity":2,"variantId":0}]}"""
        val screen = open(1, "Food")
        assertEquals("Food", screen.title)
        val chips = screen.findViewById<LinearLayout>(R.id.subCategoryTabBar)
        // On the stub server, category 1 has two sub-categories and three products.
        waitUntil { chips.childCount == 2 && screen.grid().adapter?.itemCount == 3 }
        assertEquals(listOf("Rice and grains", "Spices"), chips.children.map { (it as TextView).text.toString() }.toList())

        // Tapping the first chip opens its sub-category (id 11) as a new CategoryActivity instead
        // of filtering in place.
        chips.getChildAt(0).performClick()
        val sub = shadowOf(screen).nextStartedActivity
        assertEquals(CategoryActivity::class.java.name, sub.component!!.className)
        assertEquals(11L, sub.getLongExtra("category_id", 0))
        assertEquals(0L, sub.getLongExtra("order_id", -1))

        val cart = screen.findViewById<Toolbar>(R.id.toolbarInclude).menu.findItem(R.id.action_my_cart).actionView!!
        assertEquals("1", cart.findViewById<TextView>(R.id.menu_item_cart_count).text.toString())
        cart.performClick()
        assertEquals(MyCartActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun categoryWithoutProductsShowsTheNoProductsView() {
        logIn()
        // Category 99 has no products, so the no-products view appears and the adapter stays
        // empty.
        val screen = open(99, "Empty")
        waitUntil { screen.visible(R.id.noProductsView) }
        assertEquals(0, screen.grid().adapter!!.itemCount)
    }

    @Test
    fun failedLoadShowsTheErrorViewWhoseTapRetries() {
        // not logged in: the server refuses the products
        val screen = open(2, "Household")
        waitUntil { screen.visible(R.id.errorView) }
        val error = screen.findViewById<View>(R.id.container).findViewById<TextView>(R.id.errorView)
        // an HTTP error clears the text; the image still shows the view to tap
        assertTrue(error.text.isEmpty() && error.compoundDrawables[1] != null)
        // Logging in before the tap lets the retried request succeed, which fills the grid with
        // three products and hides the error view.
        logIn()
        error.performClick()
        waitUntil { screen.grid().adapter?.itemCount == 3 }
        assertFalse(screen.visible(R.id.errorView))
    }
}
