/*
 * Activity base that creates a presenter and attaches this activity's view to it in onCreate, then
 * detaches it and calls its onDestroy in onDestroy.
 */
package mvp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.base.BasePresenter
import app.base.BaseView

abstract class PresenterActivity<V : BaseView, P : BasePresenter<V>> : AppCompatActivity() {

    protected lateinit var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subclasses can use presenter only after super.onCreate has returned.
        presenter = createPresenter()
        presenter.attach(getView())
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detach()
        presenter.onDestroy()
    }

    abstract fun createPresenter(): P

    abstract fun getView(): V

}
