package runtime

import mapping.c_2

/**
 * Class reference that exposes its backing Java class.
 */
interface ClassReference : c_2 {
    /**
     * Returns the corresponding Java class object for this Kotlin class.
     */
    val jClass: Class<*>
}
