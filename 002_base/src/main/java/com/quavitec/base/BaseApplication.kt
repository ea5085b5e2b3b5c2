/*
 * Sets up app-wide utilities when the process starts. onCreate initializes ApplicationUtils, then
 * the DataStore singleton with the subclass's multiProcess() flag, then calls initMainProcess
 * followed by initMultiProcess. Subclasses supply those three hooks. The class also builds
 * StrictMode policies that log every detected violation, with the VM policy's untagged-socket
 * detection bit cleared through reflection.
 */
package com.quavitec.base

import android.app.Application
import android.os.Build
import android.os.StrictMode
import android.util.Log
import com.bdtd.datastore.DataStoreUtils
import com.quavitec.common.utils.ApplicationUtils

/**
 * [com.quavitec.base.BaseApplication]
 *
 * 基类App
 */
abstract class BaseApplication : Application() {

    /**
     * Assigned in onCreate, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var datastore: DataStoreUtils

    override fun onCreate() {
        super.onCreate()

        // ApplicationUtils
        ApplicationUtils.init(this)

        // 初始化DataStore
        datastore = DataStoreUtils.getInstance()
        // multiProcess() is called here, before either init hook, so overrides must not rely on
        // state those hooks set up.
        datastore.initDataStore(this, multiProcess())

        // main process
        initMainProcess()

        // sub process
        initMultiProcess()
    }

    abstract fun multiProcess(): Boolean

    private fun setStrictMode() {
        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build()
        )

        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .apply { unsetUntaggedSockets(this) }
                .build()
        )
    }

    /**
     * Returns the same builder, unchanged below API 26; otherwise reads StrictMode's
     * DETECT_VM_UNTAGGED_SOCKET through reflection and clears that bit from the builder's mMask.
     */
    private fun unsetUntaggedSockets(builder: StrictMode.VmPolicy.Builder): StrictMode.VmPolicy.Builder {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return builder
        }

        var detectVmUntaggedSocket = -1

        try {
            for (field in StrictMode::class.java.declaredFields) {
                field.isAccessible = true
                Log.e("StrictMode", "unsetUntaggedSockets: name " + field.name)
                if (field.name == "DETECT_VM_UNTAGGED_SOCKET") {
                    detectVmUntaggedSocket = field.getInt(StrictMode::class.java)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.i("StrictMode", "unsetUntaggedSockets: DETECT_VM_UNTAGGED_SOCKET $detectVmUntaggedSocket")

        // When reflection finds nothing, the bit value is chosen by API level, with separate fixed
        // values for 26–28 and 29–31.
        if (detectVmUntaggedSocket == -1) {
            when {
                // 26..28
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> {
                    detectVmUntaggedSocket = Int.MIN_VALUE
                }
                // 29..31
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.S -> {
                    detectVmUntaggedSocket = 0x100
                }
            }
        }

        try {
            for (field in StrictMode.VmPolicy.Builder::class.java.declaredFields) {
                field.isAccessible = true

                if (field.name == "mMask") {
                    var mask = field.getInt(builder)
                    // Clears only the chosen bit; e.g. mask 0x1FF with bit 0x100 becomes 0xFF.
                    mask = mask and detectVmUntaggedSocket.inv()
                    field.setInt(builder, mask)
                    Log.i("StrictMode", "unsetUntaggedSockets: mMask $mask")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return builder
    }

    abstract fun initMainProcess()

    abstract fun initMultiProcess()
}
