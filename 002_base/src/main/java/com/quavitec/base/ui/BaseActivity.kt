/*
 * Base for data-binding screens. onCreate inflates layoutId(), optionally binds the activity as
 * the layout's click listener, and resolves the view model from the subclass's second type
 * argument. It then builds the header model and registers with EventBus when the class carries
 * BindEventBus, and calls init() last, so subclasses see every field set. Each onResume restyles
 * the status bar and re-registers a connectivity receiver that reports changes through
 * networkChanged. onDestroy undoes the EventBus and receiver registrations. Back presses go first
 * to the most recently registered fragment listener.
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

abstract class BaseActivity<DATA_BINDING : ViewDataBinding, VIEW_MODEL : ViewModel> : AppCompatActivity(), OnClickListener {

    /**
     * Both lateinit fields are assigned in onCreate before init(), so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var dataBinding: DATA_BINDING
    protected lateinit var viewModel: VIEW_MODEL

    protected lateinit var headerModel: HeaderModel
    private lateinit var connectivityManager: ConnectivityManager
    private var networkChangeReceiver: NetworkChangeReceiver? = null
    /**
     * Each fragment tag keeps only its latest listener.
     */
    private var fragmentBackListenerMap: HashMap<String, OnFragmentBackListener> = HashMap()
    /**
     * Only the listener set last takes part in onBackPressed.
     */
    var fragmentBackListener: OnFragmentBackListener? = null

    /**
     * The handler is bound to the main looper, so posted work runs on the UI thread.
     */
    protected val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        dataBinding = DataBindingUtil.setContentView(this, layoutId())
        // Unless the layout has no click-listener variable, this activity is bound to it.
        if (dataBindingClickListenerVariable() != Constants.NO_CLICK_LISTENER_VARIABLE) {
            dataBinding.setVariable(dataBindingClickListenerVariable(), this)
        }
        // The view model class is the second type argument of the concrete subclass
        val clz = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<VIEW_MODEL>
        // The view model is scoped to this activity's ViewModelStore and survives configuration
        // changes.
        viewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory).get(clz)
        headerModel = HeaderModel(pageTitle(), this)
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBus.getDefault().register(this)
        }
        // init() runs only after binding, view model, header and EventBus setup are done.
        init()
    }

    inner class NetworkChangeReceiver : BroadcastReceiver() {
        var skipInitNetChanged = false
        override fun onReceive(context: Context?, intent: Intent?) {
            // CONNECTIVITY_ACTION is a sticky broadcast delivered right after registration. The
            // first call only reports the current state, so it is skipped, and this repeats for
            // the new receiver made on every resume.
            if (skipInitNetChanged) {
                // A null activeNetworkInfo, meaning no default network, counts as disconnected.
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.isConnected) {
                    networkChanged(true)
                } else {
                    networkChanged(false)
                }
            } else {
                skipInitNetChanged = true
            }
        }
    }

    private fun initReceiver() {
        // Only one receiver stays registered across repeated resumes
        networkChangeReceiver?.let { unregisterReceiver(it) }
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        networkChangeReceiver = NetworkChangeReceiver()
        registerReceiver(networkChangeReceiver, intentFilter)
    }

    @LayoutRes
    protected abstract fun layoutId(): Int

    protected open fun pageTitle(): String {
        return ""
    }

    protected open fun dataBindingClickListenerVariable(): Int = Constants.NO_CLICK_LISTENER_VARIABLE

    protected abstract fun init()

    override fun onClick(view: View) {
        when (view.id) {
            // The header back image closes the page. Other ids do nothing here unless a subclass
            // overrides onClick.
            R.id.headerBackIm -> finish()
            else -> {

            }
        }
    }

    override fun onLongClick(view: View): Boolean {
        // Returning true consumes every long press by default.
        return true
    }

    fun showToast(@StringRes resId: Int) {
        showToast(resources.getString(resId))
    }

    fun showToast(string: String) {
        // The application context keeps the toast from referencing this activity.
        Toast.makeText(applicationContext, string, Toast.LENGTH_SHORT).show()
    }

    open fun networkChanged(connect: Boolean) {
    }

    fun setOnFragmentBackListener(fragmentTag: String, fragmentBackListener: OnFragmentBackListener) {
        if (fragmentBackListenerMap.containsKey(fragmentTag)) {
            fragmentBackListenerMap.remove(fragmentTag)
        }
        fragmentBackListenerMap[fragmentTag] = fragmentBackListener
        // The listener set last becomes active, whichever tag it was registered under.
        this.fragmentBackListener = fragmentBackListener
    }

    /**
     * The current fragment is asked first; the page goes back only when the fragment does not
     * take the back press.
     */
    override fun onBackPressed() {
        // With no listener, or one returning false, the normal back handling runs.
        if (fragmentBackListener?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    open fun darkStatusBarFont(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // The status bar is made transparent, with dark icons when darkStatusBarFont() is true.
        // This runs on every resume, so returning screens get their style back.
        ImmersionBar.with(this).transparentBar()
                .statusBarDarkFont(darkStatusBarFont())
                .init()
        initReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBus.getDefault().unregister(this)
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the failure is caught and only printed.
        try {
            networkChangeReceiver?.let {
                unregisterReceiver(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
