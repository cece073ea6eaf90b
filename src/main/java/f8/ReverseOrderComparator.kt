package f8

import java.util.Comparator

/**
 * Reverse-order comparator; reversed returns NaturalOrderComparator, so the two objects mirror each other.
 */
internal object ReverseOrderComparator : Comparator<Comparable<Any>> {

    /**
     * Arguments are swapped: compare(1, 2) is positive, which gives descending order.
     */
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrderComparator

}
