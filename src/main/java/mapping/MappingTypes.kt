package mapping

/** Marker supertypes of the mapping interfaces. */
interface Element

/**
 * Covariant: a ValueHolder<Int> can be used where a ValueHolder<Number> is expected.
 */
interface ValueHolder<out V>

interface Accessor
