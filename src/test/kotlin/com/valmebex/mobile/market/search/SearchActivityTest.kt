/*
 * Tests the search screen, launched the way system search delivers a query: ACTION_SEARCH with the
 * text under SearchManager.QUERY and an "order_id" long inside the SearchManager.APP_DATA bundle.
 * The first test checks matching results, the forwarding of the order id both on a row tap and
 * through the row's action button, and the no-results view naming the query. The second searches
 * while logged out so the request fails, then logs in and taps the no-results view to retry.
 */
package com.valmebex.mobile.market.search

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valmebex.b2b.R
import com.valmebex.mobile.market.product.ProductInfoActivity
import org.junit.Assert.assertEquals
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
class SearchActivityTest {
    @get:Rule val server = TestServer()


    /**
     * orderId defaults to 0 when the search is not made for a particular order.
     */
    private fun search(query: String, orderId: Long = 0): SearchActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
            .putExtra(SearchManager.APP_DATA, Bundle().apply { putLong("order_id", orderId) })
        // Results arrive asynchronously, so callers wait on the list or the no-results view before
        // checking.
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    private fun SearchActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun searchShowsMatchingProductsKeepingTheOrderIdOrNoResults() {
        logIn()
        val screen = search("pepper", orderId = 9)
        val results = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Both counts are awaited, because getChildAt needs the row to be laid out and not only
        // present in the adapter.
        waitUntil { results.adapter!!.itemCount == 1 && results.childCount == 1 }
        assertEquals("Black pepper", results.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        results.getChildAt(0).performClick()
        val info = shadowOf(screen).nextStartedActivity
        assertEquals(ProductInfoActivity::class.java.name, info.component!!.className)
        // The product id and the order id from the search bundle are both forwarded to
        // ProductInfoActivity.
        assertEquals(3L, info.getLongExtra("product_id", 0))
        assertEquals(9L, info.getLongExtra("order_id", 0))
        // The row's action button starts an activity that also receives the order id 9.
        results.getChildAt(0).findViewById<View>(R.id.action).performClick()
        assertEquals(9L, shadowOf(screen).nextStartedActivity.getLongExtra("order_id", 0))

        val none = search("saffron")
        waitUntil { none.visible(R.id.noResultView) }
        // The no-results message includes the query text, and the result list is GONE rather than
        // just invisible.
        assertTrue(none.findViewById<TextView>(R.id.noResultView).text.contains("saffron"))
        assertEquals(View.GONE, none.findViewById<View>(R.id.recyclerView).visibility)
    }

    @Test
    fun failedSearchShowsNoResultsAndItsTapSearchesAgain() {
        // not logged in: the server refuses the search
        val screen = search("soap")
        // A refused search shows the same no-results view as an empty result.
        waitUntil { screen.visible(R.id.noResultView) }
        // Logging in only now makes the retry succeed where the first request failed.
        logIn()
        screen.findViewById<View>(R.id.noResultView).performClick()
        waitUntil { screen.visible(R.id.recyclerView) }
        // The retried search for "soap" returns one product.
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
