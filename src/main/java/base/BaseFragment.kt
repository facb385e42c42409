/*
 * Gives each fragment a view model of its own, one view model shared by the activity, and a
 * hand-written binding that is built by reflection from the subclass's second type argument.
 * onCreateView inflates the layout and builds the binding. onViewCreated gives the binding its
 * lifecycle owner and the view model, and onDestroyView drops it, so binding is non-null only
 * between those calls. The view models are created lazily and need an attached activity.
 */
package base

import android.app.Application
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import androidx.core.animation.doOnEnd
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import databinding.ViewDataBinding
import java.lang.reflect.ParameterizedType
import kotlin.math.hypot
import top.fenvolin.quiz.data.models.User

/** What the screens of one activity share. */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    val user = User(application)
}

/** Shows [layoutId] through a binding [B] that takes [viewModel] as variable [variableId]. */
abstract class BaseFragment<VM : ViewModel, B : ViewDataBinding> : Fragment() {
    abstract val viewModelClass: Class<VM>
    abstract val layoutId: Int
    abstract val variableId: Int

    /**
     * AndroidViewModelFactory builds view models whose only constructor argument is the
     * Application, as AppViewModel and the screens' view models have.
     */
    private val factory by lazy { ViewModelProvider.AndroidViewModelFactory(requireActivity().application) }
    val viewModel: VM by lazy { ViewModelProvider(this, factory).get(viewModelClass) }
    /**
     * Scoped to the activity, so every fragment of that activity gets the same instance.
     */
    val appViewModel: AppViewModel by lazy { ViewModelProvider(requireActivity(), factory).get(AppViewModel::class.java) }
    var binding: B? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)
        // This works only when the concrete fragment extends BaseFragment directly with concrete
        // type arguments and B has a public constructor taking one View; otherwise the cast or the
        // constructor lookup throws.
        @Suppress("UNCHECKED_CAST")
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<B>
        binding = type.getConstructor(View::class.java).newInstance(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The owner is set before setVariable because bindings such as FragmentResultsBinding
        // observe LiveData with it.
        binding?.lifecycleOwner = viewLifecycleOwner
        binding?.setVariable(variableId, viewModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** A circular reveal of the colour resource [color] over [view], from its centre outwards, or inwards when [reverse]. */
    fun revealLayout(view: View, color: Int, reverse: Boolean) {
        // The end radius is the full diagonal: a 300 by 400 view reveals from (150, 200) with
        // radius 500.
        val radius = hypot(view.width.toFloat(), view.height.toFloat())
        view.foreground = ColorDrawable(view.context.getColor(color))
        ViewAnimationUtils.createCircularReveal(
            view, view.width / 2, view.height / 2, if (reverse) radius else 0f, if (reverse) 0f else radius
        ).apply {
            // The colour overlay stays only while the animation runs.
            doOnEnd { view.foreground = null }
            start()
        }
    }
}
