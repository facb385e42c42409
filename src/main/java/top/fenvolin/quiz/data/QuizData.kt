/*
 * Parses assets/quiz.json again on every call, with no caching, and maps each array to models.
 * Required fields are read with getInt or getString, which throw JSONException when the field is
 * absent.
 */
package top.fenvolin.quiz.data

import android.content.Context
import org.json.JSONObject
import top.fenvolin.quiz.data.models.Category
import top.fenvolin.quiz.data.models.Question
import top.fenvolin.quiz.data.models.RewardType

/** Reads the categories, questions and apps of assets/quiz.json. */
object QuizData {
    fun categories(context: Context) = read(context, "categories").map {
        Category(it.getInt("id"), it.getInt("parent"), it.getString("title"), it.getInt("price"))
    }

    fun questions(context: Context) = read(context, "questions").map {
        // These are optional: missing coins or lives read as 0.
        val coins = it.optInt("coins")
        val lives = it.optInt("lives")
        // answers becomes a list in array order, so right indexes it; a missing or empty wiki
        // becomes null.
        Question(
            it.getInt("id"), it.getInt("category"), it.getInt("level"), it.getString("question"),
            it.getJSONArray("answers").let { a -> List(a.length()) { i -> a.getString(i) } }, it.getInt("right"), it.optString("wiki").ifEmpty { null },
            when {
                // Coins 10 with lives 1 give Mixed(10, 1), coins 5 alone give Coins(5), and
                // neither positive gives None.
                coins > 0 && lives > 0 -> RewardType.Mixed(coins, lives)
                coins > 0 -> RewardType.Coins(coins)
                lives > 0 -> RewardType.Lives(lives)
                else -> RewardType.None.INSTANCE
            },
        )
    }

    /** Titles and store links of the maker's other apps. */
    fun apps(context: Context) = read(context, "apps").map { it.getString("title") to it.getString("link") }

    private fun read(context: Context, key: String): List<JSONObject> {
        val array = JSONObject(context.assets.open("quiz.json").bufferedReader().use { it.readText() }).getJSONArray(key)
        return List(array.length()) { array.getJSONObject(it) }
    }
}
