/*
 * Each of the three objects assigns a dagger Lazy presenter handle to its screen's
 * presenterProvider field. Because it is a Lazy, the presenter is created on the first get()
 * rather than at injection, and later get() calls return that same instance.
 */
package applock

import app.lock.ui.AppLockPresenter
import app.lock.ui.PasscodeSetupPresenter
import app.lock.ui.UnlockPresenter
import com.valmebex.mobile.ui.applock.AppLockPreferencesActivity
import com.valmebex.mobile.ui.applock.PinLockManageActivity
import com.valmebex.mobile.ui.applock.PinUnlockActivity
import dagger.Lazy

/** Members injectors of the lock screens, used by DaggerAppComponent. */
object AppLockPreferencesActivityInjector {
    @JvmStatic
    fun injectMembers(instance: AppLockPreferencesActivity, presenterProvider: Lazy<AppLockPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}

object PinLockManageActivityInjector {
    @JvmStatic
    fun injectMembers(instance: PinLockManageActivity, presenterProvider: Lazy<PasscodeSetupPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}

object PinUnlockActivityInjector {
    @JvmStatic
    fun injectMembers(instance: PinUnlockActivity, presenterProvider: Lazy<UnlockPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}
