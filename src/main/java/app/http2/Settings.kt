package app.http2

/**
 * Settings of a connection: a set of setting ids and their values.
 */
class Settings {


    /** Bitfield of which settings have values.  */
    private var flags: Int = 0

    private val values = IntArray(COUNT)

    operator fun get(id: Int): Int {
        // Unset ids return 0, not a default. Ids outside 0 to 9 throw.
        return values[id]
    }

    val headerTableSize: Int
        /** Returns -1 if unset.  */
        get() = if (flags and 0x2 != 0) values[1] else -1

    val initialWindowSize: Int
        get() = if (flags and 0x80 != 0) values[Settings.INITIAL_WINDOW_SIZE] else 65535

    val maxConcurrentStreams: Int
        get() = if (flags and 0x10 != 0) values[Settings.MAX_CONCURRENT_STREAMS] else Int.MAX_VALUE

    /** Returns [defaultValue] if unset.  */
    fun getMaxFrameSize(defaultValue: Int): Int {
        // 0x20 is 1 shl 5, which is MAX_FRAME_SIZE.
        return if (flags and 0x20 != 0) values[Settings.MAX_FRAME_SIZE] else defaultValue
    }

    fun isSet(id: Int): Boolean {
        val bit = 1 shl id
        return flags and bit != 0
    }

    fun merge(other: Settings) {
        // Only ids set in other overwrite, and unset ones keep their current value.
        for (i in 0 until COUNT)
            if (other.isSet(i))
                set(i, other[i])
    }

    fun set(id: Int, value: Int): Settings {
        // Ids are limited to 0 to 9, so the shifted bit always fits in flags.
        if (id < 0 || id >= values.size) {
            return this // Discard unknown settings.
        }

        val bit = 1 shl id
        flags = this.flags or bit
        values[id] = value
        return this
    }

    fun size(): Int {
        // This counts the set ids. For example, ids 4 and 7 give flags 0x90, so the size is 2.
        return Integer.bitCount(flags)
    }

    companion object SettingsHolder {

        const val MAX_CONCURRENT_STREAMS = 4

        const val INITIAL_WINDOW_SIZE = 7

        const val MAX_FRAME_SIZE = 5

        /** Total number of settings.  */
        const val COUNT = 10
    }
}
