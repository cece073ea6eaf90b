package app.logging

import android.util.Log
import java.util.logging.Level
import java.util.logging.LogRecord

/** Writes a log line, with the stack trace of its throwable, to Android's log. */
class LogBridge {
    fun log(tag: String?, priority: Int, message: String?, thrown: Throwable?) {
        // A null message and a null tag become empty strings; the stack trace follows on a new
        // line.
        val text = if (thrown == null) message.orEmpty() else "${message.orEmpty()}\n${Log.getStackTraceString(thrown)}"
        Log.println(priority, tag.orEmpty(), text)
    }

    companion object {
        val shared = LogBridge()
    }
}

/** Maps a java.util.logging level to Android's log priority. */
object LevelMapper {
    fun toPriority(record: LogRecord): Int {
        val level = record.level.intValue()
        // Checked from highest to lowest: WARNING (900) maps to WARN, while CONFIG (700) and FINE
        // (500) fall through to DEBUG.
        return when {
            level >= Level.SEVERE.intValue() -> Log.ERROR
            level >= Level.WARNING.intValue() -> Log.WARN
            level >= Level.INFO.intValue() -> Log.INFO
            else -> Log.DEBUG
        }
    }
}
