/*
 * Forwards each java.util.logging record to the shared LogBridge, mapping its level to a priority;
 * close and flush do nothing.
 */
package app.logging

import java.util.logging.Handler
import java.util.logging.LogRecord

object ForwardingLogHandler : Handler() {
    override fun publish(record: LogRecord) {
        LogBridge.shared.log(
            record.loggerName,
            LevelMapper.toPriority(record),
            record.message,
            record.thrown
        )
    }

    override fun close() {}

    override fun flush() {}
}
