package settings

import com.valmebex.mobile.ui.settings.SettingsActivity
import dagger.Lazy

/** Members injector of SettingsActivity, used by DaggerAppComponent. */
object SettingsActivityInjector {
    @JvmStatic
    fun injectMembers(instance: SettingsActivity, presenterProvider: Lazy<SettingsPresenter>) {
        // Only the Lazy is stored; the presenter is made on its first get().
        instance.presenterProvider = presenterProvider
    }
}
