package splash

import com.valmebex.mobile.ui.splash.SplashActivity
import dagger.Lazy

/** Members injector of SplashActivity, used by DaggerAppComponent. */
object SplashActivityInjector {
    @JvmStatic
    fun injectMembers(instance: SplashActivity, presenterProvider: Lazy<SplashPresenter>) {
        // Only the Lazy is set; the presenter is made on its first get().
        instance.presenterProvider = presenterProvider
    }
}
