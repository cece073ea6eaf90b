/*
 * Maps keys to values, read as a function, through get or through a Cursor.
 */
package mapping

interface Lookup<T, V> : ValueHolder<V>, (T) -> V {

    fun getCursor(): Cursor<T, V>

    operator fun get(key: T): V

    interface Cursor<T, V> : Accessor, (T) -> V
}
