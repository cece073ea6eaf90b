/*
 * Gives SearchActivity a Lazy of SearchPresenter, which delays creating the presenter until its
 * first get.
 */
package search

import com.valmebex.mobile.market.search.SearchActivity
import dagger.Lazy
import searching.SearchPresenter

/** Members injector of SearchActivity, used by DaggerAppComponent. */
object SearchActivityInjector {
    @JvmStatic
    fun injectMembers(instance: SearchActivity, presenterProvider: Lazy<SearchPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}
