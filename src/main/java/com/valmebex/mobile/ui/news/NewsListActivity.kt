/*
 * Shows a paged list of news in a RecyclerView. The adapter binds each row from a News item, and
 * tapping a row opens the details screen with the item's id in the "id" extra. When the adapter
 * signals, the presenter's loadNextPage is called. The presenter reports results through showNews
 * and the loading and error methods. The error view doubles as a retry button.
 */
package com.valmebex.mobile.ui.news

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.base.BaseActivity
import com.valmebex.b2b.R
import com.valmebex.mobile.model.News
import dagger.Lazy
import javax.inject.Inject
import news.NewsListPresenter
import news.NewsListView
import recycler.ItemAdapter
import app.cart.DateFormatter
import app.cart.hide
import app.cart.setVisibleIf
import app.cart.show

class NewsListActivity : BaseActivity<NewsListView, NewsListPresenter>(), NewsListView {

  @Inject
  lateinit var presenterProvider: Lazy<NewsListPresenter>

  /**
   * One adapter per activity. Its binder and load-more callback are set in onCreate before the
   * first loadNews call.
   */
  private val adapter: ItemAdapter<News> = ItemAdapter(R.layout.item_news)

  override fun getView(): NewsListView = this

  override fun injectDependencies() {
    app.presenterComponent.injectNewsList(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_news_list)

    setSupportActionBar(findViewById(R.id.toolbar))
    enableHomeButton()
    title = getString(R.string.news)

    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    // ItemAdapter invokes this callback, and the presenter then fetches the next page.
    adapter.setOnLoadMore { presenter.loadNextPage() }
    adapter.setItemBinder { news, itemView ->
      itemView.findViewById<TextView>(R.id.title_text_view).text = news.title
      itemView.findViewById<TextView>(R.id.text_text_view).text = news.description
      itemView.findViewById<TextView>(R.id.date_text_view).text = DateFormatter.formatDate(news.pubDate)
      // The count is turned into a string because the text property takes a CharSequence.
      itemView.findViewById<TextView>(R.id.views_count_text_view).text = news.viewsCount.toString()

      itemView.setOnClickListener {
        // NewsDetailsActivity reads this "id" extra when its intent carries no news link.
        startActivity(Intent(this, NewsDetailsActivity::class.java).apply {
          putExtra("id", news.id)
        })
      }
    }

    findViewById<TextView>(R.id.errorView).setOnClickListener { onRetryClick(it) }

    presenter.loadNews()
  }

  private fun onRetryClick(v: View) {
    // The spinner appears on the tap itself, before the presenter's retry work.
    showLoading()
    presenter.retry()
  }

  override fun showUnknownError() {
    findViewById<TextView>(R.id.errorView).show()
    findViewById<TextView>(R.id.errorView).setText(R.string.unknown_error_occurred_try_later)
  }

  override fun createPresenter(): NewsListPresenter = presenterProvider.get()

  override fun showNews(data: List<News>) {
    // Hiding the error view first means a successful retry leaves the error view and the list from
    // being shown together.
    showList()

    // The whole list received from the presenter is handed to the adapter.
    adapter.setItems(data)

    // The empty view's visibility follows data.isEmpty(), so an empty page shows it over the list.
    findViewById<TextView>(R.id.emptyView).setVisibleIf(data.isEmpty())
  }

  private fun showList() {
    hideErrorView()
    findViewById<RecyclerView>(R.id.recyclerView).show()
  }

  override fun hideErrorView() {
    findViewById<TextView>(R.id.errorView).hide()
  }

  override fun hideLoading() {
    findViewById<ProgressBar>(R.id.progressView).hide()
  }

  override fun showLoading() {
    findViewById<ProgressBar>(R.id.progressView).show()
  }

  override fun showNoInternetError() {
    findViewById<TextView>(R.id.errorView).show()
    findViewById<TextView>(R.id.errorView).setText(R.string.no_internet)
  }

}
