/*
 * Runs the market home screen: a row of category tabs kept in step with a ViewPager2 of category
 * pages, a strip of sub-category tabs, a navigation drawer, cart and search menu items and a
 * barcode-scan button. The lazily injected presenter drives the screen through MarketView
 * callbacks such as showCategories, showCartTotal and showProfile. The activity passes user
 * actions and lifecycle events back to it: setCartId, openUrl, search, refreshCart, saveCart and
 * logout. The orderId read in onCreate is shared state: when it is positive, the screen shows an
 * up arrow instead of the drawer, uses the plain back behaviour and hides every menu item except
 * search. The categories list stored by showCategories is what selectCategory indexes into.
 */
package com.valmebex.mobile.market.activity

import app.market.adapter.CategoryPagerAdapter
import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.activity.result.contract.ActivityResultContracts
import com.valmebex.b2b.R
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.history.HistoryActivity
import com.valmebex.mobile.market.model.CategoryK
import com.valmebex.mobile.market.scan.ScanBarcodeActivity
import com.valmebex.mobile.market.search.SearchActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.ActionBarDrawerToggle
import databinding.CategoryTabBinding
import databinding.SubCategoryTabBinding
import app.cart.hide as gone
import app.cart.loadImage
import app.cart.toIntOrZero
import app.cart.show as visible
import dagger.Lazy
import javax.inject.Inject
import app.navigation.startActivity
import app.market.ui.BaseMvpActivity
import app.market.ui.ProductNotFoundSheet
import app.market.ui.MarketPresenter
import app.market.ui.MarketView

class MarketActivity : BaseMvpActivity<MarketView, MarketPresenter>(), MarketView {
    /**
     * Must be filled by setupViews before createPresenter calls get(); reading this lateinit field
     * earlier throws, and the Lazy wrapper builds the presenter only at that first get().
     */
    @Inject
    lateinit var presenterProvider: Lazy<MarketPresenter>

