/*
 * Drives the news list and news details screens under Robolectric against StubApiServer, whose
 * data is restored for each test. The TestServer rule's before() runs outside the @Before method,
 * so the server is up and reset before logIn() fetches a token. Each test builds an activity
 * through setup() and then calls waitUntil, which runs the main looper until the screen's
 * asynchronous load has changed its views. A failure is simulated by removing the server's "news"
 * array: every news route then throws inside the server and answers 400. Putting the same array
 * back and tapping the error view tests the retry.
 */
package com.valmebex.mobile.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.ui.news.NewsDetailsActivity
import com.valmebex.mobile.ui.news.NewsListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @get:Rule
    val server = TestServer()

    private val app = RuntimeEnvironment.getApplication() as ValmebexApp

    @Before
    fun logInAgent() = logIn()

    private fun list(): NewsListActivity = Robolectric.buildActivity(NewsListActivity::class.java).setup().get()

    /**
     * setClass changes the given intent in place and keeps its extras, action and data, so callers
     * pass either an id extra or a VIEW link without naming the class.
     */
    private fun details(intent: Intent): NewsDetailsActivity =
            Robolectric.buildActivity(NewsDetailsActivity::class.java, intent.setClass(app, NewsDetailsActivity::class.java)).setup().get()

    /**
     * Robolectric's shadow gives the HTML last passed to loadDataWithBaseURL. It stays null until
     * the screen has loaded a page, which is why tests wait on it.
     */
    private fun html(screen: NewsDetailsActivity) = shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data

    @Test
    fun newsListOpensDetailsOnATapAndPagesToTheEnd() {
        val screen = list()
        val recycler = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        val first = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Balance top-ups", first.findViewById<TextView>(R.id.title_text_view).text.toString())
        assertEquals("2024.04.01", first.findViewById<TextView>(R.id.date_text_view).text.toString())
        first.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(NewsDetailsActivity::class.java.name, opened.component!!.className)
        // The id travels as a serializable Long, so it is compared with 6L; a boxed Integer 6
        // never equals a Long.
        assertEquals(6L, opened.getSerializableExtra("id"))

        // reaching the end of the first page (5 news) loads the last one
        recycler.scrollToPosition(4)
        // The server pages by 5, so page 1 holds the single remaining item. The count reaching 6
        // shows that the list asked for the next page once its last row was shown.
        waitUntil { recycler.adapter!!.itemCount == 6 }
        recycler.scrollToPosition(5)
        waitUntil { recycler.findViewHolderForAdapterPosition(5) != null }
        // Any later request is for page 2, which drops 10 items of 6 and comes back empty, so the
        // count must stay at 6.
        assertEquals(6, recycler.adapter!!.itemCount)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun anEmptyFirstPageShowsTheEmptyView() {
        // JsonObject.add replaces the key, so page 0 comes back empty. The rule's reset undoes
        // this before the next test.
        StubApiServer.data.add("news", JsonArray())
        val screen = list()
        waitUntil { screen.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun aFailedPageShowsTheErrorViewThatRetries() {
        // remove returns the array so it can be restored below. Until then the server answers 400,
        // which the screen shows as the generic error rather than the no-internet text of a
        // refused connection.
        val news = StubApiServer.data.remove("news")
        val screen = list()
        val error = screen.findViewById<TextView>(R.id.errorView)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.unknown_error_occurred_try_later), error.text.toString())

        StubApiServer.data.add("news", news)
        error.performClick()
        waitUntil { screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0 }
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun detailsShowTheHtmlOfTheIdExtraOrOfANewsLink() {
        // With an id extra the screen fetches news/1. The server wraps that item's title in an h1
        // heading.
        val byId = details(Intent().putExtra("id", 1L))
        waitUntil { byId.findViewById<View>(R.id.webView).visibility == View.VISIBLE }
        assertTrue(html(byId)!!.contains("<h1>Welcome</h1>"))

        val byLink = details(Intent(Intent.ACTION_VIEW, Uri.parse("https://b2b.market.example/news/2")))
        waitUntil { html(byLink) != null }
        assertTrue(html(byLink)!!.contains("<h1>New sellers</h1>"))
    }

    @Test
    fun failedDetailsShowAnErrorThatRetries() {
        val news = StubApiServer.data.remove("news")
        val screen = details(Intent().putExtra("id", 3L))
        val error = screen.findViewById<TextView>(R.id.errorView)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.unknown_error_occurred_try_later), error.text.toString())

        StubApiServer.data.add("news", news)
        error.performClick()
        waitUntil { html(screen) != null }
        assertTrue(html(screen)!!.contains("Spring sale"))
        assertEquals(View.GONE, error.visibility)
    }
}
