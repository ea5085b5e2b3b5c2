/*
 * Holds the process's Application for code without a Context; reading it before init throws
 * UninitializedPropertyAccessException.
 */
package com.quavitec.common.utils

import android.app.Application

/**
 * Keeps the running Application, set once by BaseApplication.onCreate.
 */
object ApplicationUtils {
    lateinit var application: Application
        private set

    fun init(application: Application) {
        this.application = application
    }
}
