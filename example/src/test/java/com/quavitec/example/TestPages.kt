/*
 * Gives the tests a fragment and a page without @BindEventBus, so EventBus checks can show they
 * are never registered. Tests set TestFragment's two flags before the fragment is shown.
 */
package com.quavitec.example

import com.quavitec.base.ui.BaseActivity
import com.quavitec.base.ui.BaseFragment
import com.quavitec.example.databinding.ActivityMainBinding
import com.quavitec.example.databinding.FragmentExampleBinding

/** A fragment with answers a test sets, and without @BindEventBus. */
class TestFragment : BaseFragment<FragmentExampleBinding, ExampleViewModel>() {
    var sharesPageViewModel = false
    var takesBackPress = false

    override fun layoutId(): Int = R.layout.fragment_example

    override fun pageTitle(): String = "Test"

    override fun init() {}

    /**
     * True makes the fragment use the page's viewModel, as PageTest checks.
     */
    override fun skipBaseViewModel(): Boolean = sharesPageViewModel

    /**
     * True consumes the back press, so the page does not finish.
     */
    override fun onBackPressed(): Boolean = takesBackPress
}

/** A page without @BindEventBus. */
class PlainPage : BaseActivity<ActivityMainBinding, ExampleViewModel>() {
    override fun layoutId(): Int = R.layout.activity_main

    override fun init() {}
}
