/*
 * Turns an incoming link into navigation. The link is reduced to a path and matched, in order,
 * against fixed routes plus routes from MarketBinder, so on a conflicting pattern the built-in
 * route wins. The first match either opens its activity with the link as data or, when already
 * inside MarketActivity, selects a category there. Unmatched tel: links open the dialer.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.di.MarketBinder
import com.valmebex.mobile.market.activity.MarketActivity
import com.valmebex.mobile.market.model.UrlRoute
import com.valmebex.mobile.ui.applock.AppLockPreferencesActivity
import com.valmebex.mobile.ui.news.NewsDetailsActivity
import com.valmebex.mobile.ui.news.NewsListActivity
import java.net.URISyntaxException

object DeepLinkRouter {

    private fun normalizeUrl(url: String): String {
        val baseUrl = "https://b2b.market.example/"
        // Hash-style web links become plain paths by dropping the '#/' that follows the base
        // address.
        return url.replace("$baseUrl#/", baseUrl)
    }

    private fun dialPhone(context: Context, phone: String) {
        val uri = if (!phone.startsWith("tel:")) "tel:$phone" else phone
        startActivitySafely(context, Intent(Intent.ACTION_DIAL, Uri.parse(uri)))
    }

    private fun startActivitySafely(context: Context, intent: Intent) {
        try {
            // The new-task flag lets this start from a non-activity context; any failure, such as
            // having no dialer app, is swallowed.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (ignore: Exception) {
        }
    }

    fun route(context: Context, marketBinder: MarketBinder, url: String?) {
        if ((url ?: "").isBlank()) return

        val routes = mutableListOf(
            UrlRoute(Regex("/"), MarketActivity::class),
            UrlRoute(Regex("/main"), MarketActivity::class),
            UrlRoute(Regex("/home"), MarketActivity::class),
            UrlRoute(Regex("/news(?:/|\\?.*)?"), NewsListActivity::class),
            UrlRoute(Regex("/news/(\\d+)(?:/|\\?.*)?"), NewsDetailsActivity::class),
            UrlRoute(Regex("/settings/app-lock"), AppLockPreferencesActivity::class)
        )
        routes.addAll(marketBinder.getUrlRoutes())

        val normalized = normalizeUrl((url ?: "").trim())
        // Text that is not under the base address is kept as it is, so 'tel:123' becomes
        // '/tel:123', matches nothing and falls through to the dialer branch.
        val path = "/" + normalized.replace("https://b2b.market.example/", "").removePrefix("/")

        // Patterns must match the whole path: '/news/12' fails the list pattern and opens news
        // details, while '/news?page=2' opens the list.
        val matchedRoute = routes.firstOrNull { it.matcher.matches(path) }
        if (matchedRoute != null) {
            // Built-in patterns only match fixed paths, so a 'categories/<id>' link reaches this
            // branch through a binder route; an id that is not numeric is ignored.
            if (matchedRoute.activityClass == MarketActivity::class && context is MarketActivity) {
                try {
                    val uri = Uri.parse(normalizeUrl(url ?: ""))
                    val segments = uri.pathSegments
                    if (segments.size >= 2 && segments[0] == "categories") {
                        val id = segments[1].toLongOrNull()
                        if (id != null) {
                            context.selectCategoryById(id)
                        }
                    }
                } catch (ignore: URISyntaxException) {
                }
            } else {
                val intent = Intent(context, matchedRoute.activityClass.java)
                try {
                    intent.data = Uri.parse(normalizeUrl(url ?: ""))
                } catch (ignore: URISyntaxException) {
                }
                context.startActivity(intent)
            }
        } else if ((url ?: "").startsWith("tel:")) {
            dialPhone(context, url ?: "")
        }
    }
}
