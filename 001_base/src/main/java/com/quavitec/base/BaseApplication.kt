/*
 * Sets up shared app-wide services when the process starts, then hands control to subclasses.
 * onCreate initializes ApplicationUtils, then gets the DataStoreUtils singleton and initializes it
 * with the result of multiProcess(), and only then calls initMainProcess followed by
 * initMultiProcess. The private StrictMode helpers build thread and VM policies, and before
 * building the VM policy they use reflection to clear one detection bit from the builder's mask.
 */
package com.quavitec.base

import android.app.Application
import android.os.Build
import android.os.StrictMode
import android.util.Log
import com.bdtd.datastore.DataStoreUtils
import com.quavitec.common.utils.ApplicationUtils
import java.lang.reflect.Field

abstract class BaseApplication: Application() {

    /**
     * Assigned in onCreate before either hook runs, so subclasses can use it from the hooks
     * onward; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var datastore: DataStoreUtils

    override fun onCreate() {
        super.onCreate()
        // init app utils
        ApplicationUtils.init(this)
        // init dataStore
        datastore = DataStoreUtils.getInstance()
        // multiProcess() is asked here, before the hooks, so an override must not depend on
        // anything the hooks set up.
        datastore.initDataStore(this,multiProcess())
        // the hooks run once datastore is ready
        initMainProcess()
        initMultiProcess()
    }

    private fun setStrictMode() {
        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder().detectAll() // 开启所有检测
                .penaltyLog() // 在Logcat中打印违规异常信息
                .build()
        )
        // The builder goes through unsetUntaggedSockets before build(), so the mask edit is part
        // of the policy that gets installed.
        StrictMode.setVmPolicy(unsetUntaggedSockets(
            StrictMode.VmPolicy.Builder().detectAll() // 开启所有检测，后续可在Logcat中搜索关键字"StrictMode"查看检测结果
                .penaltyLog() // 在Logcat中打印违规异常信息
        ).build())
    }

    private fun unsetUntaggedSockets(builder: StrictMode.VmPolicy.Builder): StrictMode.VmPolicy.Builder {
        // Below Android O the builder is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return builder
        }

        // -1 marks that reflection did not find the field.
        var detectVmUntaggedSocket = -1

        // DETECT_VM_UNTAGGED_SOCKET是隐藏属性
        // 将StrictMode类所有属性遍历，找出DETECT_VM_UNTAGGED_SOCKET
        val fieldsStrictMode: Array<Field> = StrictMode::class.java.declaredFields
        try {
            for (field in fieldsStrictMode) {
                field.isAccessible = true
                Log.e("StrictMode", "unsetUntaggedSockets: name " + field.name)
                if (field.name == "DETECT_VM_UNTAGGED_SOCKET") {
                    // The field is static, so the object passed to getInt is not used to read it.
                    detectVmUntaggedSocket = field.getInt(StrictMode::class.java)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.i("StrictMode", "unsetUntaggedSockets: DETECT_VM_UNTAGGED_SOCKET $detectVmUntaggedSocket")
        // When reflection finds nothing, a fallback bit is picked by SDK range: up to P one
        // constant, up to S another; above S the value stays -1.
        if (detectVmUntaggedSocket == -1) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                detectVmUntaggedSocket = 0x80000000.toInt()
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                detectVmUntaggedSocket = 0x100
            }
        }

        // 从mMask中取消该检测
        try {
            val fields: Array<Field> = StrictMode.VmPolicy.Builder::class.java
                .declaredFields
            for (field in fields) {
                field.isAccessible = true
                if (field.name == "mMask") {
                    var mMask = field.getInt(builder)
                    // Clears only the chosen bit, e.g. mMask 0x1F0 with bit 0x100 becomes 0x0F0.
                    mMask = mMask and detectVmUntaggedSocket.inv()
                    field.setInt(builder, mMask)
                    Log.i("StrictMode", "unsetUntaggedSockets: mMask $mMask")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return builder
    }

    abstract fun initMainProcess()

    abstract fun initMultiProcess()

    abstract fun multiProcess(): Boolean
}
