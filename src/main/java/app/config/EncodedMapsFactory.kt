/*
 * Starts the encoded default map empty; setDefaults fills it with decoded entries.
 */
package app.config

object EncodedMapsFactory : () -> HashMap<String, String> {
    override fun invoke(): HashMap<String, String> {
        return HashMap()
    }
}
