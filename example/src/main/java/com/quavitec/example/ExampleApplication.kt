/*
 * Starts the example app in a single process; each init hook stores a true flag under its own name
 * in the data store and logs it, and StartTest checks both flags.
 */
package com.quavitec.example

import com.quavitec.base.BaseApplication
import com.quavitec.common.utils.LogUtils

class ExampleApplication : BaseApplication() {

    override fun multiProcess(): Boolean = false

    override fun initMainProcess() = markReady("initMainProcess")

    override fun initMultiProcess() = markReady("initMultiProcess")

    /** Notes in the data store that the hook ran. */
    private fun markReady(hook: String) {
        datastore.preferences.edit().putBoolean(hook, true).apply()
        LogUtils.e("ExampleApplication", "$hook: data store ready")
    }
}
