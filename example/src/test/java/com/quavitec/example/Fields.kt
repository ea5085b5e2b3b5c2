/*
 * Searches the receiver's class, then each superclass, for a field declared with this name, so the
 * nearest declaration wins; it opens the field and returns its value.
 */
package com.quavitec.example

/** Reads a field that the base classes keep protected, such as `viewModel` or `dataBinding`. */
@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T {
    var type: Class<*>? = javaClass
    while (type != null) {
        type.declaredFields.firstOrNull { it.name == name }?.let {
            it.isAccessible = true
            // The cast is unchecked; a wrong T fails where the caller uses the value.
            return it.get(this) as T
        }
        type = type.superclass
    }
    throw NoSuchFieldException(name)
}
