package top.fenvolin.quiz.data.models

/** [right] is the index of the right one of [answers]. */
data class Question(
    val id: Int,
    val category: Int,
    val level: Int,
    val question: String,
    val answers: List<String>,
    val right: Int,
    val wiki: String?,
    val reward: RewardType,
)
