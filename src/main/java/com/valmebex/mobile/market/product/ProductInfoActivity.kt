/*
 * Shows one product's details in a list, lets the user choose options and open images, and leads
 * to AddToCartActivity or the cart; it is the view for VariantSelectPresenter. onCreate reads the
 * read-only flag and order id, connects the adapter callbacks to the presenter and the photo
 * viewer, and takes the product id from a deep link or an extra before asking the presenter to
 * load it. The presenter answers through showProduct, the buy and availability methods, and
 * showCartCount. readOnly and orderId decide whether the cart and share menu items appear. The
 * badge view exists only once the menu has been created, so showCartCount does nothing before
 * that.
 */
package com.valmebex.mobile.market.product

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cart.hide
import app.cart.show
import com.valmebex.mobile.market.activity.PhotoViewerActivity
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductOption
import com.valmebex.mobile.market.model.ProductOptionsGroup
import com.google.gson.Gson
import product.detail.VariantSelectPresenter
import product.detail.VariantSelectView
import javax.inject.Inject
import dagger.Lazy
import app.navigation.startActivity
import com.valmebex.b2b.R
import app.market.ui.BaseMvpActivity
import app.product.view.ProductDetailAdapter

class ProductInfoActivity : BaseMvpActivity<VariantSelectView, VariantSelectPresenter>(), VariantSelectView {

    @Inject lateinit var presenterProvider: Lazy<VariantSelectPresenter>
    @Inject lateinit var gson: Gson

    private val adapter = ProductDetailAdapter()
    private var cartCountView: TextView? = null

    private var readOnly = false
    private var orderId = 0L

    override fun setupViews() {
        marketInjector.marketPresenterComponent.injectProductInfo(this)
    }

    override fun createPresenter(): VariantSelectPresenter {
        return presenterProvider.get()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // a throwaway WebView is created and destroyed before the activity is set up
        WebView(this).destroy()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_info)
        setSupportActionBar(findViewById(R.id.toolbar))
        enableHomeUp()

        supportActionBar?.setDisplayShowTitleEnabled(true)
        setTitle(R.string.product_info)

        readOnly = intent.getBooleanExtra("read_only", false)
        orderId = intent.getLongExtra("order_id", 0)

        // The adapter gets readOnly and its handler before it is attached to the list.
        adapter.readOnly = readOnly
        adapter.handler = object: ProductDetailAdapter.ItemHandler {
            override fun onOptionSelected(productOptionsGroup: ProductOptionsGroup, selectedOption: ProductOption) {
                presenter.selectOption(productOptionsGroup, selectedOption)
            }

            override fun onImageClick(images: List<String>, selectedIndex: Int) {
                val intent = Intent(this@ProductInfoActivity, PhotoViewerActivity::class.java)
                intent.putStringArrayListExtra("images", ArrayList(images))
                intent.putExtra("selected_index", selectedIndex)
                startActivity(intent)
            }
        }

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        /* Deep Link */
        val data = intent.data

        // "/products/42" yields 42, and "/share/products?id=7" yields 7. A non-numeric id or any
        // other path gives null, so the "product_id" extra is used instead.
        val deepLinkProductId = when {
            data != null && data.pathSegments.size >= 2 && data.pathSegments[0] == "products" -> {
                data.pathSegments[1].toLongOrNull()
            }
            data != null && data.pathSegments.size >= 2 && data.pathSegments[0] == "share" && data.pathSegments[1] == "products" -> {
                data.getQueryParameter("id")?.toLongOrNull()
            }
            else -> null
        }

        val productId = deepLinkProductId ?: intent.getLongExtra("product_id", 0)

        // The fixed price is passed only when the extra exists, otherwise null, so the presenter
        // can tell a missing price from a price of 0.
        presenter.loadProduct(orderId, productId, readOnly, intent.getStringExtra("selected_variant"),
                if (intent.hasExtra("fixed_price"))
                    intent.getIntExtra("fixed_price", 0)
                else null
        )
    }

    override fun onResume() {
        super.onResume()

        // Re-runs onPrepareOptionsMenu so that menu visibility and the cart count are refreshed
        // each time the screen returns.
        invalidateOptionsMenu()
    }

    override fun showCartCount(count: Int) {
        cartCountView?.let { tv ->
            if (count > 0) {
                tv.text = "$count"
                tv.show()
            } else {
                tv.hide()
            }
        }
    }

    override fun showBuyButton() {
        findViewById<Button>(R.id.buttonBuy).show()
    }

    override fun hideBuyButton() {
        findViewById<Button>(R.id.buttonBuy).hide()
    }

    override fun showOptionUnavailable() {
        findViewById<TextView>(R.id.optionUnavailable).show()
    }

    override fun hideOptionUnavailable() {
        findViewById<TextView>(R.id.optionUnavailable).hide()
    }

    override fun showProduct(product: Product) {
        adapter.setProduct(product)
        // The menu is prepared again after the product arrives.
        invalidateOptionsMenu()

        findViewById<Button>(R.id.buttonBuy).setOnClickListener {
            startActivity(AddToCartActivity::class) {
                // The product is serialized with Gson under "product_json", the key
                // AddToCartActivity reads, together with the same order id.
                it.putExtra("product_json", gson.toJson(product))
                it.putExtra("order_id", orderId)
            }
        }
    }

    override fun getView(): VariantSelectView {
        return this
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.menu_product_info, menu)

        // Cart Menu Item
        val cartMenuItem = menu.findItem(R.id.menu_item_cart)
        val actionView = cartMenuItem.actionView
        // Holds a reference to the badge so showCartCount can update it later.
        cartCountView = actionView.findViewById(R.id.cart_count)

        actionView.setOnClickListener {
            openCart()
        }

        // Share item
        menu.findItem(R.id.menu_item_share)?.setOnMenuItemClickListener {
            marketBinder.share(this)
            true
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        /* Cart button */
        val cartButton = menu.findItem(R.id.menu_item_cart)

        // The cart item shows only when the screen is editable and not tied to an order. For
        // example, read_only false with order_id 0 shows it, while order_id 15 hides it.
        val cartVisible = !readOnly && orderId <= 0
        cartButton.setVisible(cartVisible)

        /* Share button */
        val shareButton = menu.findItem(R.id.menu_item_share)

        // Share follows the same rule as the cart and also needs marketBinder.canShare() to be
        // true.
        val shareVisible = !readOnly && orderId <= 0 && marketBinder.canShare()
        shareButton.setVisible(shareVisible)

        // The presenter is asked for the initial value whenever the cart item is shown, which
        // happens on every menu preparation.
        if (cartVisible) {
            presenter.showInitialCartCount()
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onPause() {
        super.onPause()

        // Saves the cart whenever the screen leaves the foreground.
        presenter.saveCart()
    }

    fun openCart() {
        // With an order id, this screen closes; with an id of 0 or less, MyCartActivity opens
        // without any order extra.
        if (orderId > 0) {
            // Пользователь просматривает существующий заказ
            finish()
        } else {
            startActivity(Intent(this@ProductInfoActivity, MyCartActivity::class.java))
        }
    }

}
