package app.sequence

/**
 * Represents collection that can be optimally drop [n] first element without full iterating.
 */
public interface DroppableSequence<out T> : Sequence<T> {
    /**
     * Returns a sequence that omits initial [n] elements of this sequence. If this sequence contains less than [n] elements,
     * an empty sequence is returned.
     */
    public fun drop(n: Int): Sequence<T>
}
