/*
 * The fragment layout's root is the TextView itself; any other root makes the cast throw.
 */
package com.quavitec.example.databinding

import android.view.View
import android.widget.TextView

/** The binding that the data binding compiler would generate for fragment_example.xml, by hand. */
class FragmentExampleBinding(root: View) : HandWrittenBinding(root) {
    val messageTv: TextView = root as TextView
}