    /**
     * 0 means no order; any positive value makes hasOrder true. The same id goes to setCartId, to
     * the sub-category screens, to the search app data and to the pager adapter.
     */
    private var orderId: Long = 0
    private var cartCountView: TextView? = null
    private var newBadgeView: TextView? = null
    private lateinit var exitSnackBar: Snackbar
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Registered in a property initializer so that registration happens before the activity is
     * started, as the Activity Result API requires. Only RESULT_OK results are used, and a missing
     * "barcode" extra reaches presenter.search as null.
     */
    private val scanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            val barcode = data?.getStringExtra("barcode")
            presenter.search(barcode)
        }
    }
    private var categoryPagerAdapter: CategoryPagerAdapter? = null
    /**
     * Replaced on each showCategories call. selectCategory reads it by tab position, so it must
     * have as many entries as the category tab bar has children.
     */
    private var categories: List<CategoryK> = emptyList()

    override fun setupViews() {
        marketInjector.marketPresenterComponent
            .injectMarket(this)
    }

    override fun openDeepLink(url: String) {
        marketBinder.openDeepLink(this, url)
    }

    override fun createPresenter() = presenterProvider.get()

    override fun getView() = this

    override fun showLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun showPendingOrder(hasPendingOrder: Boolean) {
        if (hasPendingOrder) {
            // The badge works as a flag and always shows "1", whatever the number of pending
            // orders.
            newBadgeView?.text = "1"
            newBadgeView?.visibility = View.VISIBLE
        } else {
            newBadgeView?.visibility = View.GONE
        }
    }

    override fun showCartTotal(itemCount: Int) {
        // The count is written even when it is 0, but the badge is hidden for any value of 0 or
        // less.
        cartCountView?.text = "$itemCount"
        cartCountView?.visibility = if (itemCount > 0) View.VISIBLE else View.GONE
    }

    override fun showLoggedOut() {
        marketBinder.openLogin(this)
        finish()
    }

    override fun showProfile(name: String?, phoneNumber: String?) {
        val navigationHeaderView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        navigationHeaderView.findViewById<TextView>(R.id.userNameView).text = name
        // A null or blank number clears the field. Otherwise it is formatted with the "KR" region,
        // and if formatNumber returns null the raw string is shown.
        navigationHeaderView.findViewById<TextView>(R.id.userPhoneView).text =
            if (phoneNumber == null || phoneNumber.isBlank()) null else PhoneNumberUtils.formatNumber(
                phoneNumber,
                "KR"
            ) ?: phoneNumber
    }

    override fun showScanButton() {
        findViewById<FloatingActionButton>(R.id.scanBarcodeBtn).visible()
    }

    override fun openLogin(url: String) {
        marketBinder.openLogin(this, url)
        finish()
    }

    private fun hasOrder(): Boolean {
        return orderId > 0
    }

    /**
     * Marks only the tab at index as selected and rebuilds the sub-category strip from that
     * category. For an index outside the tab range, every tab is deselected and the old strip is
     * left as it was.
     */
    fun selectCategory(index: Int) {
        var selectedView: View? = null
        findViewById<LinearLayout>(R.id.categoryTabBar).children.forEachIndexed { i, view ->
            view.isSelected = index == i
            if (view.isSelected) {
                selectedView = view
                showSubCategories(categories[i].subCategories)
            }
        }

        selectedView?.let { v ->
            v.post {
                val offset = selectedView?.left.toIntOrZero()
                val center = (findViewById<HorizontalScrollView>(R.id.categoryScrollView).width - selectedView?.width.toIntOrZero()) / 2
                findViewById<HorizontalScrollView>(R.id.categoryScrollView).smoothScrollTo(offset - center, 0)
            }
        }
        // The pager is moved only when it already has a page at index, so tab clicks made before
        // an adapter is set are safe.
        if (findViewById<ViewPager2>(R.id.categoryViewPager).adapter?.itemCount.toIntOrZero() > index) {
            findViewById<ViewPager2>(R.id.categoryViewPager).currentItem = index
        }
    }

    /**
     * Jumps to the page without animation, and the page callback then calls selectCategory. An
     * unknown id gives -1 and is ignored.
     */
    fun selectCategoryById(categoryId: Long) {
        val selectIndex = categories.indexOfFirst { it.id == categoryId }
        if (selectIndex > -1) {
            findViewById<ViewPager2>(R.id.categoryViewPager).setCurrentItem(selectIndex, false)
        }
    }

    override fun showContacts(bankName: String?, bankAccount: String?) {
        // The bank block is hidden when the account is null or blank, whatever bankName holds.
        if (bankAccount == null || bankAccount.isBlank()) {
            findViewById<LinearLayout>(R.id.bankInfoLayout).gone()
        } else {
            findViewById<LinearLayout>(R.id.bankInfoLayout).visible()
            findViewById<TextView>(R.id.bankInfoView)
                .text = String.format("%s\n%s", bankName, bankAccount)
        }
    }

    /**
     * Clears the strip and hides its scroll view for a null or empty list. Each tab opens
     * CategoryActivity with the current order id and that category's id and name.
     */
    private fun showSubCategories(subCategories: List<CategoryK>?) {
        findViewById<LinearLayout>(R.id.subCategoryTabBar).removeAllViews()
        findViewById<HorizontalScrollView>(R.id.subCategoryScrollView).isVisible = (subCategories ?: emptyList()).isNotEmpty()
        subCategories?.forEach { category ->
            val binding = SubCategoryTabBinding.inflate(
                layoutInflater,
                findViewById<LinearLayout>(R.id.subCategoryTabBar),
                false
            )
            binding.nameView.text = category.name
            binding.root.setOnClickListener {
                startActivity(
                    CategoryActivity::class
                ) {
                    it.putExtra("order_id", orderId)
                    it.putExtra("category_id", category.id)
                    it.putExtra("category_name", category.name)
                }
            }
            findViewById<LinearLayout>(R.id.subCategoryTabBar).addView(binding.root)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(true)
        setTitle(R.string.market_title)

        // Read before setupNavigationDrawer and setCartId, because both depend on it.
        orderId = intent.getLongExtra("order_id", 0)

        exitSnackBar = Snackbar.make(
            findViewById(R.id.drawerLayout),
            R.string.exit_message,
            Snackbar.LENGTH_SHORT
        )

        findViewById<FloatingActionButton>(R.id.scanBarcodeBtn).setOnClickListener {
            val intent = Intent(this, ScanBarcodeActivity::class.java)
            scanLauncher.launch(intent)
        }

        // A swipe between pages calls selectCategory, so the tab bar and sub-category strip follow
        // the pager.
        findViewById<ViewPager2>(R.id.categoryViewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectCategory(position)
            }
        })

        setupNavigationDrawer()

        presenter.setCartId(orderId)

        // A URL in the intent data and a "deep_link" extra are handled separately, so both can be
        // sent to openUrl in one launch.
        if (intent.data != null) {
            presenter.openUrl(intent.data?.toString() ?: "")
        }

        handleDeepLink(intent)
    }

    private fun setupNavigationDrawer() {
        // In order mode no toggle is created, so drawerToggle stays null and the onPostCreate and
        // onConfigurationChanged calls on it are skipped.
        if (hasOrder()) {
            enableHomeUp()
        } else {
            // Clearing the tint list draws the menu icons in their own colours.
            findViewById<NavigationView>(R.id.nav_view).itemIconTintList = null
            drawerToggle = ActionBarDrawerToggle(
                this,
                findViewById(R.id.drawerLayout),
                findViewById(R.id.toolbar),
                R.string.drawer_open,
                R.string.drawer_close
            ).also {
                findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(it)
            }
            // Every selection closes the drawer and returns true, including ids that no branch of
            // the when handles.
            findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.nav_order_history -> {
                        startActivity(
                            HistoryActivity::class
                        )
                    }
                    R.id.nav_history -> {
                        marketBinder.openNews(this)
                    }
                    R.id.nav_logout -> {
                        showConfirmDialog()
                    }
                    R.id.nav_search -> {
                        marketBinder.openSettings(this)
                    }
                }
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                true
            }
            findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<LinearLayout>(R.id.header_profile_layout).setOnClickListener {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                marketBinder.openProfile(this)
            }
        }
    }

    /**
     * Called from both onCreate and onNewIntent. A missing extra becomes an empty string, and a
     * blank link is ignored.
     */
    private fun handleDeepLink(intent: Intent) {
        var deepLink = intent.getStringExtra("deep_link")
        if (deepLink == null) {
            deepLink = ""
        }
        if (!deepLink.isBlank()) {
            presenter.openUrl(deepLink)
        }
    }

    private fun showConfirmDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.logout)
            .setMessage(R.string.logout_confirm)
            .setPositiveButton(R.string.logout) { _, _ ->
                presenter.logout()
            }
            .show()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Synced after restore so the toolbar icon matches whether the drawer is open.
        drawerToggle?.syncState()
    }

    /**
     * Outside order mode, the first back press closes an open drawer. With the drawer closed, the
     * first press shows the exit snackbar and a second press while it is still shown leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (hasOrder()) {
            super.onBackPressed()
            return
        }
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
        } else {
            if (!exitSnackBar.isShown) {
                exitSnackBar.show()
                return
            }
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)

        (menu.findItem(R.id.action_cart).actionView as View).apply {
            // The count badge is captured only here, so showCartTotal has no visible effect until
            // the menu has been created.
            cartCountView = findViewById(R.id.cart_count)
            setOnClickListener {
                startActivity(MyCartActivity::class)
            }
        }

        val searchItem = menu.findItem(R.id.action_search)
        searchItem.setIcon(R.drawable.ic_search)
        // Search is wired only when the search service is available. Queries go to SearchActivity
        // with order_id in the app data.
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager?
        if (searchManager != null) {
            (searchItem.actionView as SearchView).apply {
                setSearchableInfo(searchManager.getSearchableInfo(ComponentName(applicationContext, SearchActivity::class.java)))
                setAppSearchData(Bundle().apply {
                    putLong("order_id", orderId)
                })
            }
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // For example, with categories loaded and no order, every item is shown and the cart is
        // refreshed. With an order, every item is hidden except search. With no categories,
        // everything is hidden, search included.
        val hasCategories = (categoryPagerAdapter?.itemCount ?: 0) > 0
        if (hasCategories && !hasOrder()) {
            (0 until menu.size()).forEach {
                menu.getItem(it).isVisible = true
            }
            presenter.refreshCart()
        } else {
            (0 until menu.size()).forEach {
                menu.getItem(it).isVisible = false
            }
        }
        menu.findItem(R.id.action_search)?.isVisible = hasCategories
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        handleDeepLink(intent)
    }

    override fun onResume() {
        super.onResume()
        // Forces onPrepareOptionsMenu to run again, which refreshes the cart on each resume once
        // categories exist.
        invalidateOptionsMenu()
    }

    override fun onPause() {
        super.onPause()
        // The cart is handed to the presenter to save each time the screen leaves the foreground.
        presenter.saveCart()
    }

    /**
     * Rebuilds the tab bar from scratch. Each click listener captures its own index, which matches
     * the page position in the new adapter.
     */
    override fun showCategories(categories: List<CategoryK>) {
        findViewById<LinearLayout>(R.id.categoryTabBar).removeAllViews()
        this.categories = categories
        categories.forEachIndexed { index, category ->
            CategoryTabBinding.inflate(
                layoutInflater,
                findViewById(R.id.categoryTabBar),
                false
            ).apply {
                iconView.loadImage(category.icon)
                nameView.text = category.name
                root.setOnClickListener { selectCategory(index) }
                findViewById<LinearLayout>(R.id.categoryTabBar).addView(root)
            }
        }

        // A new adapter is made for each load, and invalidateOptionsMenu then checks its item
        // count against hasCategories.
        val adapter = CategoryPagerAdapter(this)
        categoryPagerAdapter = adapter
        adapter.setCategories(orderId, categories)
        findViewById<ViewPager2>(R.id.categoryViewPager).adapter = adapter

        invalidateOptionsMenu()
    }

    override fun showSearchEmpty(query: String?) {
        // Shown as a bottom sheet under a fixed tag in the support fragment manager.
        ProductNotFoundSheet.newInstance(query).show(supportFragmentManager, "PRODUCT_NOT_FOUND_DIALOG")
    }

    override fun hideScanButton() {
        findViewById<FloatingActionButton>(R.id.scanBarcodeBtn).gone()
    }
}
