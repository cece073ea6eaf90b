/*
 * Hub channel that subscribes emitters and adapts them to other payload types, tagged by its
 * companion.
 */
package app.events

interface Hub : Sink.Channel
{
    fun subscribe(emitter: Emitter<*>)
    fun <T> transform(emitter: Emitter<in T>): Emitter<T>

    companion object : Sink.Tag<Hub>
}
