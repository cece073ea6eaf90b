/*
 * Copies a collection into an array by iterating it, not by trusting size alone. Size is only the
 * starting capacity. If iteration yields more elements, the array grows by about half. If it
 * yields fewer, the result is trimmed.
 */
package runtime

private val EMPTY_ARRAY = arrayOf<Any?>()

fun collectionToArray(collection: Collection<*>): Array<out Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val it = collection.iterator()
    if (!it.hasNext()) return EMPTY_ARRAY
    // The starting capacity comes from the reported size.
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // For example, 10 filled slots grow to (31 ushr 1) = 15.
            var newSize = ((i * 3) + 1) ushr 1
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            if (!it.hasNext()) {
                return result.copyOf(i)
            }
        }
    }
}

/**
 * The caller's array is reused when it is large enough.
 */
fun collectionToArray(collection: Collection<*>, array: Array<Any?>): Array<out Any?> {
    val size = collection.size
    if (size == 0) {
        // An empty collection nulls slot zero of the given array.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    var result: Array<Any?> = if (size <= array.size) {
        array
    } else {
        // A bigger array is created with the same component type as the given one.
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }

    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            var newSize = ((i * 3) + 1) ushr 1
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            if (!it.hasNext()) {
                @Suppress("UNCHECKED_CAST")
                if (result === array) {
                    // When the array has room left, a null is written after the last element.
                    array[i] = null
                    return array
                } else {
                    return result.copyOf(i)
                }
            }
        }
    }

}
