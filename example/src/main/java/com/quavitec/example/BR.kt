/*
 * The ids must differ, since bindings switch on them.
 */
package com.quavitec.example

/** The binding variable ids that the data binding compiler would generate, written by hand. */
object BR {
    const val header = 1
    const val listener = 2
}
