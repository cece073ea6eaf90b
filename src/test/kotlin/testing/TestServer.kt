package testing

import android.os.Looper
import com.google.gson.JsonParser
import com.valmebex.mobile.ValmebexApp
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubApiServer
import java.time.Duration

/** `@get:Rule val server = TestServer()`: the stand-in API server runs with its data restored for each test. */
class TestServer : ExternalResource() {
    override fun before() {
        StubApiServer.start()
        // start() returns at once after the first test in the JVM, so this reset is what restores
        // the data and sessions changed by the previous test.
        StubApiServer.reset()
    }
}

/** Logs a data-file user in the way LoginPresenter does: the server's token goes into that user's store. */
fun logIn(username: String = "agent", password: String = "agent123") {
    val preferences = (RuntimeEnvironment.getApplication() as ValmebexApp).preferencesUtil
    val request = Request.Builder().url(HttpUrl.get(preferences.apiBaseUrl).resolve("/api/login")!!)
        .post(FormBody.Builder().add("username", username).add("password", password).build()).build()
    val answer = OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
    // The store is switched before the token is written, so the token goes into this user's store.
    preferences.changeUser(username)
    // A failed login answers with a message and no token, so this line throws.
    preferences.authToken = JsonParser().parse(answer).asJsonObject["token"].asString
}

/** Runs the main looper, its clock moving on, until [condition] holds; fails after 10 s. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        // The 10 s limit is real time, not the looper clock.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Gives background threads, such as OkHttp calls, real time to answer before the next
        // round.
        Thread.sleep(10)
    }
}
