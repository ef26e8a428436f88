package utils

import java.io.Closeable

object IOUtils {
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            // nothing to do: the stream is done with
        }
    }
}
