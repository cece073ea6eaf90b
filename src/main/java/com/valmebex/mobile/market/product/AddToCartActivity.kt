/*
 * Lets the user pick options and a quantity for one product, then add it to a cart or go to
 * checkout, acting as the view for ProductDetailPresenter. onCreate builds the layout, wires the
 * buttons and the quantity field to the presenter, then hands it the cart id and the product JSON
 * or id from the intent. The presenter calls back through the show and hide methods to fill in the
 * name, price, option spinners and button state. Quantity moves both ways: typing calls
 * setQuantity, and showQuantity writes back only when the number differs. onPause asks the
 * presenter to save the cart.
 */
package com.valmebex.mobile.market.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import app.cart.displayPrice
import app.cart.unitLabel
import app.cart.setPriceText
import app.cart.updateSelectedVariant
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductOption
import com.valmebex.mobile.market.model.ProductOptionsGroup
import app.cart.addTextChangedListener
import app.cart.hide
import app.cart.show
import databinding.AddToCartBinding
import databinding.OptionGroupBinding
import product.detail.ProductDetailPresenter
import product.detail.ProductDetailView
import javax.inject.Inject
import dagger.Lazy
import app.navigation.startActivity
import com.valmebex.b2b.R
import app.market.ui.BaseMvpActivity

class AddToCartActivity : BaseMvpActivity<ProductDetailView, ProductDetailPresenter>(), ProductDetailView {

    @Inject lateinit var presenterProvider: Lazy<ProductDetailPresenter>
    private lateinit var binding: AddToCartBinding

    override fun setupViews() {
        // This is the only place presenterProvider gets filled, and createPresenter reads it, so
        // injection has to happen before the presenter is built.
        marketInjector.marketPresenterComponent.injectAddToCart(this)
    }

    override fun showLoading() {
        binding.progressBar.show()
    }

    override fun hideLoading() {
        binding.progressBar.hide()
    }

    override fun close() {
        finish()
    }

    override fun showContent() {
        binding.contentView.show()
    }

    override fun showProduct(product: Product) {
        // Runs before the name and prices are read, so the values shown reflect whatever variant
        // this call selects.
        product.updateSelectedVariant()

        binding.productName.text = product.name

        /* Show price */
        if (product.isSale) {
            binding.currentPrice.setPriceText(product.salePrice)
        } else {
            binding.currentPrice.setPriceText(product.displayPrice)
        }

        binding.unitLabel.text = product.unitLabel
    }

    override fun showError(messageRes: Int) {
        this.showToast(messageRes)
    }

    override fun showQuantity(quantity: Int) {
        val quantityString = binding.quantityInput.text.toString()
        val value = quantityString.toIntOrNull()
        // Comparing parsed values keeps the field from being reset while the user types. For
        // example, "05" parses to 5, so showQuantity(5) leaves it alone, while an empty or
        // non-numeric field parses to null and is overwritten.
        if (value == null || value != quantity) {
            binding.quantityInput.setText(quantity.toString())
        }
    }

    private fun addOptionGroup(group: ProductOptionsGroup) {
        val binder = OptionGroupBinding.inflate(LayoutInflater.from(binding.optionsContainer.context), binding.optionsContainer, false)

        binder.title.text = group.name
        val items = (group.options ?: emptyList()).toList()

        // indexOf gives -1 when group.value is not among the options, and the max clamps that to 0
        // so the first option is preselected.
        var selectedIndex = Math.max(0, items.indexOf(group.value))

        val adapter = ArrayAdapter(binder.root.context, android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        binder.spinner.adapter = adapter
        binder.spinner.setSelection(selectedIndex)
        binder.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // setSelection can report the starting position here; because selectedIndex
                // already holds it, only a real change reaches the presenter.
                if (selectedIndex != position) {
                    /* пользователь поменял значение */
                    selectedIndex = position
                    // The position comes from this adapter's own items, so the item is present.
                    val option = adapter.getItem(position)!!

                    presenter.selectOption(group, option)
                }
            }
        }

        binding.optionsContainer.addView(binder.root)
    }

    override fun showOptionsGroups(groups: List<ProductOptionsGroup>) {
        // Clears earlier spinners so that repeated calls replace the groups instead of stacking
        // duplicates.
        binding.optionsContainer.removeAllViews()

        for (group in groups) {
            addOptionGroup(group)
        }
    }

    override fun showOutOfStock() {
        binding.buttonAddToCart.hide()
        binding.buttonBuyNow.hide()
    }

    override fun showOptionUnavailable() {
        binding.optionUnavailable.show()
    }

    override fun showAvailable() {
        binding.buttonAddToCart.show()
        binding.buttonBuyNow.show()
    }

    override fun hideOptionUnavailable() {
        binding.optionUnavailable.hide()
    }

    override fun openCart() {
        // Passes the presenter's cartId as "order_id" so the cart screen opens that cart.
        startActivity(MyCartActivity::class) { it.putExtra("order_id", presenter.cartId) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AddToCartBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar.toolbar)
        enableHomeUp()
        title = getString(R.string.add_to_cart)

        binding.buttonDecrement.setOnClickListener {
            // Empty or non-numeric text counts as 0, and there is no lower bound, so "0" becomes
            // "-1". The new text then goes through the text listener below to the presenter.
            val count = findViewById<EditText>(R.id.quantityInput).text.toString().toIntOrNull() ?: 0
            findViewById<EditText>(R.id.quantityInput).setText("${count - 1}")
        }

        binding.buttonIncrement.setOnClickListener {
            val count = findViewById<EditText>(R.id.quantityInput).text.toString().toIntOrNull() ?: 0
            findViewById<EditText>(R.id.quantityInput).setText("${count + 1}")
        }

        binding.buttonAddToCart.setOnClickListener {
            presenter.addToCart()
        }

        binding.buttonBuyNow.setOnClickListener {
            presenter.checkout()
        }

        binding.quantityInput.addTextChangedListener {
            // Any text that is not a whole number is reported to the presenter as quantity 0.
            presenter.setQuantity(it?.toIntOrNull() ?: 0)
        }

        // A missing JSON extra becomes an empty string, and missing ids become 0. The presenter
        // receives both the JSON and the id.
        val json = intent.getStringExtra("product_json") ?: ""
        presenter.cartId = intent.getLongExtra("order_id", 0)
        presenter.loadProduct(json, intent.getLongExtra("product_id", 0))
    }

    override fun onPause() {
        super.onPause()

        // Saves the cart whenever the screen leaves the foreground.
        presenter.saveCart()
    }

    override fun getView(): ProductDetailView {
        return this
    }

    override fun createPresenter(): ProductDetailPresenter {
        return presenterProvider.get()
    }
}
