/*
 * Reads which category to list; a missing key gives 0, the root.
 */
package subs

import android.os.Bundle

class SubsFragmentArgs(val categoryId: Int = 0) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SubsFragmentArgs(bundle.getInt("categoryId"))
    }
}
