/*
 * Takes any BaseActivity, whatever its two type arguments, so one injector serves every subclass.
 */
package base

import app.core.UserPreferences
import ui.base.BaseActivity

/** Fills BaseActivity's preferences for DaggerAppComponent. */
object BaseActivityMembersInjector {
    @JvmStatic
    fun injectMembers(instance: BaseActivity<*, *>, preferencesUtil: UserPreferences) {
        instance.preferencesUtil = preferencesUtil
    }
}
