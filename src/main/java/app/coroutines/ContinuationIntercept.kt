package app.coroutines

import app.events.Emitter
import app.intercept.InterceptableEmitter

// Falls back to the receiver itself when it offers no intercepted form.
@Suppress("UNCHECKED_CAST")
fun <T> Emitter<in T>.intercepted(): Emitter<T> =
    ((this as? InterceptableEmitter)?.intercepted() ?: this) as Emitter<T>
