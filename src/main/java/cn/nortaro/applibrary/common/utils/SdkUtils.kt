package cn.nortaro.applibrary.common.utils

import java.io.PrintWriter
import java.io.StringWriter

object SdkUtils {
    /**
     * The exception's message, or its class name and message when it has none of its own.
     */
    fun getErrorMessage(e: Throwable): String {
        return e.message ?: e.toString()
    }

    fun stackTraceToString(e: Throwable): String {
        val writer = StringWriter()
        e.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }
}
