package testing

import com.google.gson.JsonParser
import com.valmebex.mobile.ValmebexApp
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import server.StubApiServer

/** `@get:Rule val server = TestServer()`: the stand-in API server runs with its data restored for each test. */
class TestServer : ExternalResource() {
    override fun before() {
        StubApiServer.start()
        StubApiServer.reset()
    }
}

/** Logs a data-file user in the way LoginPresenter does: the server's token goes into that user's store. */
fun logIn(username: String = "agent", password: String = "agent123") {
    val preferences = (RuntimeEnvironment.getApplication() as ValmebexApp).preferencesUtil
    val request = Request.Builder().url(HttpUrl.get(preferences.apiBaseUrl).resolve("/api/login")!!)
        .post(FormBody.Builder().add("username", username).add("password", password).build()).build()
    val answer = OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
    preferences.changeUser(username)
    preferences.authToken = JsonParser().parse(answer).asJsonObject["token"].asString
}
