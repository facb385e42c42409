/*
 * Backs the categories screen. load fills CategoriesAdapter with the children of the set category,
 * and buying, opening and pending categories read and write the stored User. refresh posts the
 * stored counts through coinsEvent and livesEvent. coinsCount, livesCount and unlimitedLives are
 * set from outside this class and drive SubsBinding.
 */
package subs

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import top.fenvolin.quiz.R
import top.fenvolin.quiz.data.QuizData
import top.fenvolin.quiz.data.models.Category
import top.fenvolin.quiz.data.models.User

class SubsViewModel(application: Application) : AndroidViewModel(application) {
    private val user = User(application)
    private var category = 0

    val adapter = CategoriesAdapter()
    val coinsEvent = MutableLiveData<Int>()
    val livesEvent = MutableLiveData<Int>()
    val coinsCount = ObservableInt()
    val livesCount = ObservableInt()
    val unlimitedLives = ObservableBoolean()
    /** The coins last shown. */
    var coins = 0
        private set
    /**
     * Read from storage on each access, unlike coins.
     */
    val lives get() = user.lives

    fun setCategory(id: Int) { category = id }

    fun setCoins(coins: Int) { this.coins = coins }

    /** Shows the categories of the set category. */
    fun load() = adapter.submit(QuizData.categories(getApplication()).filter { it.parent == category })

    fun refresh() {
        // postValue may be called from any thread; observers get the value later on the main
        // thread, and only the latest value of quick repeats.
        coinsEvent.postValue(user.coins)
        livesEvent.postValue(user.lives)
    }

    /** Free, bought or unlocked. */
    fun isCategoryUnlocked(id: Int) =
        user.isUnlocked(id) || QuizData.categories(getApplication()).any { it.id == id && it.price == 0 }

    fun onCategoryOpened(id: Int) {
        // This uses the observable flag rather than User's stored one. It has no lower bound, so
        // the caller decides whether a category opens at 0 lives; 3 lives become 2.
        if (!unlimitedLives.get()) user.lives--
    }

    fun setPendingCategory(id: Int) { user.pendingCategory = id }

    /** Spends the category's price and unlocks it; with too few coins nothing is bought. */
    fun buyCategory(category: Category) {
        // With a price of 30, 50 coins become 20 and the category unlocks, while 20 coins leave
        // both the coins and the lock unchanged.
        if (user.coins < category.price) return
        user.coins -= category.price
        user.unlock(category.id)
        refresh()
    }
}

/**
 * Lists categories by title; the listeners default to no-ops, so clicks before setOnSelect or
 * setOnInfo do nothing.
 */
class CategoriesAdapter : RecyclerView.Adapter<CategoriesAdapter.Holder>() {
    private var categories = listOf<Category>()
    private var onSelect: (Category) -> Unit = {}
    private var onInfo: (Category) -> Unit = {}

    fun setOnSelect(listener: (Category) -> Unit) { onSelect = listener }

    fun setOnInfo(listener: (Category) -> Unit) { onInfo = listener }

    fun submit(list: List<Category>) {
        categories = list
        // Redraws every row, since the whole list is replaced.
        notifyDataSetChanged()
    }

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = categories[position]
        holder.title.text = category.title
        // The listeners are set anew on each bind, so a recycled row reports the category now at
        // its position.
        holder.itemView.setOnClickListener { onSelect(category) }
        holder.info.setOnClickListener { onInfo(category) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.category_title)
        val info: View = view.findViewById(R.id.category_info)
    }
}
