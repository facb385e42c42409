package top.fenvolin.quiz

import android.app.Application
import androidx.work.Configuration

/** Lets WorkManager start on demand. */
class QuizApp : Application(), Configuration.Provider {
    override val workManagerConfiguration get() = Configuration.Builder().build()
}
