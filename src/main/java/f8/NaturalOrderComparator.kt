package f8

import java.util.Comparator

/**
 * Natural-order comparator; reversed returns ReverseOrderComparator, so no new comparator is allocated.
 */
internal object NaturalOrderComparator : Comparator<Comparable<Any>> {

    /**
     * Natural order: compare(1, 2) is negative. What a's compareTo does decides the result for
     * incompatible types.
     */
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)

    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrderComparator

}
