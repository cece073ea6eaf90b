/*
 * Hosts one history tab. The HistoryType given to newInstance is stored in the arguments and read
 * back in onViewCreated to configure the presenter. The fragment wires the adapter's end-reached
 * and click callbacks and pull-to-refresh to the presenter and to the order-details screen.
 * Presenter calls are forwarded to the swipe indicator and the adapter. Setting the type comes
 * last, so the first load starts only after the list and its callbacks are in place.
 */
package history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.navigation.startActivityForResult
import ui.BaseMvpFragment as BaseFragment
import com.valmebex.mobile.market.history.HistoryType
import com.valmebex.mobile.market.model.HistoryItem
import com.valmebex.mobile.market.order.OrderDetailsActivity
import javax.inject.Inject
import javax.inject.Provider
import com.valmebex.b2b.R

class HistoryFragment : BaseFragment<HistoryView, HistoryPresenter>(), HistoryView {

    companion object {
        fun newInstance(type: HistoryType): HistoryFragment {
            val fragment = HistoryFragment()

            fragment.arguments = Bundle()
            // Stores the enum's string form, which onViewCreated turns back into a constant with
            // valueOf, so it must equal the constant's name.
            fragment.arguments?.putString("type", type.toString())

            return fragment
        }
    }

    @Inject
    lateinit var presenterProvider: Provider<HistoryPresenter>

    /**
     * Created with the fragment, so it outlives view recreation and keeps its rows until the next
     * submitItems.
     */
    private val adapter = HistoryAdapter()

    override fun injectDependencies() {
        marketInjector.marketPresenterComponent.injectHistoryFragment(this)
    }

    override val layoutRes: Int = R.layout.fragment_history

    override fun createPresenter(): HistoryPresenter = presenterProvider.get()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 101 is the same request code used when opening order details. A successful result
        // reloads the list.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            presenter.refresh()
        }
    }

    override fun getMvpView(): HistoryView {
        return this
    }

    override fun showLoading() {
        (view?.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
    }

    override fun hideLoading() {
        (view?.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
    }

    override fun showHistory(data: List<HistoryItem>) {
        adapter.submitItems(data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.view?.findViewById<View>(R.id.recyclerView) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@HistoryFragment.adapter
        }

        adapter.setOnEndReachedListener {
            presenter.loadNextPage()
        }

        // Only order rows set a click listener, so this opens details for orders only.
        adapter.setOnItemClickListener { order ->
            startActivityForResult(OrderDetailsActivity::class, 101) {
                it.putExtra("order_id", order.id)
            }
        }

        (this.view?.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).let { swipeRefreshLayout ->
            swipeRefreshLayout.setOnRefreshListener {
                presenter.refresh()
            }
        }

        // A missing argument becomes an empty string, which valueOf rejects with
        // IllegalArgumentException.
        val type = arguments?.getString("type") ?: ""
        val tabType = HistoryType.valueOf(type)

        presenter.setHistoryType(tabType)
    }
}
