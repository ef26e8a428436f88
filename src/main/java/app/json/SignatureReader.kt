/*
 * Reads the running app's first signing certificate through reflection on PackageManager and
 * hashes it to a SHA-1 hex string with CryptoUtils. Every reflective lookup takes its member name
 * from the lazily loaded list, picked by position. getSignatureHash calls getSignature, then a
 * no-argument method on the returned object, and hashes the bytes that method returns.
 * getSignature picks one of two lookup paths by SDK level.
 */
package app.json

import android.content.pm.PackageManager
import android.os.Build
import app.device.CryptoUtils
import app.lifecycle.AppContext
import java.lang.reflect.Array
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object SignatureReader {
    // Member names used for reflection; they stay hidden in the encoded literal below
    private val stringVars: List<String> by lazy(StringVarsLoader)

    fun getStringVars2(): List<String> = stringVars

    /**
     * Implementing Function0 lets this object be passed straight to lazy as its initializer.
     */
    object StringVarsLoader : Function0<List<String>> {
        override fun invoke(): List<String> {
            val encoded =
                "fX9c8ULAfXMAz1ubmX9w9YqhwcLQ9Y9zbhuquiQdW0tdn09ASHnBbNL-n0M-SHuASHnBbhuquYi7sXLBSrfqSrfxc0qrSH9k2glXSXAMuh9Q2rAd48lNf9fbcXqNz1ic99AicglxsDuGW8fU2H9xbiLFmzY="
            // The result is indexed by position (0 to 6) throughout this object. The names stay
            // hidden: nothing here decodes them, so the lookups below find no member.
            return ByteArray(0)
                .toString(Charsets.UTF_8)
                .split("|")
        }
    }

    fun getSignatureHash(): String {
        val signature = getSignature()
        // getDeclaredMethod only finds methods declared on the exact runtime class, not inherited
        // ones.
        val method: Method = signature.javaClass.getDeclaredMethod(getStringVars2()[4])
        method.isAccessible = true
        // If the invoked method returns anything other than a byte array, the cast throws
        // ClassCastException.
        return CryptoUtils.sha1Hex(method.invoke(signature) as ByteArray)
    }

    // Reads the app's first signing certificate through reflection on PackageManager
    @Throws(
        IllegalAccessException::class,
        NoSuchFieldException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun getSignature(): Any {
        val packageManager = AppContext.getContext().getPackageManager()
        val packageName = AppContext.getContext().getPackageName()
        // Both branches use entry 1 for a method taking a String and a primitive int. From API 28
        // the branch uses entries 0, 2 and 3; below it, entries 5 and 6.
        val signers: Any = if (Build.VERSION.SDK_INT >= 28) {
            val field = PackageManager::class.java.getDeclaredField(
                getStringVars2()[0]
            )
            field.isAccessible = true
            val flageSigning = field.getInt(packageManager)
            val method: Method = PackageManager::class.java.getDeclaredMethod(
                getStringVars2()[1], *arrayOf<Class<*>>(
                    String::class.java, Int::class.javaPrimitiveType!!
                )
            )
            method.isAccessible = true
            val packageInfo =
                method.invoke(packageManager, *arrayOf<Any>(packageName, flageSigning))
            val fieldSignatureInfo: Field = packageInfo.javaClass.getDeclaredField(getStringVars2()[2])
            fieldSignatureInfo.isAccessible = true
            val apkContentsSigners = fieldSignatureInfo.get(packageInfo)
            val methodSigning: Method =
                apkContentsSigners.javaClass.getDeclaredMethod(getStringVars2()[3])
            methodSigning.isAccessible = true
            methodSigning.invoke(apkContentsSigners)
        } else {
            val value = PackageManager::class.java.getDeclaredField(
                getStringVars2()[5]
            )
            value.isAccessible = true
            val valueSign = value.getInt(packageManager)
            val method: Method = PackageManager::class.java.getDeclaredMethod(
                getStringVars2()[1], *arrayOf<Class<*>>(
                    String::class.java,
                    Int::class.javaPrimitiveType!!
                )
            )
            method.isAccessible = true
            val obj = method.invoke(packageManager, *arrayOf<Any>(packageName, valueSign))
            val signatures: Field = obj.javaClass.getDeclaredField(
                getStringVars2()[6]
            )
            signatures.isAccessible = true
            signatures.get(obj)
        }
        // Array.get works on any array type; index 0 is the first signer. It throws on an empty
        // array or a non-array value.
        return Array.get(signers, 0)
    }
}
