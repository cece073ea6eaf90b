/*
 * Base view contract for screens that can report a missing connection.
 */
package ui.base

import app.base.BaseView

interface NoInternetView : BaseView {

    fun showNoInternet()

}
