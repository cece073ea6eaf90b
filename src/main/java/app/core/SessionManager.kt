/*
 * Exposes login state and logout as Rx streams over UserPreferences, doing the preference work on
 * the io scheduler and delivering results on the Android main thread.
 */
package app.core

import io.reactivex.subjects.PublishSubject
import com.valmebex.mobile.ValmebexApp
import io.reactivex.Completable
import io.reactivex.Single

class SessionManager(
    private val app: ValmebexApp,
    private val preferencesUtil: UserPreferences
) {

    private val logoutSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Logged in means the auth token is not blank; reading it can build the encrypted store, which
     * is why this runs on io.
     */
    fun observeLoggedIn(): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            emitter.onSuccess(!preferencesUtil.authToken.isBlank())
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    fun logout(): Completable {
        return Completable.create { emitter ->
            val tierId = preferencesUtil.tierId
            preferencesUtil.clear()
            logoutSubject.onNext(true)
            app.subscribeTopics(tierId)
            emitter.onComplete()
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }
}
