/*
 * Sets the presenter providers of the two news activities and builds their presenters. Each
 * activity receives a dagger Lazy, which creates the presenter at its first get and not at
 * injection. The factories call the presenter constructors directly, with no module. They call get
 * on their dependency providers each time the returned Provider is asked.
 */
package news

import android.content.Context
import api.ApiService
import com.valmebex.mobile.ui.news.NewsDetailsActivity
import com.valmebex.mobile.ui.news.NewsListActivity
import dagger.Lazy
import javax.inject.Provider

/** Members injectors and presenter factories of the news screens, used by DaggerAppComponent. */
object NewsListActivityInjector {
    @JvmStatic
    fun injectMembers(instance: NewsListActivity, presenterProvider: Lazy<NewsListPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}

object NewsDetailsActivityInjector {
    @JvmStatic
    fun injectMembers(instance: NewsDetailsActivity, presenterProvider: Lazy<NewsDetailsPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}

object NewsListPresenterFactory {
    @JvmStatic
    fun create(api: Provider<ApiService>) = Provider { NewsListPresenter(api.get()) }
}

object NewsDetailsPresenterFactory {
    @JvmStatic
    fun create(context: Provider<Context>, api: Provider<ApiService>) =
        Provider { NewsDetailsPresenter(context.get(), api.get()) }
}
