/*
 * Declares an emitter that names its source sink and emits untyped payloads.
 */
package app.events

interface Emitter<T>
{
    val source: Sink
    fun emit(payload: Any?)
}
