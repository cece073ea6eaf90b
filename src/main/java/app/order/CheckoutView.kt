/*
 * Callbacks that CheckoutPresenter drives: per-field errors that are shown or cleared, paired show
 * and hide loading calls, order outcomes, address suggestions and the address image. The messageId
 * values are string resource ids.
 */
package app.order

import android.graphics.Bitmap
import app.base.BaseView

interface CheckoutView : BaseView {

    fun showAddressLoading()

    fun showPhoneError(messageId: Int)

    fun showImageError(messageId: Int)

    fun clearPhoneError()

    fun showPhone(text: String)

    fun submitOrderInfo(fullName: String, phone: String, address: String, comment: String)

    fun clearAddressError()

    fun showAddressError(messageId: Int)

    fun showOrderLoading()

    fun hideOrderLoading()

    fun showAddress(text: String)

    fun setAddressImagePickerVisible(visible: Boolean)

    fun hideAddressLoading()

    fun showOrderFailed()

    fun showAddressImage(bitmap: Bitmap)

    fun clearNameError()

    fun showInsufficientBalance()

    fun showName(text: String)

    fun onOrderSucceeded()

    fun clearAddressImage()

    fun showAddressSuggestions(addresses: List<String>)

    fun showNameError(messageId: Int)
}
