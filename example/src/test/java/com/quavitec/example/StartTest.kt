/*
 * Checks how the application and MainActivity start under Robolectric. The application is the
 * manifest's ExampleApplication, created before each test, so its hooks have already run when the
 * test reads their flags. The page test reads protected base-class fields with the field helper.
 */
package com.quavitec.example

import android.widget.TextView
import com.bdtd.datastore.DataStoreUtils
import com.quavitec.common.utils.ApplicationUtils
import com.quavitec.example.databinding.ActivityMainBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the example app and its page: jobs 1 and 2. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun appStartSetsUpTheDataStoreBeforeBothHooks() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ExampleApplication)
        // BaseApplication must hand the application to ApplicationUtils.
        assertSame(app, ApplicationUtils.application)
        // The flags are read through DataStoreUtils' single instance. Both being true shows the
        // store was open when each hook ran, and that both hooks ran although multiProcess returns
        // false.
        val preferences = DataStoreUtils.getInstance().preferences
        assertTrue(preferences.getBoolean("initMainProcess", false))
        assertTrue(preferences.getBoolean("initMultiProcess", false))
    }

    @Test
    fun pageStartBindsItsLayoutViewModelAndHeaderAndShowsTheFragment() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val page = controller.get()
        val binding: ActivityMainBinding = page.field("dataBinding")
        // The binding was made over the activity's own content views.
        assertSame(page.findViewById(R.id.headerBackIm), binding.headerBackIm)
        // The listener passed under BR.listener reached the back view.
        assertTrue(binding.headerBackIm.hasOnClickListeners())
        // The header shows pageTitle, which is the app name.
        assertEquals("Example", binding.headerTitleTv.text.toString())
        assertEquals("Example fragment", page.findViewById<TextView>(R.id.messageTv)!!.text.toString())

        val viewModel: ExampleViewModel = page.field("viewModel")
        // recreate keeps the ViewModelStore across the configuration change, so the new activity
        // gets the same viewModel.
        controller.recreate()
        assertSame(viewModel, controller.get().field<ExampleViewModel>("viewModel"))
    }
}
