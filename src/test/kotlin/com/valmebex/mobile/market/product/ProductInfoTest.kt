/*
 * Tests the product info screen after a login in setUp. open launches ProductInfoActivity with a
 * "product_id" extra plus any extras a receiver lambda adds to the Intent, then waits until the
 * recycler view has bound a row. The option spinners are collected from the laid-out rows, and
 * select changes the first spinner and idles the main looper for 100 ms so the selection listener
 * updates the buttons. The tests cover variant and stock display, read-only mode for a cart line,
 * and opening the photo viewer at the tapped photo.
 */
package com.valmebex.mobile.market.product

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.valmebex.b2b.R
import com.valmebex.mobile.market.activity.PhotoViewerActivity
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
import org.robolectric.Shadows.shadowOf
import testing.TestServer
import testing.logIn
import java.time.Duration
import testing.waitUntil

/** Lets the io thread answer and the main looper run until the condition holds. */

@RunWith(RobolectricTestRunner::class)
class ProductInfoTest {
    @get:Rule val server = TestServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = logIn()

    /**
     * configure runs on the Intent after product_id is set, so callers can add extras such as
     * read-only mode or a fixed variant.
     */
    private fun open(productId: Long, configure: Intent.() -> Unit = {}): ProductInfoActivity {
        val intent = Intent(app, ProductInfoActivity::class.java).putExtra("product_id", productId).apply(configure)
        val screen = Robolectric.buildActivity(ProductInfoActivity::class.java, intent).setup().get()
        // At least one bound row means the product has loaded, since the list is empty before
        // that.
        waitUntil { screen.findViewById<RecyclerView>(R.id.recycler_view).childCount > 0 }
        return screen
    }

    /**
     * Only rows currently attached to the recycler view are searched; mapNotNull skips rows that
     * have no option spinner.
     */
    private fun ProductInfoActivity.spinners() = findViewById<RecyclerView>(R.id.recycler_view).let { list ->
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<Spinner>(R.id.optionGroupSpinner) }
    }

    private fun ProductInfoActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun ProductInfoActivity.select(position: Int) {
        // select always changes the first spinner, which is enough for single-option products like
        // product 3.
        spinners()[0].setSelection(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun optionsSelectTheVariantAndShowBuyOrOptionUnavailable() {
        val screen = open(3)
        val weight = screen.spinners()[0]
        // Values that are in stock show their plain name, while out-of-stock values are wrapped in
        // the option_out_of_stock format, for example "250 g".
        assertEquals("100 g", weight.adapter.getItem(0))
        assertEquals(app.getString(R.string.option_out_of_stock, "250 g"), weight.adapter.getItem(1))
        assertTrue(screen.visible(R.id.buttonBuy))
        assertFalse(screen.visible(R.id.optionUnavailable))

        // Choosing the out-of-stock value hides Buy and shows optionUnavailable; choosing 100 g
        // again reverses this.
        screen.select(1)
        assertFalse(screen.visible(R.id.buttonBuy))
        assertTrue(screen.visible(R.id.optionUnavailable))

        screen.select(0)
        assertTrue(screen.visible(R.id.buttonBuy))
        assertFalse(screen.visible(R.id.optionUnavailable))
        screen.findViewById<View>(R.id.buttonBuy).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(AddToCartActivity::class.java.name, next.component?.className)
        // AddToCartActivity receives the product as JSON carrying the chosen variant, id 101 for
        // 100 g.
        assertTrue(next.getStringExtra("product_json")!!.contains("\"id\":101"))
    }

    @Test
    fun readOnlyShowsTheCartVariantWithoutBuyCartOrShare() {
        // The cart's variant is passed as a JSON string, here id 102 with the value 250 g.
        val variant = "{\"id\":102,\"options\":[{\"id\":1,\"name\":\"Weight\",\"value\":{\"id\":12,\"name\":\"250 g\"}}]}"
        val screen = open(3) {
            putExtra("read_only", true)
            putExtra("fixed_price", 15000)
            putExtra("selected_variant", variant)
        }
        val weight = screen.spinners()[0]
        // In read-only mode the spinner holds only the cart's value, shows it selected and is
        // disabled.
        assertEquals(1, weight.adapter.count)
        assertEquals("250 g", weight.selectedItem)
        assertFalse(weight.isEnabled)
        assertFalse(screen.visible(R.id.buttonBuy))
        assertFalse(screen.visible(R.id.optionUnavailable))
        val menu = screen.findViewById<Toolbar>(R.id.toolbar).menu
        // The cart and share menu items are hidden as well as the Buy button.
        assertFalse(menu.findItem(R.id.menu_item_cart).isVisible)
        assertFalse(menu.findItem(R.id.menu_item_share).isVisible)
    }

    @Test
    fun photoTapOpensTheViewerAtThatPhoto() {
        val screen = open(1)
        val photos = screen.findViewById<LinearLayout>(R.id.photosContainer)
        // Product 1 has two photos. Tapping the second sends all image URLs and a selected_index
        // of 1 to the viewer.
        assertEquals(2, photos.childCount)
        photos.getChildAt(1).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(PhotoViewerActivity::class.java.name, next.component?.className)
        assertEquals(2, next.getStringArrayListExtra("images")!!.size)
        assertEquals(1, next.getIntExtra("selected_index", -1))
    }
}
