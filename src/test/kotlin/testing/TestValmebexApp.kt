package testing

import com.google.firebase.FirebaseApp
import com.squareup.picasso.Picasso
import com.valmebex.mobile.ValmebexApp

/**
 * Robolectric creates this app (robolectric.properties). On a device, the merged FirebaseInitProvider
 * has initialised Firebase from the google-services resources before Application.onCreate, once per
 * process; Robolectric creates no content providers and a new app per test in one process, so the
 * per-process singletons are reset and Firebase initialised first.
 */
class TestValmebexApp : ValmebexApp() {
    override fun onCreate() {
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this)
        // Picasso's singleton lives in a static field that outlasts each test's app. Clearing it
        // makes Picasso build a new one for this app.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
