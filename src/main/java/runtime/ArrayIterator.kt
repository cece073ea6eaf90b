/*
 * Walks an array from front to back and throws NoSuchElementException past the end.
 */
package runtime

import java.util.NoSuchElementException

internal class ArrayIterator<T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // The failed read already advanced the index, so this step undoes it.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
