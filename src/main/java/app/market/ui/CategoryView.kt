package app.market.ui

import com.valmebex.mobile.market.model.CategoryK
import app.base.BaseView

/**
 * Screen fed by CategoryPresenter with categories and cart totals.
 */
interface CategoryView : BaseView {
    fun showSubCategories(subCategories: List<CategoryK>)

    fun showCartTotal(itemCount: Int)

    fun showTitle(title: String?)
}
