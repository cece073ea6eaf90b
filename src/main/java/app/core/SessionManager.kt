package app.core

import b8.a_2
import com.valmebex.mobile.ValmebexApp
import i7.b_2
import i7.q_2

class SessionManager(
    private val app: ValmebexApp,
    private val preferencesUtil: UserPreferences
) {

    private val endpointSubject: a_2<Boolean> = a_2.t()

    fun observeEndpointSet(): q_2<Boolean> {
        return q_2.b<Boolean> { emitter ->
            emitter.a(!preferencesUtil.authToken.isBlank())
        }
            .o(a8.a_2.b())
            .k(k7.a_2.a())
    }

    fun logout(): b_2 {
        return b_2.b { emitter ->
            val tierId = preferencesUtil.tierId
            preferencesUtil.clear()
            endpointSubject.d(true)
            app.subscribeTopics(tierId)
            emitter.a()
        }
            .i(a8.a_2.b())
            .f(k7.a_2.a())
    }
}
