/*
 * Drives the photo viewer under Robolectric. Each test opens it with an intent that carries image
 * URLs from the stub server and a starting index, then checks that the pager and the thumbnail
 * strip stay in step. The helper open builds the activity through its full lifecycle. selected
 * idles the main looper before it reads which strip rows are marked. The tests cover both
 * directions of the link: a thumbnail tap moves the pager, and a page change moves the strip. They
 * also check that a single photo hides the strip.
 */
package com.valmebex.mobile.market.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valmebex.b2b.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import okhttp3.HttpUrl
import server.StubApiServer
import testing.TestServer

@RunWith(RobolectricTestRunner::class)
class PhotoViewerActivityTest {
    @get:Rule val server = TestServer()

    /**
     * Resolves an absolute path against the stub server's base URL, so "a" becomes an images/a.png
     * URL that the viewer can load from the test server.
     */
    private fun image(name: String) = HttpUrl.get(StubApiServer.url).resolve("/images/$name.png").toString()

    private fun open(images: List<String>, selected: Int): PhotoViewerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity::class.java)
            .putStringArrayListExtra("images", ArrayList(images)).putExtra("selected_index", selected)
        return Robolectric.buildActivity(PhotoViewerActivity::class.java, intent).setup().get()
    }

    private fun RecyclerView.selected(): List<Int> {
        // Runs any queued main-thread work first, so a selection change queued by a click or page
        // change is applied before the rows are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Only attached children are read, so the result holds the adapter positions of bound rows
        // that are selected, for example [1] right after opening at index 1.
        return (0 until childCount).map { getChildAt(it) }.filter { it.isSelected }.map { getChildAdapterPosition(it) }
    }

    @Test
    fun pagerAndThumbnailStripFollowEachOther() {
        val screen = open(listOf("a", "b", "c").map(::image), 1)
        val pager = screen.findViewById<ViewPager>(R.id.photoViewPager)
        val strip = screen.findViewById<RecyclerView>(R.id.thumbnailsRecyclerView)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(1), strip.selected())

        // Tapping the third thumbnail must move the pager to page 2 and carry the selection mark
        // with it.
        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(2), strip.selected())

        // Passing false skips the scroll animation so the change lands at once, and the strip must
        // then follow the pager.
        pager.setCurrentItem(0, false)
        assertEquals(listOf(0), strip.selected())
    }

    @Test
    fun aSinglePhotoHasNoThumbnailStrip() {
        val screen = open(listOf(image("a")), 0)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.thumbnailsRecyclerView).visibility)
    }
}
