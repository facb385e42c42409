/*
 * Builds a vertical list of buttons in code, one per app in quiz.json, rather than inflating a
 * layout.
 */
package top.fenvolin.quiz.ui.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import top.fenvolin.quiz.data.QuizData
import top.fenvolin.quiz.data.models.User

/** The maker's other apps: opening one opens its store page and unlocks the pending category. */
class MoreAppsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            for ((title, link) in QuizData.apps(context)) addView(Button(context).apply {
                text = title
                setOnClickListener {
                    val user = User(context)
                    // Unlocks whatever category is pending, which is 0 when none was set, before
                    // the store page opens.
                    user.unlock(user.pendingCategory)
                    // ACTION_VIEW lets the system pick the app that handles the link.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
            })
        }
}
