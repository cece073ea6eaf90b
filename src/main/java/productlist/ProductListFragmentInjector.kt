/*
 * Gives the fragment a Lazy of ProductListPresenter, which creates the presenter at the fragment's
 * first get.
 */
package productlist

import dagger.Lazy
import product.list.ProductListFragment
import product.list.ProductListPresenter

/** Members injector of ProductListFragment, used by DaggerAppComponent. */
object ProductListFragmentInjector {
    @JvmStatic
    fun injectMembers(instance: ProductListFragment, presenterProvider: Lazy<ProductListPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}
