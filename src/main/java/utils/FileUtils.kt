package utils

import app.lifecycle.AppContext
import java.io.File

object FileUtils {
    fun baseDir(): File = AppContext.baseDir()

    fun child(parent: File, name: String): File = File(parent, name)

    /** Deletes the file, or the folder with all it holds. */
    fun delete(file: File): Boolean = file.deleteRecursively()

    /** Copies from onto to; false when nothing was copied (a file onto itself, or a failure). */
    fun copy(from: File, to: File): Boolean {
        if (from.canonicalPath == to.canonicalPath) return false
        return try {
            from.copyTo(to, true)
            true
        } catch (e: Exception) {
            false
        }
    }
}
