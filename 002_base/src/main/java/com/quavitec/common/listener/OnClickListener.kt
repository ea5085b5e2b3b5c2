/*
 * Joins View's click and long-click callbacks so one object can be passed to both setters, as
 * ActivityMainBinding does.
 */
package com.quavitec.common.listener

import android.view.View

/**
 * Click and long-click listener in one, so a page or fragment can be set on a view for both.
 */
interface OnClickListener : View.OnClickListener, View.OnLongClickListener {
    override fun onClick(view: View)

    override fun onLongClick(view: View): Boolean
}
