package com.quavitec.example.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding

/** The binding that the data binding compiler would generate for fragment_example.xml, by hand. */
class FragmentExampleBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    val messageTv: TextView = root as TextView

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun executeBindings() {}

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun invalidateAll() {}

    override fun hasPendingBindings(): Boolean = false
}
