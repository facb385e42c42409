/*
 * Shows a layout as a full-width sheet at the bottom of the screen, and returns a tag binding for
 * it; call bind before present.
 */
package base

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import databinding.ViewDataBinding

/** A dialog at the bottom of the screen showing one bound layout. */
class SheetDialog(context: Context?) : Dialog(context!!) {
    fun bind(layoutId: Int, onCancel: (() -> Unit)? = null): ViewDataBinding {
        val view = layoutInflater.inflate(layoutId, null)
        setContentView(view)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // This runs only on cancel, such as back or a touch outside, and not on dismiss.
        setOnCancelListener { onCancel?.invoke() }
        return ViewDataBinding(view)
    }

    fun present() = show()
}
