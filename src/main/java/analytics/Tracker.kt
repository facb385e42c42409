package analytics

import android.util.Log

enum class EventType { CLICK, WIKI }

data class TrackEvent(val type: EventType, val data: String = "")

/** The analytics service can't be had here, so events are only logged. */
object Tracker {
    suspend fun track(event: TrackEvent) = Logger.log(this, event.toString())
}

object Logger {
    @JvmStatic
    fun log(source: Any, message: String) {
        Log.d(source.javaClass.simpleName, message)
    }
}
