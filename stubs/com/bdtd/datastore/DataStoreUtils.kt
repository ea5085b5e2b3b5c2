package com.bdtd.datastore

import android.content.Context
import android.content.SharedPreferences

/**
 * Stand-in for the data store library, which no registry serves: the app's key-value store is
 * Android's SharedPreferences, opened once per process.
 */
class DataStoreUtils private constructor() {

    lateinit var preferences: SharedPreferences
        private set

    @Suppress("DEPRECATION")
    fun initDataStore(context: Context, multiProcess: Boolean) {
        val mode = if (multiProcess) Context.MODE_MULTI_PROCESS else Context.MODE_PRIVATE
        preferences = context.getSharedPreferences(context.packageName + ".datastore", mode)
    }

    companion object {
        private val instance = DataStoreUtils()

        fun getInstance(): DataStoreUtils = instance
    }
}
