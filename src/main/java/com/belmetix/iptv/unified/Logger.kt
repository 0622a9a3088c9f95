package com.belmetix.iptv.unified

/**
 * Debug and error logging, handed on to PlatformUtils.log; an error's throwable is appended as its
 * stack trace.
 */
object Logger {
    fun d(tag: String, msg: String) = PlatformUtils.log(tag, msg)

    /**
     * A null throwable logs msg alone; otherwise its stack trace follows on a new line.
     */
    fun e(tag: String, msg: String, t: Throwable? = null) =
        PlatformUtils.log(tag, if (t == null) msg else "$msg\n${t.stackTraceToString()}", isError = true)
}
