package app.intercept

import app.events.Emitter

/** An emitter that can hand out an intercepted form of itself. */
interface InterceptableEmitter {
    /**
     * Star-projected, so callers do not learn the intercepted emitter's event type.
     */
    fun intercepted(): Emitter<*>
}
