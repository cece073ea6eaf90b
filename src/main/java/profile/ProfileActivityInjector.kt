package profile

import com.valmebex.mobile.ui.profile.ProfileActivity
import dagger.Lazy

/** Members injector of ProfileActivity, used by DaggerAppComponent. */
object ProfileActivityInjector {
    @JvmStatic
    fun injectMembers(instance: ProfileActivity, presenterProvider: Lazy<ProfilePresenter>) {
        // Only the Lazy is set; the presenter is made on its first get().
        instance.presenterProvider = presenterProvider
    }
}
