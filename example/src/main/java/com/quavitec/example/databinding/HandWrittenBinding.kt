/*
 * Passes no binding component and zero observed fields, so onFieldChange has nothing to report.
 * setVariable answers false for every id unless a subclass claims it.
 */
package com.quavitec.example.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * What the two hand-written bindings share: they apply each variable when it is set, so there is
 * nothing pending to execute.
 */
abstract class HandWrittenBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun executeBindings() {}

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun invalidateAll() {}

    override fun hasPendingBindings(): Boolean = false
}
