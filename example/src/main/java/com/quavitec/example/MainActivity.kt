/*
 * Runs the example page: it binds the header model, puts one ExampleFragment in the container, and
 * reports network changes and EventBus strings as toasts. The click listener reaches the header's
 * back view under BR.listener.
 */
package com.quavitec.example

import com.quavitec.base.ui.BaseActivity
import com.quavitec.common.retention.BindEventBus
import com.quavitec.example.databinding.ActivityMainBinding
import org.greenrobot.eventbus.Subscribe

@BindEventBus
class MainActivity : BaseActivity<ActivityMainBinding, ExampleViewModel>() {

    override fun layoutId(): Int = R.layout.activity_main

    override fun pageTitle(): String = getString(R.string.app_name)

    override fun dataBindingClickListenerVariable(): Int = BR.listener

    override fun init() {
        dataBinding.setVariable(BR.header, headerModel)
        // After a recreate the fragment manager restores the fragment, so a new one is added only
        // when the container is empty.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            // commitNow attaches the fragment before init returns, so its text is set by the time
            // setup ends.
            supportFragmentManager.beginTransaction().add(R.id.container, ExampleFragment()).commitNow()
        }
    }

    override fun networkChanged(connect: Boolean) {
        showToast(if (connect) R.string.network_connected else R.string.network_disconnected)
    }

    @Subscribe
    fun onMessage(message: String) {
        showToast(message)
    }
}
