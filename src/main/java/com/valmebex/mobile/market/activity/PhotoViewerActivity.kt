/*
 * Shows the image URLs from the "images" extra as swipeable, zoomable pages, with a horizontal
 * thumbnail strip below them. The presenter and view are no-op base instances, so all the logic
 * lives in onCreate. The pager and the strip are kept in sync both ways: a tapped thumbnail moves
 * the pager, and a page change marks that thumbnail as selected and scrolls the strip to it. The
 * strip is visible only when there is more than one image. The first page shown comes from
 * "selected_index".
 */
package com.valmebex.mobile.market.activity

import app.market.adapter.ChipAdapter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valmebex.b2b.R
import com.valmebex.mobile.market.widget.PhotoViewPager
import com.github.chrisbanes.photoview.PhotoView
import app.cart.inflateView
import app.cart.loadImage
import app.cart.setVisibleIf
import app.base.BasePresenter
import app.base.BaseView
import app.market.ui.BaseMvpActivity

class PhotoViewerActivity : BaseMvpActivity<BaseView, BasePresenter<BaseView>>() {
    val thumbnailAdapter = ChipAdapter()

    override fun setupViews() {
    }

    override fun createPresenter() = BasePresenter<BaseView>()

    override fun getView(): BaseView = object : BaseView {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)
        // A missing extra gives an empty list and a pager with no pages.
        val images = (intent.getStringArrayListExtra("images") ?: emptyList()).toList()
        findViewById<PhotoViewPager>(R.id.photoViewPager).adapter = PhotoPagerAdapter(images)
        findViewById<RecyclerView>(R.id.thumbnailsRecyclerView).setVisibleIf(images.size > 1)
        findViewById<RecyclerView>(R.id.thumbnailsRecyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.thumbnailsRecyclerView).adapter = thumbnailAdapter

        thumbnailAdapter.setOnItemSelected {
            findViewById<PhotoViewPager>(R.id.photoViewPager).setCurrentItem(it, true)
        }

        thumbnailAdapter.setItems(images)

        findViewById<PhotoViewPager>(R.id.photoViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                thumbnailAdapter.setSelected(position)
                findViewById<RecyclerView>(R.id.thumbnailsRecyclerView).scrollToPosition(position)
            }
        })
        val startIndex = intent.getIntExtra("selected_index", 0)
        // ViewPager clamps an out-of-range index to the last page, and the listener registered
        // above is already in place when this runs.
        findViewById<PhotoViewPager>(R.id.photoViewPager).setCurrentItem(startIndex, false)
    }

    class PhotoPagerAdapter(private val images: List<String>) : PagerAdapter() {
        // Removes the page view when the pager drops it
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page object is the view itself, so identity with the view is the match.
            return view == obj
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = container.inflateView(R.layout.item_photo) as PhotoView
            // Clears the bitmap before the URL for this position is loaded with noStore set, and
            // returns the view as the page key.
            view.setImageBitmap(null)
            view.loadImage(images[position], noStore = true)
            container.addView(view)
            return view
        }
    }
}
