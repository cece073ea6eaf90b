package runtime

import kotlin.reflect.KDeclarationContainer

/**
 * Class reference that exposes its backing Java class.
 */
interface ClassReference : KDeclarationContainer {
    /**
     * Returns the corresponding Java class object for this Kotlin class.
     */
    val jClass: Class<*>
}
