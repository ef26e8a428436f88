package utils

/**
 * Stand-in for the app's decoder of its hidden strings (the byte arrays KTNTService hands it). The
 * strings stay hidden: it decodes nothing and answers an empty string.
 */
object StringCodec {
    fun decode(bytes: ByteArray): String = ""
}
