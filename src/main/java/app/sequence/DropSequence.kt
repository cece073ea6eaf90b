package app.sequence

/**
 * A sequence that returns the values from the underlying [sequence], skipping the specified
 * number of values from the beginning.
 */
public class DropSequence<T>(private val sequence: Sequence<T>, private val count: Int) : Sequence<T>, DroppableSequence<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    /**
     * Returns a sequence that omits initial [n] elements of the original sequence. If the original sequence has less
     * than [n] elements, an empty sequence is returned.
     *
     * The operation is _intermediate_ and _stateless_.
     */
    override fun drop(n: Int): Sequence<T> {
        // The sum can overflow Int and turn negative, for example Int.MAX_VALUE plus 1. In that
        // case this sequence is wrapped again instead of merging the two counts.
        val count = count + n
        return if (count < 0) DropSequence(this, n) else DropSequence(sequence, count)
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var left = count

        // Skipping is lazy and runs on the first hasNext or next. Once left reaches 0 it does
        // nothing.
        private fun drop() {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            drop()
            return iterator.hasNext()
        }

        override fun next(): T {
            drop()
            return iterator.next()
        }
    }
}
