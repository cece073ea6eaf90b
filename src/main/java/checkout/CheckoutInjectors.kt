package checkout

import app.order.CheckoutPresenter
import app.order.ConfirmOrderDialog
import app.order.ConfirmOrderPresenter
import com.valmebex.mobile.market.checkout.CheckoutActivity
import dagger.Lazy

/** Members injectors of the checkout screen and its confirm dialog, used by DaggerAppComponent. */
object CheckoutActivityInjector {
    @JvmStatic
    fun injectMembers(instance: CheckoutActivity, presenterProvider: Lazy<CheckoutPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}

object ConfirmOrderDialogInjector {
    /**
     * Unlike the activity, the dialog receives a ready instance rather than a Lazy, so its
     * presenter already exists at injection.
     */
    @JvmStatic
    fun injectMembers(instance: ConfirmOrderDialog, presenter: ConfirmOrderPresenter) {
        instance.presenter = presenter
    }
}
