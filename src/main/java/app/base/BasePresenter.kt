package app.base

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Holds the attached view between attach and detach, and the subscriptions it started until
 * onDestroy disposes them.
 */
open class BasePresenter<V> {

    /**
     * Set by attach and cleared by detach, so view calls made after detach see null and do
     * nothing.
     */
    private var attachedView: V? = null

    /** The attached view, null when detached; also callable as getView(). */
    val view: V?
        @JvmName("view") get() = attachedView

    fun getView(): V? = attachedView

    /**
     * onDestroy clears this rather than disposing it, so subscriptions added after onDestroy are
     * still kept and run.
     */
    private val disposables = CompositeDisposable()

    fun attach(view: V) {
        attachedView = view
    }

    fun detach() {
        attachedView = null
    }

    fun attachView(view: V) = attach(view)

    fun detachView() = detach()

    open fun onDestroy() {
        disposables.clear()
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun addSubscription(disposable: Disposable) = addDisposable(disposable)

    /** Runs the source on the io scheduler and delivers its result on the main thread. */
    fun <T> applySchedulers(source: Single<T>): Single<T> =
            source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Completable counterpart of applySchedulers.
     */
    fun applyCompletableSchedulers(source: Completable): Completable =
            source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * observe, track and ioSingle are aliases of applySchedulers; ioCompletable is the alias of
     * applyCompletableSchedulers.
     */
    fun <T> observe(source: Single<T>) = applySchedulers(source)

    fun <T> track(source: Single<T>) = applySchedulers(source)

    fun <T> ioSingle(source: Single<T>) = applySchedulers(source)

    fun ioCompletable(source: Completable) = applyCompletableSchedulers(source)
}
