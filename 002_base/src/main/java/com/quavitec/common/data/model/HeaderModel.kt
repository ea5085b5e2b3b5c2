package com.quavitec.common.data.model

import com.quavitec.common.listener.OnClickListener

/**
 * A page header for a layout's binding: its title and the listener of its views.
 */
data class HeaderModel(val title: String, val listener: OnClickListener)
