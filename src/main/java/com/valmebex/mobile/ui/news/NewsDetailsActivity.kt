/*
 * Shows one news article as HTML in a WebView. The article id comes from a "news/{id}" link or an
 * "id" extra. The WebView is set up before the presenter is asked to load that id. The presenter
 * then drives the loading indicator, the WebView, the error view and showContent. The error view
 * also serves as the retry button and reloads the same id.
 */
package com.valmebex.mobile.ui.news

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import ui.base.BaseActivity
import com.valmebex.b2b.R
import dagger.Lazy
import javax.inject.Inject
import news.NewsDetailsPresenter
import news.NewsDetailsView
import app.cart.getLongExtra

class NewsDetailsActivity : BaseActivity<NewsDetailsView, NewsDetailsPresenter>(), NewsDetailsView {

  @Inject
  lateinit var presenterProvider: Lazy<NewsDetailsPresenter>

  override fun getView(): NewsDetailsView = this

  override fun injectDependencies() {
    app.presenterComponent.injectNewsDetails(this)
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_news_details)

    setSupportActionBar(findViewById(R.id.toolbar))
    enableHomeButton()
    title = getString(R.string.news)

    // the id comes from a "news/{id}" link path, otherwise from the "id" extra
    var id: Long? = null
    // For a link path of news/42, the segments are [news, 42] and id becomes 42. A non-numeric
    // second segment yields null, so the extra is used instead.
    if (intent.data?.run { pathSegments.size >= 2 && pathSegments[0] == "news" } == true)
      id = intent.data?.pathSegments?.get(1)?.toLongOrNull()
    if (id == null)
      id = intent.getLongExtra("id")

    findViewById<WebView>(R.id.webView).apply {
      // Initial scale is a percentage, so a density of 2.75 gives 275, truncated by toInt.
      setInitialScale((this@NewsDetailsActivity.resources.displayMetrics.density * 100).toInt())

      with (settings) {
        // Resources the page references are fetched from the network instead of the cache.
        cacheMode = WebSettings.LOAD_NO_CACHE
        builtInZoomControls = true
        // Pinch zoom stays enabled, but the on-screen zoom buttons are not drawn.
        displayZoomControls = false
        javaScriptEnabled = true
      }
    }

    // The id captured here is the one onCreate loaded, so a retry reloads the same article.
    findViewById<TextView>(R.id.errorView).setOnClickListener { onRetryClick(id!!, it) }

    presenter.loadNews(id!!)
  }

  private fun onRetryClick(newsId: Long, v: View) {
    presenter.loadNews(newsId)
  }

  override fun showUnknownError() {
    findViewById<TextView>(R.id.errorView).visibility = View.VISIBLE
    findViewById<TextView>(R.id.errorView).setText(R.string.unknown_error_occurred_try_later)
  }

  override fun createPresenter(): NewsDetailsPresenter = presenterProvider.get()

  /**
   * The toolbar's home arrow behaves like Back. Other items go to the default handling.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return if (item.itemId == android.R.id.home) {
      onBackPressed()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  override fun showWebView() {
    findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
  }

  override fun hideWebView() {
    findViewById<WebView>(R.id.webView).visibility = View.GONE
  }

  /**
   * This hides only the progress bar. The presenter shows or hides the WebView and the error view
   * through separate calls.
   */
  override fun hideLoading() {
    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
  }

  override fun hideErrorView() {
    findViewById<TextView>(R.id.errorView).visibility = View.GONE
  }

  /**
   * Relative links and resources in the HTML resolve against the fixed base URL. The content is
   * declared as UTF-8 HTML, with no history URL.
   */
  override fun showContent(content: String) {
    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
      "https://portal.example/",
      content,
      "text/html",
      "UTF-8",
      null
    )
  }

  override fun showLoading() {
    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
  }

  override fun showNoInternetError() {
    findViewById<TextView>(R.id.errorView).visibility = View.VISIBLE
    findViewById<TextView>(R.id.errorView).setText(R.string.no_internet)
  }

}
