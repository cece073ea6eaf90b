/*
 * Declares an empty singleton object that has no members.
 */
package runtime

object ReflectionHolder
