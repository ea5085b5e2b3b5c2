/*
 * Base fragment that, for each page, connects a data-binding layout with a ViewModel whose class
 * is read by reflection from the subclass's type arguments. onAttach stores the
 * ConnectivityManager. onCreateView builds the ViewModel, header model and binding. onViewCreated
 * registers with EventBus when the class carries BindEventBus, registers a connectivity receiver
 * and then calls init. onDestroyView undoes both registrations. onResume hands this fragment to a
 * hosting BaseActivity as its back listener.
 */
package com.quavitec.base.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quavitec.common.data.model.HeaderModel
import com.quavitec.common.listener.OnClickListener
import com.quavitec.common.retention.BindEventBus
import com.quavitec.common.utils.LogUtils
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<DATA_BINDING : ViewDataBinding, VIEW_MODEL : ViewModel> : Fragment(), OnClickListener,
    OnFragmentBackListener {

    protected lateinit var dataBinding: DATA_BINDING
    protected lateinit var viewModel: VIEW_MODEL
    protected lateinit var headerModel: HeaderModel

    /**
     * Set in onAttach, which runs before the receiver is registered, and read on each connectivity
     * broadcast.
     */
    private lateinit var connectivityManager: ConnectivityManager

    private var networkChangeReceiver: NetworkChangeReceiver? = null

    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    protected val handler: Handler = Handler(Looper.getMainLooper())

    @LayoutRes
    protected abstract fun layoutId(): Int

    protected abstract fun pageTitle(): String
    protected abstract fun init()

    /**
     * When true, the ViewModel is scoped to the host activity, so it is shared with other
     * fragments asking for the same class.
     */
    protected open fun skipBaseViewModel(): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LogUtils.e("[${javaClass.simpleName}]", "[onCreateView]: $this")
        // The second type argument of the concrete subclass is the ViewModel class to create
        val parameterizedType = javaClass.genericSuperclass as ParameterizedType
        val viewModelClass = parameterizedType.actualTypeArguments[1] as Class<VIEW_MODEL>
        if (!skipBaseViewModel()) {
            viewModel = ViewModelProvider(this).get(viewModelClass)
        } else {
            viewModel = ViewModelProvider(requireActivity()).get(viewModelClass)
        }
        headerModel = HeaderModel(pageTitle(), this@BaseFragment)
        dataBinding = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        LogUtils.e("[BaseFragment]", "[onCreateView]:")
        return dataBinding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtils.e("[${javaClass.simpleName}]", "[onAttach]: $this")
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.e("[${javaClass.simpleName}]", "[onViewCreated]: $this")
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBus.getDefault().register(this)
        }
        initReceiver()
        // Runs last, so subclass setup can already use dataBinding, viewModel and headerModel from
        // onCreateView.
        init()
    }

    override fun onClick(view: View) {

    }

    override fun onLongClick(view: View): Boolean {
        return true
    }

    private fun initReceiver() {
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        networkChangeReceiver = NetworkChangeReceiver()
        requireContext().registerReceiver(
            networkChangeReceiver,
            intentFilter
        )
    }

    inner class NetworkChangeReceiver : BroadcastReceiver() {
        // The first broadcast delivered right after registration is ignored
        var skipInitNetChanged = false
        override fun onReceive(context: Context?, intent: Intent?) {
            // Registering for this sticky broadcast delivers the current state at once; skipping
            // it means networkChanged reports only later changes.
            if (!skipInitNetChanged) {
                skipInitNetChanged = true
                return
            }
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                networkChanged(true)
            } else {
                networkChanged(false)
            }
        }
    }

    /**
     * Called from the receiver on the main thread, with true when an active network is connected;
     * empty by default.
     */
    open fun networkChanged(connect: Boolean) {

    }

    /**
     * Returning false lets the host handle back itself; subclasses return true to consume it.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onStart() {
        super.onStart()
        LogUtils.e("[${javaClass.simpleName}]", "[onStart]: $this")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.e("[${javaClass.simpleName}]", "[onResume]: $this")
        // Registration is keyed by the simple class name and only happens when hosted by a
        // BaseActivity.
        if (requireActivity() is BaseActivity<*, *>) {
            (requireActivity() as BaseActivity<*, *>).setOnFragmentBackListener(javaClass.simpleName, this)
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("[${javaClass.simpleName}]", "[onStop]: $this")
    }

    override fun onPause() {
        super.onPause()
        LogUtils.e("[${javaClass.simpleName}]", "[onPause]: ")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils.e("[${javaClass.simpleName}]", "[onDestroyView]: ")
        // Mirrors the registration in onViewCreated, so each view lifetime registers and
        // unregisters once.
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBus.getDefault().unregister(this)
        }
        // Any exception from unregistering, such as for a receiver already removed, is swallowed.
        try {
            if (networkChangeReceiver != null) {
                requireContext().unregisterReceiver(networkChangeReceiver)
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("[${javaClass.simpleName}]", "[onDestroy]: ")
    }
}
