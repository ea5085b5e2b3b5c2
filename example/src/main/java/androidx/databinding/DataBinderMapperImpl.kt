/*
 * Maps the app's two layouts to their bindings when a layout with one root view is inflated.
 */
package androidx.databinding

import android.view.View
import com.quavitec.example.R
import com.quavitec.example.databinding.ActivityMainBinding
import com.quavitec.example.databinding.FragmentExampleBinding

/**
 * The layout-to-binding map that DataBindingUtil loads by this name, which the data binding
 * compiler would generate, written by hand.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * Each binding is built over the inflated root view; a layout id not listed here gives null,
     * so no binding exists for it.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.activity_main -> ActivityMainBinding(view)
            R.layout.fragment_example -> FragmentExampleBinding(view)
            else -> null
        }

    /**
     * Layouts with several root views get no binding.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    /**
     * Tag lookups answer 0 and binding ids have no names.
     */
    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
