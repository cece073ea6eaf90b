/*
 * Screen contract that LoginPresenter drives during and after a login attempt.
 */
package login

import ui.base.LoadingView

interface LoginView : LoadingView {
    fun showMessage(messageId: Int)
    fun showAlertDialog(title: String?, message: String)
    fun startMainActivity()
}
