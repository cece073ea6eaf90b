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

    var view: V? = null
        private set

    private val disposables = CompositeDisposable()

    fun attach(view: V) {
        this.view = view
    }

    fun detach() {
        view = null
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

    fun applyCompletableSchedulers(source: Completable): Completable =
            source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun <T> observe(source: Single<T>) = applySchedulers(source)

    fun <T> track(source: Single<T>) = applySchedulers(source)

    fun <T> ioSingle(source: Single<T>) = applySchedulers(source)

    fun ioCompletable(source: Completable) = applyCompletableSchedulers(source)
}
