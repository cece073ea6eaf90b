/*
 * Returns a fresh ArrayIterator that starts at index zero.
 */
package runtime

fun <T> iterator(array: Array<T>): Iterator<T> {
    return ArrayIterator(array)
}
