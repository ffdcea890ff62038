/*
 * Every Logger shares the one threshold in its companion, so setting minLogLevel changes filtering
 * for all instances. The lambda overloads check the level first, so a filtered message is never
 * built.
 */
package com.ralrovio.logger

/**
 * Writes one line per message to standard error, tagged, when its level reaches [minLogLevel].
 */
class Logger(val tag: String) {

    /**
     * Levels compare in declaration order, so DEBUG < WARN; setting minLogLevel to WARN silences
     * every d call.
     */
    enum class Level { DEBUG, WARN }

    companion object {
        var minLogLevel: Level = Level.DEBUG
    }

    fun log(level: Level, tag: String, throwable: Throwable?, message: String?) {
        if (level >= minLogLevel) {
            // Null parts are dropped before joining, so w(e) alone prints "WARN <tag>:" followed
            // by e.toString().
            System.err.println(listOfNotNull("$level $tag:", message, throwable?.toString()).joinToString(" "))
        }
    }

    fun d(message: String) = log(Level.DEBUG, tag, null, message)

    fun d(message: () -> String) {
        if (Level.DEBUG >= minLogLevel) log(Level.DEBUG, tag, null, message())
    }

    fun w(throwable: Throwable? = null, message: String? = null) = log(Level.WARN, tag, throwable, message)

    fun w(throwable: Throwable?, message: () -> String?) {
        if (Level.WARN >= minLogLevel) log(Level.WARN, tag, throwable, message())
    }
}
