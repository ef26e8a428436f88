/*
 * Static crypto and encoding helpers: AES encryption and decryption of UTF-8 text using the key
 * from AppContext, URL-safe unwrapped Base64, and uppercase hex MD5 and SHA-1 digests. Failures
 * are swallowed rather than thrown: the cipher methods return empty output and the digest methods
 * return an empty string. CustomBase64 is a separate codec that permutes a fixed 64-character
 * alphabet by a shift value and encodes through a binary string. Encode and decode therefore
 * round-trip only with the same shift.
 */
package app.device;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.lifecycle.AppContext;
import kotlin.collections.ArraysKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import m.v.c.j_2;

public final class CryptoUtils {
    /**
     * Decrypts with the bare "AES" transformation, so mode and padding are the provider defaults,
     * then reads the plaintext as UTF-8. Any failure, such as a wrong key or corrupt input,
     * becomes an empty string, so an empty result may mean either failure or empty plaintext.
     */
    public static final String decrypt(byte[] bytes) {
        j_2.f(bytes, "bytes");
        j_2.f(bytes, "bytes");
        byte[] result;
        try {
            // The key is read from AppContext on each call rather than cached here.
            byte[] key = AppContext.getKey();
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            result = cipher.doFinal(bytes);
            j_2.b(result, "cipher.doFinal(bytes)");
        }
        catch(Exception e) {
            result = new byte[0];
        }

        Charset charset = Charset.forName("UTF-8");
        j_2.b(charset, "Charset.forName(\"UTF-8\")");
        return new String(result, charset);
    }

    /**
     * Mirror of decrypt: UTF-8 bytes go in and AES ciphertext comes out, with the same key source
     * and transformation, so decrypt(encrypt(s)) gives back s while the key is unchanged. Returns
     * an empty array on any failure.
     */
    public static final byte[] encrypt(String value) {
        j_2.f(value, "value");
        byte[] plain = value.getBytes(Charsets.UTF_8);
        j_2.b(plain, "(this as java.lang.String).getBytes(charset)");
        j_2.f(plain, "value");
        byte[] result;
        try {
            byte[] key = AppContext.getKey();
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            result = cipher.doFinal(plain);
            j_2.b(result, "cipher.doFinal(value)");
        }
        catch(Exception e) {
            result = new byte[0];
        }

        return result;
    }

    /**
     * Uses the URL-safe alphabet, with '-' and '_' in place of '+' and '/', and no line breaks,
     * matching encodeBase64. Base64.decode throws IllegalArgumentException on malformed input.
     */
    public static final byte[] decodeBase64(String code) {
        j_2.f(code, "code");
        byte[] decoded = Base64.decode(code, Base64.URL_SAFE | Base64.NO_WRAP);
        j_2.b(decoded, "Base64.decode(code, Base\u2026L_SAFE or Base64.NO_WRAP)");
        return decoded;
    }

    public static final String encodeBase64(byte[] bytes) {
        j_2.f(bytes, "bytes");
        String encoded = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
        j_2.b(encoded, "Base64.encodeToString(by\u2026L_SAFE or Base64.NO_WRAP)");
        return encoded;
    }

    /**
     * Hashes the UTF-8 bytes of str; the result is 32 uppercase hex characters, two for each of
     * MD5's 16 bytes.
     */
    public static final String md5(String str) {
        j_2.f(str, "str");
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        j_2.b(bytes, "(this as java.lang.String).getBytes(charset)");
        return CryptoUtils.md5Hex(bytes);
    }

