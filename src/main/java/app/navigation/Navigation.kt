/*
 * Extension helpers that build an explicit Intent for an Activity class, let the caller adjust it
 * (for example, add extras) and then start it, either plainly or for a result.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

fun Fragment.startActivity(activityClass: KClass<out Activity>, configure: ((Intent) -> Unit)?) {
    // If the fragment has no host activity, nothing is started.
    if (activity != null) {
        val intent = Intent(activity, activityClass.java)
        configure?.invoke(intent)
        startActivity(intent)
    }
}

fun Fragment.startActivityForResult(activityClass: KClass<out Activity>, requestCode: Int, configure: ((Intent) -> Unit)?) {
    val intent = Intent(activity, activityClass.java)
    configure?.invoke(intent)
    startActivityForResult(intent, requestCode)
}

/**
 * configure defaults to null here, so callers may pass only the class.
 */
fun Context.startActivity(activityClass: KClass<out Activity>, configure: ((Intent) -> Unit)? = null) {
    val intent = Intent(this, activityClass.java)
    configure?.invoke(intent)
    startActivity(intent)
}
