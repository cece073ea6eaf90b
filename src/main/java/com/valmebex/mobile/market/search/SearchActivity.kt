/*
 * Shows product search results in a grid and opens product detail or add-to-cart screens for a
 * chosen item. The query and an order id arrive by intent, either as a "q" URI parameter or as a
 * SearchManager query with an "app_data" bundle. onNewIntent parses them, passes the order id to
 * the presenter and starts the search. The presenter reports back through the SearchResultsView
 * methods, which show or hide progress, results and the no-results message. The same order id is
 * forwarded to both product screens launched from here.
 */
package com.valmebex.mobile.market.search

import app.market.adapter.ProductAdapter
import android.app.Activity
import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import app.market.ui.BaseMvpActivity
import com.valmebex.b2b.R
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.product.AddToCartActivity
import com.valmebex.mobile.market.product.ProductInfoActivity
import decoration.GridSpacingDecoration
import dagger.Lazy
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_search.*
import searching.SearchPresenter
import searching.SearchResultsView
import app.cart.TextFormatUtils
import app.cart.hide
import app.cart.show
import app.navigation.startActivity
import app.cart.toLongOrZero

class SearchActivity : BaseMvpActivity<SearchResultsView, SearchPresenter>(), SearchResultsView {
    @Inject
    lateinit var presenterProvider: Lazy<SearchPresenter>

    private var searchView: SearchView? = null

    /**
     * Stays 0 when the intent carried no order id, and is sent to the presenter and to every
     * product screen launched from here.
     */
    private var orderId: Long = 0L

    private val resultsAdapter: ProductAdapter = ProductAdapter()

    /**
     * Holds the last parsed query, which is reused by the retry click and shown as the search view
     * hint.
     */
    private var query: String = ""

    /**
     * Attached to the no-results view, so tapping that message runs the last query again.
     */
    private fun onSearchClicked(view: View) {
        presenter.search(query)
    }

    /**
     * Reached only from onCreate when the activity has no intent.
     */
    private fun finishWithNoProduct() {
        Toast.makeText(this, R.string.no_products_in_search, Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun setupViews() {
        marketInjector.marketPresenterComponent.injectSearch(this)
    }

    override fun getView(): SearchResultsView = this

    override fun createPresenter(): SearchPresenter {
        return presenterProvider.get()
    }

    override fun showNoResults(query: String) {
        noResultView.text = getString(R.string.no_search_results, query)
        noResultView.show()
    }

    override fun showProgress() {
        progressBar.show()
    }

    override fun hideProgress() {
        progressBar.hide()
    }

    override fun showResults() {
        recyclerView.show()
    }

    override fun showProducts(products: List<Product>) {
        // The compact layout is used only when the user is logged in and compact mode is on.
        resultsAdapter.setCompact(
            marketBinder.isLoggedIn() && marketBinder.isCompactMode()
        )
        resultsAdapter.setProducts(products)
        recyclerView.show()
    }

    override fun hideResults() {
        recyclerView.hide()
    }

    override fun hideNoResults() {
        noResultView.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(tb_toolbar)
        enableHomeUp()

        noResultView.setOnClickListener { onSearchClicked(it) }

        resultsAdapter.setListener(object : ProductAdapter.ProductClickListener {
            override fun onItemClick(product: Product) {
                // Launch Product Info activity
                val intent = Intent(this@SearchActivity, ProductInfoActivity::class.java)
                intent.putExtra("product_id", product.id)
                intent.putExtra("order_id", orderId)
                startActivity(intent)
            }

            override fun onItemActionClick(product: Product) {
                this@SearchActivity.startActivity(AddToCartActivity::class) {
                    it.putExtra("product_id", product.id)
                    it.putExtra("order_id", orderId)
                }
            }
        })

        val dm = resources.displayMetrics
        // Converts the screen width from pixels to dp and truncates the result.
        val screenWidthDp = (dm.widthPixels / dm.density).toInt()
        val itemWidthDp = 160 // Width of each item, in dp
        // Example: a 411dp-wide screen gives 411 / 160 = 2 columns, and an 800dp screen gives 5;
        // screens narrower than 320dp still get 2.
        val columns = Math.max(2, screenWidthDp / itemWidthDp)
        recyclerView.layoutManager = GridLayoutManager(this, columns)
        // Converts a 5dp gap between cells to pixels for the decoration.
        val itemSpacingPixels = TextFormatUtils.dpToPx(this, 5)
        recyclerView.addItemDecoration(GridSpacingDecoration(columns, itemSpacingPixels, true))
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = resultsAdapter
        // The starting intent goes through the same parsing as later intents, so the first search
        // is started from onCreate.
        if (intent != null) {
            onNewIntent(intent)
        } else {
            finishWithNoProduct()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search, menu)
        // Associate searchable configuration with the SearchView
        val searchMenuItem = menu.findItem(R.id.search_item)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = searchMenuItem?.actionView as SearchView
        // The current query is shown as the hint, not as editable text.
        searchView?.setQueryHint(query)
        searchView?.setIconifiedByDefault(false)
        // Points the SearchView at the searchable configuration registered for this activity.
        searchView?.setSearchableInfo(
            searchManager.getSearchableInfo(
                ComponentName(
                    applicationContext,
                    SearchActivity::class.java
                )
            )
        )
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A "q" parameter on the intent URI takes priority, and the SearchManager extra is read
        // only when that parameter is missing or blank.
        query = intent.data?.getQueryParameter("q").orEmpty()
        if (query.isBlank()) {
            // trim with it <= ' ' strips spaces and control characters at both ends; for example,
            // " shoes\n" becomes "shoes".
            query = intent.getStringExtra(SearchManager.QUERY).orEmpty().trim { it <= ' ' }
        }
        // searchView is null until the menu is created, so on first launch the hint is set later
        // in onCreateOptionsMenu instead.
        searchView?.setQueryHint(query)
        // A missing app_data bundle gives null here before toLongOrZero is applied.
        orderId = intent.getBundleExtra("app_data")
            ?.getLong("order_id").toLongOrZero()
        // The order id is set before the search starts, so the search runs with the id from this
        // same intent.
        presenter.setOrderId(orderId)
        presenter.search(query)
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the presenter.
        presenter.onPause()
    }
}