    public static final String md5Hex(byte[] bytes) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(bytes);
            j_2.b(digest, "MessageDigest.getInstance(\"MD5\").digest(bytes)");
        }
        catch(Exception e) {
            // No exception escapes; if the digest cannot be computed, the result is an empty
            // string.
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        int index = 0;
        int length = digest.length;
        while(index < length) {
            // Masking with 255 maps the signed byte to 0..255, so byte -1 becomes "ff". Values
            // under 16 give a single digit, hence the zero pad: 10 becomes "0a".
            String hex = Integer.toHexString(digest[index] & 255);
            if(hex.length() < 2) {
                hex = "0" + hex;
            }

            buffer.append(hex);
            ++index;
        }

        String result = buffer.toString();
        j_2.b(result, "sb.toString()");
        String upper = result.toUpperCase();
        j_2.b(upper, "(this as java.lang.String).toUpperCase()");
        return upper;
    }

    /**
     * Gives the same format as md5Hex, here 40 uppercase hex characters for SHA-1's 20 bytes, but
     * pads each byte a different way. An empty string means the digest could not be computed.
     */
    public static final String sha1Hex(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            if(digest != null) {
                byte[] hash = digest.digest(bytes);
                StringBuilder builder = new StringBuilder();
                int index = 0;
                int length = hash.length;
                while(index < length) {
                    // OR-ing in 256 forces a three-digit hex value, so the substring always yields
                    // exactly two digits: byte 0x0a becomes "10a", then "0a".
                    String hex = Integer.toHexString(hash[index] & 255 | 256);
                    j_2.b(hex, "Integer.toHexString((dig\u2026Int() and 0xFF or 0x100))");
                    hex = hex.substring(1, 3);
                    j_2.b(hex, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                    builder.append(hex);
                    ++index;
                }

                String result = builder.toString();
                j_2.b(result, "sb.toString()");
                String upper = result.toUpperCase();
                j_2.b(upper, "(this as java.lang.String).toUpperCase()");
                return upper;
            }
        }
        catch(Exception e) {
            // any failure yields an empty digest
        }

        return "";
    }

    public static final class CustomBase64 {
        public final char padChar;

        public final String charsetName;

        public final String alphabet;

        public final int shift;

        /**
         * Bit 2 of defaults replaces charsetName with "UTF-8". The alphabet permutation depends
         * only on shift, so two instances with the same shift share an alphabet.
         */
        public CustomBase64(int shift, String charsetName, int defaults) {
            String charsetName1 = (defaults & 2) != 0 ? "UTF-8" : charsetName;
            j_2.f(charsetName1, "charsetName");
            this.shift = shift;
            this.charsetName = charsetName1;
            char[] chars = "vE2GNUsDWJIOY4c1wuQprPnqfK_zdCLiFH9texZ5-7SkM8yBmohXAg3RTljaV60b".toCharArray();
            j_2.b(chars, "(this as java.lang.String).toCharArray()");
            // shuffle the alphabet depending on the shift
            int length = chars.length;
            int index = 0;
            while(index < length) {
                // Each step swaps position i with a position in i..63 chosen by (i + shift) modulo
                // the count remaining. For shift 3, i=0 swaps indices 0 and 3, and i=62 gives 65 %
                // 2 + 62 = 63. A negative shift can produce a negative index and throw
                // ArrayIndexOutOfBoundsException.
                int swapIndex = (index + this.shift) % (chars.length - index) + index;
                if(swapIndex != index) {
                    char swapped = chars[index];
                    chars[index] = chars[swapIndex];
                    chars[swapIndex] = swapped;
                }

                ++index;
            }

            // With empty separators and no limit, this just rebuilds the permuted chars into a
            // string.
            this.alphabet = ArraysKt.joinToString(chars, "", "", "", -1, "...", null);
            this.padChar = '=';
        }

        /**
         * Turns the encoded bytes into one binary string, left-pads it to whole bytes and
         * right-pads it with zeros to a multiple of 24 bits. It then emits one alphabet char per 6
         * bits. Example: "A" is 01000001 and gets 16 pad bits. Groups 010000 and 010000 both give
         * alphabet[16], and the two zero groups at positions 12 and 18, both at or past 8, become
         * "==".
         */
        public final String encode(String str) {
            j_2.f(str, "str");
            StringBuilder result = new StringBuilder();
            Charset charset = Charset.forName(this.charsetName);
            j_2.b(charset, "Charset.forName(charsetName)");
            byte[] bytes = str.getBytes(charset);
            j_2.b(bytes, "(this as java.lang.String).getBytes(charset)");
            j_2.f(bytes, "bytes");
            // Signum 1 makes the bytes read as an unsigned magnitude.
            String bits = new BigInteger(1, bytes).toString(2);
            while(bits.length() % 8 != 0) {
                bits = "0" + bits;
            }

            j_2.b(bits, "strBytes");
            int padding = 0;
            while(bits.length() % 24 != 0) {
                bits = bits + "0";
                ++padding;
            }

            // Walks the positions 0, 6, 12 and so on; because the length is a multiple of 24, the
            // last start is exactly length - 6.
            IntProgression range = new IntRange(0, bits.length() - 6);
            j_2.e(range, "$this$step");
            j_2.e(6, "step");
            int position = range.getFirst();
            int rangeLast = range.getLast();
            int step = range.getStep() <= 0 ? -6 : 6;
            IntProgression progression = IntProgression.Companion.fromClosedRange(position, rangeLast, step);
            int last = progression.getLast();
            int progressionStep = progression.getStep();
            if(progressionStep >= 0 ? position <= last : position >= last) {
                while(true) {
                    String chunk = bits.substring(position, position + 6);
                    j_2.b(chunk, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                    int value = Integer.parseInt(chunk, 2);
                    // Only a zero group that starts inside the appended padding becomes padChar; a
                    // zero group in real data maps to alphabet[0].
                    if(value == 0 && position >= bits.length() - padding) {
                        result.append(this.padChar);
                    }
                    else {
                        result.append(this.alphabet.charAt(value));
                    }

                    if(position == last) {
                        break;
                    }

                    position += progressionStep;
                }
            }

            String encoded = result.toString();
            j_2.b(encoded, "res.toString()");
            return encoded;
        }

        /**
         * Reverses encode: it skips padChar, maps each char to its 6-bit index in the alphabet and
         * concatenates the bits. It then drops the bits that do not fill a byte and parses each 8
         * bits as a byte. Example: two data chars plus "==" give 12 bits; the first 8 become one
         * byte and the last 4 are dropped. charsetName plays no part here.
         */
        public final byte[] decode(String base64str) {
            j_2.f(base64str, "base64str");
            int length = base64str.length();
            String bits = "";
            int index;
            for(index = 0; index < length; ++index) {
                char current = base64str.charAt(index);
                if(current != this.padChar) {
                    String chunk = Integer.toBinaryString(StringsKt.indexOf(this.alphabet, current, 0, false));
                    while(chunk.length() != 6) {
                        chunk = "0" + chunk;
                    }

                    bits = bits + chunk;
                }
            }

            // Keeps only whole bytes; the leftover bits are the zeros that encode appended as
            // padding.
            String trimmed = bits.substring(0, bits.length() - bits.length() % 8);
            j_2.b(trimmed, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            byte[] decoded = new byte[trimmed.length() / 8];
            int count = trimmed.length() / 8;
            int byteIndex = 0;
            while(byteIndex < count) {
                int start = byteIndex * 8;
                String octet = trimmed.substring(start, start + 8);
                j_2.b(octet, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                // parseInt yields 0..255, and the byte cast wraps values above 127 to negatives,
                // so 200 becomes -56.
                decoded[byteIndex] = ((byte) Integer.parseInt(octet, 2));
                ++byteIndex;
            }

            return decoded;
        }
    }

}
