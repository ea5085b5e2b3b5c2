/*
 * Gives activities a common lifecycle. onCreate inflates the layout through data binding,
 * optionally binds the activity as a click-listener variable, creates the view model from the
 * subclass's second generic argument, builds the header model, registers with EventBus when the
 * class carries BindEventBus, and only then calls init(). Each onResume applies the immersion bar
 * and registers a fresh connectivity receiver, which reports changes through networkChanged.
 * onDestroy reverses the EventBus registration and unregisters the receiver.
 */
package com.quavitec.base.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.quavitec.base.R
import com.quavitec.base.data.Constants
import com.quavitec.common.data.model.HeaderModel
import com.quavitec.common.listener.OnClickListener
import com.quavitec.common.retention.BindEventBus
import java.lang.reflect.ParameterizedType
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity<DATA_BINDING: ViewDataBinding, VIEW_MODEL: ViewModel>: AppCompatActivity(),
    OnClickListener {

    protected lateinit var dataBinding: DATA_BINDING
    protected lateinit var viewModel: VIEW_MODEL
    protected lateinit var headerModel: HeaderModel
    @LayoutRes
    protected abstract fun layoutId(): Int
    protected open fun pageTitle(): String { return "" }
    protected open fun dataBindingClickListenerVariable(): Int { return Constants.NO_CLICK_LISTENER_VARIABLE }
    private lateinit var connectivityManager: ConnectivityManager
    private  var networkChangeReceiver:NetworkChangeReceiver? = null

    /**
     * Keyed by fragment tag, so a second listener for the same tag replaces the first.
     */
    private var fragmentBackListenerMap: HashMap<String, OnFragmentBackListener> = HashMap()
    /**
     * Holds the most recently set listener, whatever its tag.
     */
    var fragmentBackListener: OnFragmentBackListener? = null
    protected val handler: Handler = Handler(Looper.getMainLooper())

    protected abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        dataBinding = DataBindingUtil.setContentView(this, layoutId())
        // The default, NO_CLICK_LISTENER_VARIABLE, means the layout has no click-listener variable.
        if (dataBindingClickListenerVariable() != Constants.NO_CLICK_LISTENER_VARIABLE)
            dataBinding.setVariable(dataBindingClickListenerVariable(), this)
        // init view model
        val clazz = (this.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<VIEW_MODEL>
        // Calling the factory's create directly builds a new instance every onCreate instead of
        // taking it from the activity's ViewModelStore, so the instance does not survive
        // recreation.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(clazz)
        // pageTitle() runs before init(), so an override cannot rely on state that init() sets.
        headerModel = HeaderModel(pageTitle(), this)

        if (this.javaClass.isAnnotationPresent(BindEventBus::class.java)){
            EventBus.getDefault().register(this)
        }
        // init() comes last, so dataBinding, viewModel and headerModel are all usable inside it.
        init()
    }

    private fun initReceiver() {
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // drop the receiver registered by an earlier onResume
        networkChangeReceiver?.let {
            try {
                unregisterReceiver(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        networkChangeReceiver = NetworkChangeReceiver()
        registerReceiver(networkChangeReceiver, intentFilter)
    }

    inner class NetworkChangeReceiver: BroadcastReceiver() {
        /**
         * CONNECTIVITY_ACTION is a sticky broadcast and is delivered right after registration, so
         * the first call is swallowed. Because each resume creates a new receiver, this skip
         * happens again on every resume.
         */
        var skipInitNetChanged = false
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!skipInitNetChanged) {
                skipInitNetChanged = true
                return
            }
            // A null active network is reported as disconnected through the fallback call below.
            val networkInfo = connectivityManager.activeNetworkInfo
            networkInfo?.let {
                if (it.isConnected) {
                    // net work connected
                    networkChanged(true)
                } else {
                    // net work not connected
                    networkChanged(false)
                }
                return
            }
            networkChanged(false)
        }

    }

    /**
     * No-op by default; subclasses override it to react to connectivity changes after the first
     * broadcast.
     */
    open fun networkChanged(connect: Boolean){
    }

    override fun onClick(view: View) {
        view.let {
            when (it.id) {
                R.id.headerBackIm -> {
                    // header back
                    finish()
                }
                else -> {}
            }
        }
    }

    /**
     * Returning true marks every long click as consumed.
     */
    override fun onLongClick(view: View): Boolean {
        return true
    }

    fun showToast(@StringRes resId: Int) {
        showToast(resources.getString(resId))
    }

    fun showToast(string: String) {
        Toast.makeText(applicationContext, string, Toast.LENGTH_SHORT).show()
    }

    fun setOnFragmentBackListener(fragmentTag:String,fragmentBackListener: OnFragmentBackListener) {
        if (fragmentBackListenerMap.containsKey(fragmentTag)) {
            fragmentBackListenerMap.remove(fragmentTag)
        }
        fragmentBackListenerMap[fragmentTag] = fragmentBackListener
        this.fragmentBackListener = fragmentBackListener
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).transparentBar().statusBarDarkFont(true).init()
        initReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Must use the same check as in onCreate, so only classes that registered are
        // unregistered.
        if (this.javaClass.isAnnotationPresent(BindEventBus::class.java)){
            EventBus.getDefault().unregister(this)
        }
        // The receiver stays registered from onResume until here, and any exception from
        // unregistering is caught and printed.
        try {
            if (networkChangeReceiver != null) {
                unregisterReceiver(networkChangeReceiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
