package com.quavitec.base.ui

/**
 * Back-press contract between a fragment and its host activity.
 */
interface OnFragmentBackListener {
    /**
     * Returns true if the fragment intercepts the back event.
     */
    fun onBackPressed(): Boolean
}
