/*
 * Covers the history screen's two pages, orders and deposits, served by the stub after login and a
 * profile load that stores the balance. open adds five copies of the stub's second order on one
 * day, so the order list needs a second page that arrives only after scrolling to the end.
 * ViewPager2 tags its page fragments as f plus the index, and list uses that tag to reach each
 * page's RecyclerView. The tests check the date-header layout, paging, opening an order's details,
 * and that a reused row is reset when it shows another kind of entry.
 */
package com.valmebex.mobile.market.history

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.cart.formatPrice
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.market.model.HistoryItem
import com.valmebex.mobile.market.order.OrderDetailsActivity
import history.HistoryAdapter
import android.view.View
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
import server.StubApiServer
import testing.TestServer
import testing.logIn
import java.math.BigDecimal
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @get:Rule
    val server = TestServer()


    /**
     * Works only once the page's fragment exists, so page 1 must be selected and created first.
     */
    private fun HistoryActivity.list(page: Int): RecyclerView =
        supportFragmentManager.findFragmentByTag("f$page")!!.requireView().findViewById(R.id.recyclerView)

    private fun RecyclerView.texts(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    private fun open(): HistoryActivity {
        logIn()
        // the profile call stores the balance, as the app does after login
        (RuntimeEnvironment.getApplication() as ValmebexApp).marketBinder.loadProfile().blockingAwait()
        // five more orders of the agent on one day: seven in all, so the history takes two pages
        val orders = StubApiServer.data.getAsJsonArray("orders")
        val template = orders[1].asJsonObject
        // Each copy gets a new id and a distinct hour on the same day.
        for (i in 1..5) orders.add(template.deepCopy().apply {
            addProperty("id", 2000 + i)
            // The 0$i pattern yields hours 01 to 05 for i in 1..5.
            addProperty("createdDate", "2024-05-01T0$i:00:00.000+0000")
        })
        return Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
    }

    @Test
    fun ordersAndDepositsPageFromTheServerUnderDateHeaders() {
        val screen = open()
        // The header ends with the profile balance as formatPrice renders it.
        assertTrue(screen.findViewById<TextView>(R.id.balance_text).text.endsWith(BigDecimal(300000).formatPrice()))
        val orders = screen.list(0)
        waitUntil { (orders.adapter?.itemCount ?: 0) > 0 }
        // The list starts with a date header.
        assertEquals(HistoryAdapter.TYPE_DATE, orders.adapter!!.getItemViewType(0))
        orders.scrollToPosition(orders.adapter!!.itemCount - 1)
        // 7 orders under 3 dates once the second page has come
        waitUntil { orders.adapter!!.itemCount == 10 }
        val types = (0 until 10).map { orders.adapter!!.getItemViewType(it) }
        assertEquals(listOf(0, 1, 1, 1, 1, 1, 0, 1, 0, 1), types)

        screen.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(1, false)
        waitUntil { screen.supportFragmentManager.findFragmentByTag("f1") != null }
        val deposits = screen.list(1)
        // Row 1 on the deposit page is a deposit entry showing the deposit title and its 150,000
        // amount.
        waitUntil { deposits.adapter?.itemCount == 4 }
        assertEquals(screen.getString(R.string.depositTitle), deposits.texts(1, R.id.tvTitle))
        assertEquals(BigDecimal(150000).formatPrice(), deposits.texts(1, R.id.tvTotalPrice))
    }

    @Test
    fun orderTapOpensItsDetails() {
        val screen = open()
        val orders = screen.list(0)
        waitUntil { (orders.adapter?.itemCount ?: 0) > 1 }
        orders.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(OrderDetailsActivity::class.java.name, started.intent.component!!.className)
        // The first order row is id 2005, the copy with the latest hour.
        assertEquals(2005L, started.intent.getLongExtra("order_id", 0))
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnEntry() {
        val screen = open()
        val orders = screen.list(0)
        waitUntil { (orders.adapter?.itemCount ?: 0) > 1 }
        val adapter = orders.adapter as HistoryAdapter
        // A holder created directly by the adapter is bound to an order, then rebound after the
        // items change.
        val holder = adapter.onCreateViewHolder(orders, HistoryAdapter.TYPE_ITEM)
        val status = holder.itemView.findViewById<TextView>(R.id.statusView)
        adapter.onBindViewHolder(holder, 1)
        // the holder that showed an order now shows a deposit: no status, and a tap opens nothing
        adapter.submitItems(listOf(HistoryItem(7, null, null, null, null, null, null, BigDecimal.TEN, HistoryType.DEPOSIT, null)))
        // With one submitted item, position 1 is that item, following its date header at 0.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.GONE, status.visibility)
        holder.itemView.performClick()
        // Tapping a deposit row starts no activity.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        // and an order again shows its status
        adapter.submitItems(listOf(HistoryItem(8, null, null, "Paid", "PAID", BigDecimal.TEN, null, null, HistoryType.ORDER, false)))
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, status.visibility)
    }
}
