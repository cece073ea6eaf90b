package app.core

import io.reactivex.subjects.PublishSubject
import com.valmebex.mobile.ValmebexApp
import io.reactivex.Completable
import io.reactivex.Single

class SessionManager(
    private val app: ValmebexApp,
    private val preferencesUtil: UserPreferences
) {

    private val endpointSubject: PublishSubject<Boolean> = PublishSubject.t()

    fun observeEndpointSet(): Single<Boolean> {
        return Single.b<Boolean> { emitter ->
            emitter.a(!preferencesUtil.authToken.isBlank())
        }
            .o(io.reactivex.schedulers.Schedulers.io())
            .k(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    fun logout(): Completable {
        return Completable.b { emitter ->
            val tierId = preferencesUtil.tierId
            preferencesUtil.clear()
            endpointSubject.d(true)
            app.subscribeTopics(tierId)
            emitter.a()
        }
            .i(io.reactivex.schedulers.Schedulers.io())
            .f(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }
}
