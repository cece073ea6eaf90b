package login

import com.valmebex.mobile.ui.login.LoginActivity
import dagger.Lazy

/** Members injector of LoginActivity, used by DaggerAppComponent. */
object LoginActivityInjector {
    /**
     * A dagger Lazy builds the presenter on its first get() and returns that instance afterwards.
     */
    @JvmStatic
    fun injectMembers(instance: LoginActivity, presenterProvider: Lazy<LoginPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}
