/*
 * Shows the market history screen: a toolbar with a back arrow, a line with the current balance,
 * and two swipeable tabs holding order and deposit history pages. onCreate sets the layout and
 * toolbar, writes the balance text, then builds the pager. Tab labels are chosen only by position,
 * so the page list order and the label rule must stay in step.
 */
package com.valmebex.mobile.market.history

import app.market.adapter.FragmentListAdapter
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import app.cart.formatPrice
import com.google.android.material.tabs.TabLayoutMediator
import history.HistoryFragment
import app.base.BasePresenter
import app.base.BaseView
import com.valmebex.b2b.R
import app.market.ui.BaseMvpActivity

class HistoryActivity : BaseMvpActivity<BaseView, BasePresenter<BaseView>>(), BaseView {

    override fun getView(): BaseView = this

    override fun createPresenter(): BasePresenter<BaseView> {
        return BasePresenter()
    }

    override fun setupViews() {
        // Hands this activity to the injector's marketPresenterComponent.
        marketInjector.marketPresenterComponent.injectHistory(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        findViewById<FrameLayout>(R.id.toolbar_container).findViewById<Toolbar>(R.id.toolbar).also { toolbar ->
            setSupportActionBar(toolbar)
            enableHomeUp()
            setTitle(R.string.history)
        }

        // The balance is turned into a BigDecimal before formatting.
        val balance = marketBinder.getBalance().toBigDecimal().formatPrice()
        // For example, a label of "Balance" becomes "BALANCE: " followed by the formatted amount.
        val balanceString = getString(R.string.balance).uppercase() + ": $balance"
        findViewById<TextView>(R.id.balance_text).text = balanceString

        setupTabs()
    }

    private fun setupTabs() {
        // Index 0 must be the order page, because the tab label rule names position 0 "orders".
        val pages = listOf(
            HistoryFragment.newInstance(HistoryTab.ORDER),
            HistoryFragment.newInstance(HistoryTab.DEPOSIT)
        )
        findViewById<ViewPager2>(R.id.view_pager).adapter = FragmentListAdapter(this, pages)
        // Position 0 gets the orders label; every other position is labelled deposits.
        TabLayoutMediator(findViewById(R.id.tab_layout), findViewById(R.id.view_pager)) { tab, position ->
            tab.text = if (position == 0) getString(R.string.orders) else getString(R.string.deposits)
        }.attach()
    }
}
