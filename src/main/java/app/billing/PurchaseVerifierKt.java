/*
 * Checks a billing purchase's signature against a public key bundled as a raw resource. The
 * resource is read whole through a pooled buffer, turned into a Base64 key string by AppContext's
 * codec, parsed as an X.509 RSA key, and used to verify the purchase's original JSON with
 * SHA1withRSA. Empty inputs, bad signature text, an invalid key or a signature error yield false.
 * Other failures leave as exceptions.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.quamevel.vpn.R;

import app.lifecycle.AppContext;
import app.device.ResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class PurchaseVerifierKt {
   public static final boolean verifyPurchase(Purchase purchase) {
      try {
         InputStream is = ResourceUtils.INSTANCE.openRawStream(R.raw.key);
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         // The pooled buffer is returned in the finally block even when a read throws.
         byte[] buffer = AppContext.getBufferPool().acquire();

         try {
            while(true) {
               int len = is.read(buffer);
               if (len < 0) {
                  break;
               }

               bos.write(buffer, 0, len);
            }
         } finally {
            AppContext.getBufferPool().release(buffer);
         }

         byte[] encoded = bos.toByteArray();
         // The bundled public key is stored encoded and is decoded before use
         byte[] decoded = AppContext.getCodec().decode(new String(encoded, m.b0.a.a));
         String base64PublicKey = new String(decoded, m.b0.a.a);
         String signedData = purchase.getOriginalJson();
         String signature = purchase.getSignature();
         // An empty signed JSON, key string or signature returns false before any crypto work.
         if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(signature)) {
            PublicKey key;
            try {
               // Flag 0 is Base64.DEFAULT; malformed key text throws IllegalArgumentException
               // here, which reaches the outer catch and leaves the method.
               byte[] decodedKey = Base64.decode(base64PublicKey, 0);
               KeyFactory keyFactory = KeyFactory.getInstance("RSA");
               key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
               throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
               // A key that does not parse as X.509 leaves the method as an undeclared IOException
               // through rethrow.
               throw new IOException("");
            }

            byte[] sig;
            try {
               // A signature that is not valid Base64 returns false instead of throwing.
               sig = Base64.decode(signature, 0);
            } catch (IllegalArgumentException e) {
               return false;
            }

            try {
               Signature verifier = Signature.getInstance("SHA1withRSA");
               verifier.initVerify(key);
               Charset charset = m.b0.a.a;
               // The JSON is verified as bytes in the charset from m.b0.a.a, the same one used to
               // read the key.
               byte[] bytes = signedData.getBytes(charset);
               verifier.update(bytes);
               return verifier.verify(sig);
            } catch (NoSuchAlgorithmException e) {
               throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
               return false;
            } catch (SignatureException e) {
               return false;
            }
         } else {
            return false;
         }
      } catch (Throwable e) {
         // Every throwable, checked or not, is rethrown unchanged without a throws clause.
         throw rethrow(e);
      }
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
