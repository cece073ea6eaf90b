package testing

import com.valmebex.mobile.ValmebexApp

import com.google.firebase.FirebaseApp

/**
 * Robolectric picks this class for the app. On a device, the merged FirebaseInitProvider has
 * initialised Firebase from the google-services resources before Application.onCreate; Robolectric
 * creates no content providers, so this does the same call first.
 */
class TestValmebexApp : ValmebexApp() {
    override fun onCreate() {
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
