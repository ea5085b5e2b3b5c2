/*
 * Holds a sentinel variable id for data binding without click listeners.
 */
package com.quavitec.base.data

/**
 * [com.quavitec.base.data.Constants]
 *
 * 不包含点击事件也能用DataBinding的时候用到的变量值
 */
object Constants {
    const val NO_CLICK_LISTENER_VARIABLE = -1
}
