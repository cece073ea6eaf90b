/*
 * Shows one category screen: a product list for the category, a row of tappable subcategory tabs,
 * and a toolbar cart badge. The category, its name and an order ID arrive as intent extras, and
 * the order ID decides the menu: without one, every menu item is visible and the presenter is
 * asked for the cart total, which comes back through showCartTotal; with one, every item is
 * hidden. The presenter loads subcategories into showSubCategories, and each tab opens another
 * CategoryActivity carrying the same order ID. Leaving the screen saves the cart through the
 * presenter.
 */
package com.valmebex.mobile.market.activity

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.model.CategoryK
import databinding.CategoryBinding
import databinding.SubCategoryTabBinding
import dagger.Lazy
import javax.inject.Inject
import com.valmebex.b2b.R
import app.navigation.startActivity
import app.navigation.startActivity as startActivityWithIntent
import product.list.ProductListFragment
import app.market.ui.BaseMvpActivity
import app.market.ui.CategoryPresenter
import app.market.ui.CategoryView
import app.cart.hide
import app.cart.setVisibleIf as setVisible
import app.cart.show

class CategoryActivity : BaseMvpActivity<CategoryView, CategoryPresenter>(), CategoryView {

    @Inject
    lateinit var presenterProvider: Lazy<CategoryPresenter>
    /**
     * Stays 0 until onCreate reads the extra, defaulting to -1 when absent; only positive values
     * count as an order.
     */
    private var orderId = 0L

    /**
     * Null until the options menu is created, so cart totals that arrive earlier are dropped.
     */
    private var cartCountView: TextView? = null
    private lateinit var binding: CategoryBinding

    private fun hasOrderId(): Boolean {
        return orderId > 0
    }

    private fun openCart(activity: CategoryActivity, view: View) {
        activity.startActivity(MyCartActivity::class)
    }

    private fun openSubCategory(activity: CategoryActivity, category: CategoryK, view: View) {
        // Forwarding order_id keeps the order context through nested categories; e.g. order 42
        // opened from a tab still hides the menu.
        activity.startActivityWithIntent(CategoryActivity::class) {
            it.putExtra("order_id", activity.orderId)
            it.putExtra("category_id", category.id)
            it.putExtra("category_name", category.name)
        }
    }

    override fun showSubCategories(subCategories: List<CategoryK>) {
        // An empty list hides the whole tab strip instead of showing an empty row.
        if (subCategories.isEmpty()) {
            binding.subCategoryScrollView.hide()
        } else {
            binding.subCategoryScrollView.show()
            subCategories.forEach {
                val tabBinding = SubCategoryTabBinding.inflate(layoutInflater, binding.subCategoryTabBar, false)
                tabBinding.nameView.text = it.name
                tabBinding.root.setOnClickListener { view ->
                    openSubCategory(this, it, view)
                }
                binding.subCategoryTabBar.addView(tabBinding.root)
            }
        }
    }

    override fun setupViews() {
        // Fills presenterProvider, which createPresenter reads, so this injection has to run
        // before the presenter is created.
        marketInjector.marketPresenterComponent.injectCategories(this)
    }

    override fun createPresenter(): CategoryPresenter {
        return presenterProvider.get()
    }

    override fun showCartTotal(itemCount: Int) {
        cartCountView?.text = itemCount.toString()
        // The badge is hidden at zero; e.g. 3 items show "3", 0 hides it.
        cartCountView?.setVisible(itemCount > 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CategoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarInclude.toolbar)
        enableHomeUp()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing name becomes an empty string, which showTitle ignores, leaving the default
        // title.
        showTitle(intent.getStringExtra("category_name") ?: "")

        orderId = intent.getLongExtra("order_id", -1L)
        val categoryId = intent.getLongExtra("category_id", -1L)
        // A missing category_id reaches the fragment as -1, and a missing order_id as -1 as well.
        val productsFragment = ProductListFragment.newInstance(orderId, categoryId)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, productsFragment)
            .commit()

        presenter.loadCategories(categoryId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val cartItem = menu.findItem(R.id.action_my_cart)
        val menuItemView = cartItem.actionView
        menuItemView?.setOnClickListener { view -> openCart(this, view) }
        // menu_main's cart item has to provide an action view, because this line dereferences it
        // with !!.
        cartCountView = menuItemView!!.findViewById(R.id.menu_item_cart_count)
        return true
    }

    override fun onPause() {
        super.onPause()
        presenter.saveCart()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // With an order, all items are hidden and no cart total is requested.
        if (hasOrderId()) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                item.isVisible = false
            }
        } else {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                item.isVisible = true
            }
            presenter.updateCartTotal()
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Forces onPrepareOptionsMenu to run again, so the cart badge refreshes each time the
        // screen returns.
        invalidateOptionsMenu()
    }

    override fun showTitle(title: String?) {
        if (!title.isNullOrBlank()) {
            setTitle(title)
        }
    }

    override fun getView(): CategoryView {
        return this
    }
}
