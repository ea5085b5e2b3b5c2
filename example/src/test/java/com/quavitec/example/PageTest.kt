/*
 * Drives MainActivity and its fragments under Robolectric to check what the base classes give a
 * page: header clicks, network broadcasts, EventBus registration, status bar style, toasts, view
 * model scope and back handling. Each test gets a new, resumed MainActivity from the constructor,
 * with ExampleFragment already in the container. show swaps in a TestFragment synchronously, so
 * the next line sees it. Text checks read the fragment's TextView and the latest toast.
 */
package com.quavitec.example

import android.graphics.Color
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.WindowInsetsController
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.quavitec.common.data.model.HeaderModel
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** Jobs 3 to 9: the page and the fragment as the example app runs them. */
@RunWith(RobolectricTestRunner::class)
class PageTest {

    /**
     * setup runs create, start, post-create, resume and visible, so MainActivity.init has already
     * added ExampleFragment.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val page = controller.get()
    /**
     * Looked up on each use, because tests replace the fragment.
     */
    private val fragment get() = page.supportFragmentManager.findFragmentById(R.id.container)!!
    /**
     * messageTv is the root of the fragment layout, so this reads whichever fragment is in the
     * container.
     */
    private val message get() = page.findViewById<TextView>(R.id.messageTv)!!.text.toString()

    private fun show(fragment: TestFragment) =
        page.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()

    @Test
    fun headerBackClickFinishesThePageOtherClicksDoNot() {
        val back = page.findViewById<View>(R.id.headerBackIm)!!
        // The page is the header's click listener; a click on a view other than the back view must
        // not finish it.
        page.onClick(page.findViewById(R.id.headerTitleTv)!!)
        // The long click is reported as handled, yet the page does not finish.
        assertTrue(back.performLongClick())
        assertFalse(page.isFinishing)
        // Only a plain click on the back view finishes the page.
        back.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun networkChangesAfterTheFirstBroadcastReachPageAndFragment() {
        // Robolectric's ConnectivityManager shadow supplies the active network the receiver reads.
        val connectivity = shadowOf(page.getSystemService(ConnectivityManager::class.java))
        // Sets the network, sends the connectivity broadcast, runs the main looper so the receiver
        // acts, and returns the latest toast text, or null if none was shown.
        fun broadcast(network: NetworkInfo?): String? {
            connectivity.setActiveNetworkInfo(network)
            page.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowToast.getTextOfLatestToast()
        }
        // The arguments are detailed state, type, subtype, availability and state.
        val connected = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        val disconnected = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)

        // The first broadcast after registration is not passed on: there is no toast, and the
        // fragment still shows its title.
        assertNull(broadcast(disconnected))
        assertEquals("Example fragment", message)
        // Later changes reach both the page, as a toast, and the fragment, as text.
        assertEquals("Network connected", broadcast(connected))
        assertEquals("Network connected", message)
        assertEquals("Network disconnected", broadcast(disconnected))
        assertEquals("Network disconnected", message)
        broadcast(connected)
        // Going from connected to no active network counts as disconnected.
        assertEquals("Network disconnected", broadcast(null))
        assertEquals("Network disconnected", message)
    }

    @Test
    fun eventBusReachesAnnotatedPageAndFragmentWhileTheyLive() {
        // getDefault is one bus for the whole process, so a page or fragment must unregister when
        // it ends.
        val bus = EventBus.getDefault()
        val exampleFragment = fragment
        // A posted String reaches both onMessage methods: the page shows a toast and the fragment
        // sets its text.
        bus.post("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        assertEquals("hello", message)

        val plainFragment = TestFragment()
        // Replacing ExampleFragment destroys it, and it must unregister; TestFragment has no
        // @BindEventBus and is never registered.
        show(plainFragment)
        assertFalse(bus.isRegistered(exampleFragment))
        assertFalse(bus.isRegistered(plainFragment))
        // Destroying the page unregisters it; a page without the annotation is never registered.
        controller.pause().stop().destroy()
        assertFalse(bus.isRegistered(page))
        assertFalse(bus.isRegistered(Robolectric.buildActivity(PlainPage::class.java).setup().get()))
    }

    @Test
    fun resumeMakesTheStatusBarTransparentWithDarkFont() {
        // Resume sets a transparent status bar with the light-status-bars appearance, which draws
        // dark icons and text.
        assertEquals(Color.TRANSPARENT, page.window.statusBarColor)
        val appearance = page.window.insetsController!!.systemBarsAppearance
        assertTrue(appearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS != 0)
    }

    @Test
    fun showToastShowsAResourceOrAText() {
        // The resource form resolves the string; R.string.back reads Back.
        page.showToast(R.string.back)
        assertEquals("Back", ShadowToast.getTextOfLatestToast())
        page.showToast("Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fragmentStartMakesItsViewModelHeaderAndBecomesTheBackListener() {
        val exampleFragment = fragment
        // The fragment's viewModel is the one ViewModelProvider gives for the fragment itself, so
        // it differs from the page's.
        assertSame(ViewModelProvider(exampleFragment)[ExampleViewModel::class.java], exampleFragment.field("viewModel"))
        assertNotSame(page.field<Any>("viewModel"), exampleFragment.field<Any>("viewModel"))
        // headerModel takes its title from pageTitle.
        assertEquals("Example fragment", exampleFragment.field<HeaderModel>("headerModel").title)
        assertEquals("Example fragment", message)
        // A started fragment registers itself as the page's back listener.
        assertSame(exampleFragment, page.fragmentBackListener)

        // With skipBaseViewModel true the fragment takes the page's viewModel instead, and still
        // becomes the back listener.
        val shared = TestFragment().apply { sharesPageViewModel = true }
        show(shared)
        assertSame(page.field<Any>("viewModel"), shared.field<Any>("viewModel"))
        assertSame(shared, page.fragmentBackListener)
    }

    @Test
    fun backPressAsksTheFragmentFirst() {
        // A fragment whose onBackPressed returns true consumes the press, so the page stays.
        show(TestFragment().apply { takesBackPress = true })
        page.onBackPressed()
        assertFalse(page.isFinishing)

        // When the fragment returns false, the page handles the press and finishes.
        show(TestFragment())
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }
}
