/*
 * Wraps the private preferences file "user", so every instance in the process sees the same values
 * at once, while apply writes to disk in the background. Defaults are 20 coins, 3 lives, no
 * unlimited lives, pending category 0 and level 1.
 */
package top.fenvolin.quiz.data.models

import android.content.Context

/** The player, kept in SharedPreferences: every instance reads and writes the same values. */
class User(context: Context) {
    private val prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE)

    var coins: Int
        get() = prefs.getInt("coins", 20)
        set(value) = prefs.edit().putInt("coins", value).apply()
    var lives: Int
        get() = prefs.getInt("lives", 3)
        set(value) = prefs.edit().putInt("lives", value).apply()
    var hasUnlimitedLives: Boolean
        get() = prefs.getBoolean("unlimitedLives", false)
        set(value) = prefs.edit().putBoolean("unlimitedLives", value).apply()
    var pendingCategory: Int
        get() = prefs.getInt("pendingCategory", 0)
        set(value) = prefs.edit().putInt("pendingCategory", value).apply()

    fun isUnlocked(category: Int) = "$category" in set("unlocked")
    fun unlock(category: Int) = add("unlocked", category)
    /**
     * Keyed per category, for example level7 for category 7.
     */
    fun level(category: Int) = prefs.getInt("level$category", 1)
    fun setLevel(category: Int, level: Int) = prefs.edit().putInt("level$category", level).apply()
    fun hasClaimed(question: Int) = "$question" in set("claimed")
    fun claim(question: Int) = add("claimed", question)

    private fun set(key: String) = prefs.getStringSet(key, null).orEmpty()
    /**
     * Builds a new set rather than changing the one getStringSet returns, which must not be
     * modified; adding a value already present changes nothing.
     */
    private fun add(key: String, value: Int) = prefs.edit().putStringSet(key, set(key) + "$value").apply()
}
