package f8

import java.util.Comparator

/**
 * Reverse-order comparator; reversed returns e_2, so the two objects mirror each other.
 */
internal object f_2 : Comparator<Comparable<Any>> {

    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a as Any)

    override fun reversed(): Comparator<Comparable<Any>> = e_2

}
