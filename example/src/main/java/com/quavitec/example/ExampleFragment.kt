/*
 * Shows one line of text for the example page: first its header title, then the network state,
 * then any String posted on EventBus, each replacing the last. @BindEventBus has the base fragment
 * register it so onMessage is called.
 */
package com.quavitec.example

import com.quavitec.base.ui.BaseFragment
import com.quavitec.common.retention.BindEventBus
import com.quavitec.example.databinding.FragmentExampleBinding
import org.greenrobot.eventbus.Subscribe

@BindEventBus
class ExampleFragment : BaseFragment<FragmentExampleBinding, ExampleViewModel>() {

    override fun layoutId(): Int = R.layout.fragment_example

    override fun pageTitle(): String = getString(R.string.fragment_title)

    override fun init() {
        dataBinding.messageTv.text = headerModel.title
    }

    override fun networkChanged(connect: Boolean) {
        dataBinding.messageTv.setText(if (connect) R.string.network_connected else R.string.network_disconnected)
    }

    @Subscribe
    fun onMessage(message: String) {
        dataBinding.messageTv.text = message
    }
}
