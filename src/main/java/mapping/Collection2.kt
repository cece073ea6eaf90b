/*
 * An Element subtype, typed by T, that redeclares hashCode.
 */
package mapping

interface Collection2<T> :Element {
    override fun hashCode(): Int
}
