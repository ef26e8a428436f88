/*
 * Writes error and info messages, including exception stack traces, either to logcat or to the end
 * of a log file, depending on flags read from AppContext on every call. Each entry point builds
 * its tag the same way, wrapping the caller's tag between two copies of AppContext's log tag.
 * Logcat wins whenever it is enabled, so the file is written only when logcat is off and file
 * logging is on.
 */
package app.json

import android.util.Log
import app.lifecycle.AppContext
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintStream

object FileLogger {

    /**
     * Passes an empty tag, so the tag becomes the app tag, two spaces, then the app tag again.
     */
    fun logException(exp: Exception) {
        logExceptionWithTag("", exp)
    }

    fun logExceptionWithTag(tag: String, exp: Exception) {
        val appCtx = AppContext
        val cTag = "${appCtx.logTag()}"
        val logTag = "$cTag $tag $cTag"
        val stream = ByteArrayOutputStream()
        try {
            // The trace is rendered into memory first so it can go to logcat or the file as a
            // single string.
            exp.printStackTrace(PrintStream(stream))
        } catch (e: IOException) {
            // ignore
        }
        val errorMsg = stream.toString()
        if (appCtx.isLogcatEnabled()) {
            Log.e(logTag, errorMsg)
        } else if (appCtx.isFileLogEnabled()) {
            val totalStr = "$logTag: $errorMsg"
            try {
                // Once the file is larger than logSizeLimit it is deleted and this entry starts a
                // fresh file, so the log does not keep growing past the limit.
                if (appCtx.logFile().length() > AppContext.logSizeLimit) {
                    appCtx.logFile().delete()
                }
                // The file is opened in append mode and closed by use after each write; any
                // failure only prints a line to standard output, and the message is lost.
                FileOutputStream(appCtx.logFile(), true).use { it.write(totalStr.toByteArray()) }
            } catch (e: java.lang.Exception) {
                println("append file error")
            }
        }
    }

    fun logErrorWithTag(tag: String, msg: String) {
        val appCtx = AppContext
        val cTag = "${appCtx.logTag()}"
        val logTag = "$cTag $tag $cTag"
        if (appCtx.isLogcatEnabled()) {
            Log.e(logTag, msg)
        } else if (appCtx.isFileLogEnabled()) {
            val totalStr = "$logTag: $msg"
            try {
                if (appCtx.logFile().length() > AppContext.logSizeLimit) {
                    appCtx.logFile().delete()
                }
                FileOutputStream(appCtx.logFile(), true).use { it.write(totalStr.toByteArray()) }
            } catch (e: java.lang.Exception) {
                println("append file error")
            }
        }
    }

    fun logInfoMessage(msg: String) {
        logInfoWithTag("", msg)
    }

    fun logInfoWithTag(tag: String, msg: String) {
        val appCtx = AppContext
        val cTag = "${appCtx.logTag()}"
        val logTag = "$cTag $tag $cTag"
        if (appCtx.isLogcatEnabled()) {
            Log.i(logTag, msg)
        } else if (appCtx.isFileLogEnabled()) {
            val totalStr = "$logTag: $msg"
            try {
                if (appCtx.logFile().length() > AppContext.logSizeLimit) {
                    appCtx.logFile().delete()
                }
                FileOutputStream(appCtx.logFile(), true).use { it.write(totalStr.toByteArray()) }
            } catch (e: java.lang.Exception) {
                println("append file error")
            }
        }
    }

}
