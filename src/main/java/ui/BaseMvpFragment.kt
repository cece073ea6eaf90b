/*
 * Subclasses supply the layout, the injection step, the presenter factory and the view handed to
 * the presenter. The base class calls them in lifecycle order: it inflates layoutRes without
 * attaching it to the container, and it ends with presenter.onDestroy.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base.BasePresenter
import app.base.BaseView
import app.di.MarketInjector

/**
 * Base for market fragments: injected and given its presenter in onCreate, so the presenter
 * outlives view recreation; the view is attached between onViewCreated and onDestroyView.
 */
abstract class BaseMvpFragment<V : BaseView, P : BasePresenter<in V>> : Fragment() {

    /**
     * Set in onCreate, so reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var presenter: P

    /**
     * Throws ClassCastException unless the application implements MarketInjector; requireActivity
     * throws while the fragment is detached.
     */
    protected val marketInjector: MarketInjector
        get() = requireActivity().application as MarketInjector

    protected val screenInfo: ScreenInfo
        get() = ScreenInfo(resources.configuration)

    abstract val layoutRes: Int

    abstract fun injectDependencies()

    abstract fun createPresenter(): P

    abstract fun getMvpView(): V

    override fun onCreate(savedInstanceState: Bundle?) {
        injectDependencies()
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attach(getMvpView())
    }

    override fun onDestroyView() {
        // Detaches before super so the presenter stops calling into a view that is being torn
        // down.
        presenter.detach()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
