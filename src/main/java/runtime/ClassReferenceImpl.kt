/*
 * Stands in for a Kotlin class reference when full reflection is unavailable.
 */
package runtime

import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.reflect.KCallable

class ClassReferenceImpl(override val jClass: Class<*>, moduleName: String) : ClassReference {
    /**
     * Two references are equal when they wrap the same Java class; the module name plays no part.
     */
    override fun equals(other: Any?) = other is ClassReferenceImpl && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    /**
     * Reading members fails at once.
     */
    override val members: Collection<KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    override fun toString() = "$jClass (Kotlin reflection is not available)"
}
