package app.web.home

import app.lifecycle.AppContext
import app.device.ResourceUtils
import com.quamevel.vpn.R
import java.io.ByteArrayOutputStream

/**
 * Reads the raw `video` resource fully and returns it as a UTF-8 string,
 * using a pooled buffer for the copy.
 */
          object RawVideoReader: () -> String {
              override fun invoke(): String {
               val input = ResourceUtils.openRawStream(R.raw.video)
               val output = ByteArrayOutputStream()
               val buffer = AppContext.getBufferPool().acquire()
               try {
                var length = 0
                // read returns -1 at end of stream; a zero count writes nothing and loops again.
                while (input.read(buffer).also { length = it } >= 0) {
                 output.write(buffer, 0, length)
                }
               } finally {
                // Released in finally so the pooled buffer is returned and the stream closed even
                // when reading throws.
                AppContext.getBufferPool().release(buffer)
                input.close()
               }
               // Decoding only after the full copy keeps multi-byte characters split across reads
               // intact.
               return output.toByteArray().toString(kotlin.text.Charsets.UTF_8)
              }
          }
