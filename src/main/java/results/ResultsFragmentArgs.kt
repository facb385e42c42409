/*
 * Reads a results screen's arguments; getInt yields 0 for any missing key.
 */
package results

import android.os.Bundle

class ResultsFragmentArgs(val category: Int, val id: Int, val level: Int) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            ResultsFragmentArgs(bundle.getInt("category"), bundle.getInt("id"), bundle.getInt("level"))
    }
}
