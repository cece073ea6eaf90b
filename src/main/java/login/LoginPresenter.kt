/*
 * Takes a username and password from the screen, sends them to the login endpoint and turns the
 * answer into a new screen, an alert or a message. setUsername and setPassword must run before
 * login, which rejects blank fields without sending a request. A success needs a non-blank token.
 * Otherwise, and on an HTTP error, the server's own message is shown when one can be read.
 */
package login

import api.ApiService
import app.base.BasePresenter
import app.core.UserPreferences
import com.google.gson.Gson
import com.valmebex.b2b.R
import com.valmebex.mobile.model.LoginResult
import retrofit2.HttpException
import java.io.IOException

/**
 * Keeps the typed credentials; a successful login switches the secure store to the user before
 * the token is written into it.
 */
class LoginPresenter(
    private val gson: Gson,
    private val api: ApiService,
    private val preferencesUtil: UserPreferences
) : BasePresenter<LoginView>() {

    private var username = ""
    private var password = ""

    fun setUsername(username: String?) {
        // A null from the view becomes an empty string, so login's blank check also catches it.
        this.username = username.orEmpty()
    }

    fun setPassword(password: String?) {
        this.password = password.orEmpty()
    }

    fun login() {
        if (username.isBlank() || password.isBlank()) {
            view?.showMessage(R.string.enter_username_and_password)
            return
        }
        // The name is captured here, so onLoggedIn stores the name that was sent even if
        // setUsername runs while the request is in flight.
        val login = username
        addDisposable(applySchedulers(api.login(login, password))
            .doOnSubscribe { view?.showLoading() }
            .doFinally { view?.hideLoading() }
            .subscribe({ result -> onLoggedIn(login, result) }, ::onError))
    }

    private fun onLoggedIn(login: String, result: LoginResult) {
        if (result.token.isNullOrBlank()) {
            showServerMessage(result.message)
            return
        }
        preferencesUtil.changeUser(login)
        preferencesUtil.authToken = result.token
        view?.startMainActivity()
    }

    private fun onError(e: Throwable) {
        when (e) {
            is IOException -> view?.showNoInternet()
            is HttpException -> showServerMessage(errorMessage(e))
            else -> view?.showMessage(R.string.server_error)
        }
    }

    /** The error answer carries the server's message in a LoginResult body. */
    private fun errorMessage(e: HttpException): String? = try {
        // A body Gson cannot parse throws a RuntimeException and yields null here, so
        // showServerMessage falls back to the generic server error.
        gson.fromJson(e.response()?.errorBody()?.string(), LoginResult::class.java)?.message
    } catch (ex: RuntimeException) {
        null
    }

    private fun showServerMessage(message: String?) {
        if (message.isNullOrBlank()) view?.showMessage(R.string.server_error)
        else view?.showAlertDialog(null, message)
    }
}
