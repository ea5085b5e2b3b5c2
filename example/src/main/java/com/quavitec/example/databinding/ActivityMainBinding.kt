/*
 * Binds the main layout's two variables by hand. The listener id sets one OnClickListener as both
 * the click and the long-click handler of the back view. The header id copies the HeaderModel's
 * title into the title view.
 */
package com.quavitec.example.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quavitec.common.data.model.HeaderModel
import com.quavitec.common.listener.OnClickListener
import com.quavitec.example.BR
import com.quavitec.example.R

/**
 * The binding that the data binding compiler would generate for activity_main.xml, written by
 * hand: the header's title shows `header`, its back view calls `listener`.
 */
class ActivityMainBinding(root: View) : HandWrittenBinding(root) {
    /**
     * The !! throws at construction if the layout lacks this id.
     */
    val headerBackIm: ImageView = root.findViewById(R.id.headerBackIm)!!
    val headerTitleTv: TextView = root.findViewById(R.id.headerTitleTv)!!

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        when (variableId) {
            // let, not ?.let, runs for null too, so a null value clears both listeners; a value
            // that is not an OnClickListener throws.
            BR.listener -> (value as OnClickListener?).let {
                headerBackIm.setOnClickListener(it)
                headerBackIm.setOnLongClickListener(it)
            }
            // HeaderModel("Example", l) shows Example; null clears the text.
            BR.header -> headerTitleTv.text = (value as HeaderModel?)?.title
            else -> return false
        }
        return true
    }
}
