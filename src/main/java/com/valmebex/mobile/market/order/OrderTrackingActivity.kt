/*
 * Shows tracking information for one order as an MVP view. onCreate sets up the list with a
 * TrackingAdapter and asks the presenter to load tracking for the id in the "order_id" extra. The
 * presenter reports back through showLoading, hideLoading and showTrackingInfo, and
 * showTrackingInfo passes the data to the adapter.
 */
package com.valmebex.mobile.market.order

import android.os.Bundle
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.cart.hide
import app.cart.show
import app.market.ui.BaseMvpActivity

import com.valmebex.b2b.R
import com.valmebex.mobile.market.model.OrderTrackingInfo

import dagger.Lazy

import javax.inject.Inject

import presentation.OrderTrackingPresenter
import presentation.OrderTrackingView
import presentation.TrackingAdapter

class OrderTrackingActivity : BaseMvpActivity<OrderTrackingView, OrderTrackingPresenter>(),
    OrderTrackingView {

    /**
     * Filled by injectOrderTracking in setupViews and read lazily through get() when
     * createPresenter runs.
     */
    @Inject
    lateinit var presenterProvider: Lazy<OrderTrackingPresenter>

    private val trackingAdapter = TrackingAdapter()

    override fun setupViews() {
        marketInjector.marketPresenterComponent.injectOrderTracking(this)
    }

    override fun createPresenter(): OrderTrackingPresenter = presenterProvider.get()

    override fun getView(): OrderTrackingView = this

    /**
     * The adapter receives the whole info object in one call.
     */
    override fun showTrackingInfo(info: OrderTrackingInfo) = trackingAdapter.setInfo(info)

    override fun showLoading() = findViewById<ProgressBar>(R.id.progressBar).show()

    override fun hideLoading() = findViewById<ProgressBar>(R.id.progressBar).hide()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_tracking)
        setSupportActionBar(findViewById(R.id.toolbar))
        setTitle(R.string.track_order)
        enableHomeUp()

        findViewById<RecyclerView>(R.id.order_details_products_list).apply {
            layoutManager = LinearLayoutManager(this@OrderTrackingActivity)
            adapter = trackingAdapter
        }

        // A missing "order_id" extra reads as 0 and is still passed to loadTracking.
        presenter.loadTracking(intent.getLongExtra("order_id", 0L))
    }
}
