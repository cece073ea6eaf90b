package history

import javax.inject.Provider

/** Members injector of HistoryFragment, used by DaggerAppComponent. */
object HistoryFragmentInjector {
    /**
     * Takes a Provider, so each get() asks the binding again instead of caching.
     */
    @JvmStatic
    fun injectMembers(instance: HistoryFragment, presenterProvider: Provider<HistoryPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}
