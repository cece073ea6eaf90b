/*
 * Builds the launcher activity that the package manager resolves, then runs the main looper once
 * so any pending work can start another screen. It follows at most one such start. It then prints
 * that screen's class, title and visible texts, and those of a dialog if one is showing.
 */
package run

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubApiServer

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`): the stand-in API server comes up on
 * 127.0.0.1, Robolectric as the host creates ValmebexApp and starts the launcher activity as a device
 * would, and the screen reached is printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        StubApiServer.start()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className)
                .asSubclass(Activity::class.java), launcher).setup().get()
        // idle runs only the tasks already due; it does not move the looper clock forward.
        shadowOf(Looper.getMainLooper()).idle()
        // Only one hop is followed; a screen started by the second activity is not built.
        shadowOf(activity).nextStartedActivity?.let {
            activity = Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it).setup().get()
        }
        println("API server: ${StubApiServer.url}")
        println("Screen: ${activity.javaClass.name} \"${activity.title}\"")
        texts(activity.window.decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("Dialog:")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
    }

    /**
     * Walks the view tree depth-first. A hidden view is skipped along with its children, and only
     * the non-blank texts of TextViews, EditTexts included, are kept.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
