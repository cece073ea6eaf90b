/*
 * View contract that adds showing and hiding of a loading state.
 */
package ui.base

interface LoadingView : NoInternetView {

    fun showLoading()



    fun hideLoading()

}
