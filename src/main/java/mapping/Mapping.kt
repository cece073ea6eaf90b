/*
 * Joins Lookup and ValueHolder and adds no members of its own.
 */
package mapping

interface Mapping<T, V> : Lookup<T, V>, ValueHolder<V>
