package f8

import java.util.Comparator

/**
 * Natural-order comparator; reversed returns f_2, so no new comparator is allocated.
 */
internal object e_2 : Comparator<Comparable<Any>> {

    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b as Any)

    override fun reversed(): Comparator<Comparable<Any>> = f_2

}
