package top.fenvolin.quiz.data.models

/** A category of questions under [parent] (0 is the root); [price] in coins, 0 when free. */
data class Category(val id: Int, val parent: Int, val title: String, val price: Int)
