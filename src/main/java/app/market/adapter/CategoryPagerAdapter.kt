/*
 * Feeds a ViewPager2 with one product list page per category, each page built from a shared order
 * id and that category's id. setCategories replaces both values together and refreshes the whole
 * pager, so the page count and the fragments always come from the same list.
 */
package app.market.adapter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.valmebex.mobile.market.model.CategoryK
import product.list.ProductListFragment

class CategoryPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private var categories = emptyList<CategoryK>()
    private var orderId = 0L

    override fun getItemCount(): Int = categories.size

    override fun createFragment(position: Int): Fragment {
        // A category with a null id is passed on as 0; the orderId is shared by every
        // page.
        return ProductListFragment.newInstance(orderId, categories[position].id ?: 0L)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setCategories(orderId: Long, categories: List<CategoryK>) {
        this.orderId = orderId
        this.categories = categories
        notifyDataSetChanged()
    }
}
