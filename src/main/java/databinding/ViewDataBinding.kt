package databinding

import actions.ClickCommand
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner

/**
 * Base of the hand-written bindings. A layout tags a view with the variable numbers it takes: a
 * view tagged "1 33" runs ClickCommand 1 when clicked and shows text 33.
 */
open class ViewDataBinding(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null

    open fun setVariable(id: Int, value: Any?): Boolean = bind(root, id.toString(), value)

    private fun bind(view: View, id: String, value: Any?): Boolean {
        var found = id in (view.tag as? String)?.split(" ").orEmpty()
        if (found) when (value) {
            is ClickCommand -> view.setOnClickListener { value.execute() }
            else -> (view as TextView).text = value as CharSequence?
        }
        if (view is ViewGroup) for (child in view.children) found = bind(child, id, value) || found
        return found
    }
}
