/*
 * Shows a category's products in a paged grid and opens a product's info or add-to-cart screen
 * with the product id and the order id. onCreate reads both ids from the arguments that
 * newInstance sets. onViewCreated builds the adapter and grid and then asks the presenter to load
 * the category. After that, the presenter drives the screen through the ProductListView callbacks:
 * loading, empty, error and product list. Reaching the last item, pulling to refresh and tapping
 * the error view are the three actions that call back into the presenter.
 */
package product.list

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.cart.TextFormatUtils
import app.cart.hide
import app.cart.show
import app.market.adapter.ProductAdapter
import app.navigation.startActivity
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.product.AddToCartActivity
import com.valmebex.mobile.market.product.ProductInfoActivity
import decoration.GridSpacingDecoration
import dagger.Lazy
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_product_list.*
import com.valmebex.b2b.R
import ui.BaseMvpFragment
import kotlin.math.max

class ProductListFragment : BaseMvpFragment<ProductListView, ProductListPresenter>(), ProductListView {
    @Inject
    lateinit var presenterProvider: Lazy<ProductListPresenter>

    lateinit var adapter: ProductAdapter
    /**
     * Both ids stay 0 when the fragment has no arguments.
     */
    private var categoryId = 0L
    private var orderId = 0L
    /**
     * presenterProvider is lateinit, so createPresenter would throw if it ran before this
     * injection filled it in.
     */
    override fun injectDependencies() {
        marketInjector.marketPresenterComponent.injectProductList(this)
    }

    override val layoutRes: Int
        get() = R.layout.fragment_product_list

    override fun createPresenter(): ProductListPresenter {
        // A Dagger Lazy returns the same instance each time get is called on it.
        return presenterProvider.get()
    }

    override fun getMvpView(): ProductListView {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getLong returns 0 for a key that is missing.
        arguments?.let {
            categoryId = it.getLong(ARG_CATEGORY_ID)
            orderId = it.getLong(ARG_ORDER_ID)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ProductAdapter().apply {
            setListener(object : ProductAdapter.ProductClickListener {
                override fun onItemClick(product: Product) {
                    val intent = Intent(context, ProductInfoActivity::class.java)
                    // Both click paths send the same pair of extras, "product_id" and "order_id".
                    intent.putExtra("product_id", product.id)
                    intent.putExtra("order_id", orderId)
                    startActivity(intent)
                }

                override fun onItemActionClick(product: Product) {
                    // The label makes the fragment the receiver of this startActivity overload,
                    // which takes a class and a block that fills in the intent.
                    this@ProductListFragment.startActivity(AddToCartActivity::class) { intent ->
                        intent.putExtra("product_id", product.id)
                        intent.putExtra("order_id", orderId)
                    }
                }
            })
        }
        refreshLayout.setColorSchemeResources(R.color.colorAccent)
        // A swipe restarts paging from page 0 instead of loading the next page.
        refreshLayout.setOnRefreshListener { presenter.reset() }
        val displayMetrics = requireContext().resources.displayMetrics
        // This converts the screen width to dp. For example, 1080 px at density 3.0 is 360 dp,
        // which gives 360 / 160 = 2 columns, and 1600 px at density 2.0 is 800 dp, which gives 5
        // columns.
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        val columnWidthDp = 160
        // max keeps at least two columns on narrow screens: 280 dp would give 1 column, so it is
        // raised to 2.
        val spanCount = max(2, dpWidth.toInt() / columnWidthDp)
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        // The 5 dp gap is converted to pixels before it is given to the decoration.
        recyclerView.addItemDecoration(GridSpacingDecoration(spanCount, TextFormatUtils.dpToPx(requireContext(), 5), true))
        recyclerView.setHasFixedSize(true)
        // This fires when the last item is reached. The presenter ignores it while a request is
        // running, and once the end is reached it only hides loading.
        adapter.setLastItemCallback { presenter.loadNextPage() }
        recyclerView.adapter = adapter
        errorView.setOnClickListener { presenter.reset() }
        // If the presenter already holds products, for example after the view is recreated, they
        // are shown again without a request; otherwise paging starts from page 0.
        presenter.loadCategory(categoryId, orderId)
    }

    override fun showNoProducts() {
        noProductsView.show()
    }

    override fun hideError() {
        errorView.hide()
    }

    /**
     * This does the same as hideError: both only hide errorView.
     */
    override fun hideErrorAfterLoad() {
        errorView.hide()
    }

    override fun showLoading() {
        refreshLayout.isRefreshing = true
    }

    override fun hideLoading() {
        refreshLayout.isRefreshing = false
    }

    override fun showError() {
        errorView.also {
            it.setText(R.string.error_connection)
            it.show()
        }
    }

    override fun showErrorWithoutText() {
        errorView.also {
            // Clearing the text leaves the error view visible with no message; the presenter uses
            // this for failures that are not IOExceptions.
            it.text = null
            it.show()
        }
    }

    /**
     * The scroll listeners are cleared and the adapter is reset and detached before super runs;
     * onViewCreated creates a new adapter each time.
     */
    override fun onDestroyView() {
        recyclerView.clearOnScrollListeners()
        adapter.reset()
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun hideNoProducts() {
        noProductsView.hide()
    }

    override fun showProducts(products: List<Product>) {
        adapter.run {
            // Compact mode is recomputed on every update and is on only for a tablet in landscape.
            setCompact(screenInfo.isTablet() && screenInfo.isLandscape())
            setProducts(products)
        }
    }

    companion object {
        private const val ARG_CATEGORY_ID = "category_id"
        private const val ARG_ORDER_ID = "order_id"
        /**
         * The parameter order is orderId first, then categoryId, which is the reverse of the order
         * onCreate reads them in.
         */
        fun newInstance(orderId: Long, categoryId: Long): ProductListFragment {
            val fragment = ProductListFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putLong(ARG_ORDER_ID, orderId)
            fragment.arguments?.putLong(ARG_CATEGORY_ID, categoryId)
            return fragment
        }
    }
}
