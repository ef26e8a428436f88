/*
 * Factory that the EncryptedPrefDelegate lazy calls to build encrypted shared preferences. On API
 * 23 and up it checks a fixed AES-256 GCM key spec and creates the keystore key only if the alias
 * is absent. It then registers Tink and loads or creates two keysets wrapped by that master key: a
 * deterministic AES-SIV set for preference names and an AES-GCM set for values. Both keysets are
 * stored in "__encrypt_sp__" beside the data. The result wraps that same file. Any failure,
 * checked or not, is rethrown unchanged.
 */
package app.storage;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.config.TinkConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.KeyGenerator;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme;
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme;
import androidx.security.crypto.MasterKey;

import app.lifecycle.AppContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Creates the encrypted shared preferences backed by an Android Keystore master key
public final class MasterKeyProvider extends Lambda implements Function0 {
	public static final MasterKeyProvider INSTANCE = new MasterKeyProvider();

	@Override
	public Object invoke() {
		try {
			AppContext.Companion app = AppContext.Companion;
			Context context = app.getContext();
			app.getContext().getApplicationContext();
			MasterKey masterKey;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Purpose 3 is PURPOSE_ENCRYPT (1) OR PURPOSE_DECRYPT (2).
				KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("_androidx_security_master_key_", 3)
						.setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build();
				Objects.requireNonNull(spec, "KeyGenParameterSpec was null after build() check");
				// The checks below reject any spec that is not 256-bit, GCM, NoPadding and
				// encrypt-plus-decrypt, and reject per-operation user authentication.
				if (spec.getKeySize() != 256) {
					throw new IllegalArgumentException(new StringBuilder("invalid key size, want 256 bits got ")
							.append(spec.getKeySize()).append(" bits").toString());
				}

				if (!Arrays.equals(spec.getBlockModes(), new String[]{"GCM"})) {
					throw new IllegalArgumentException(new StringBuilder("invalid block mode, want GCM got ")
							.append(Arrays.toString(spec.getBlockModes())).toString());
				}

				if (spec.getPurposes() != 3) {
					throw new IllegalArgumentException(new StringBuilder("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got ")
							.append(spec.getPurposes()).toString());
				}

				if (!Arrays.equals(spec.getEncryptionPaddings(), new String[]{"NoPadding"})) {
					throw new IllegalArgumentException(new StringBuilder("invalid padding mode, want NoPadding got ")
							.append(Arrays.toString(spec.getEncryptionPaddings())).toString());
				}

				if (spec.isUserAuthenticationRequired() && spec.getUserAuthenticationValidityDurationSeconds() < 1) {
					throw new IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)");
				}

				String keystoreAlias = spec.getKeystoreAlias();
				KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
				// The AndroidKeyStore must be loaded with a null parameter before aliases can be
				// queried.
				keystore.load(null);
				// An existing key is reused, so keysets wrapped on an earlier launch can still be
				// unwrapped.
				if (!keystore.containsAlias(keystoreAlias)) {
					try {
						KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
						keyGenerator.init(spec);
						keyGenerator.generateKey();
					} catch (ProviderException e) {
						// ProviderException is unchecked, and wrapping it gives key generation
						// failures a GeneralSecurityException type.
						throw new GeneralSecurityException(e.getMessage(), e);
					}
				}

				String specAlias = spec.getKeystoreAlias();
				masterKey = new MasterKey(specAlias, spec);
			} else {
				// Below API 23 no keystore key is generated, and the MasterKey carries a null
				// spec.
				masterKey = new MasterKey("_androidx_security_master_key_", null);
			}

			PrefKeyEncryptionScheme keyScheme = PrefKeyEncryptionScheme.AES256_SIV;
			PrefValueEncryptionScheme valueScheme = PrefValueEncryptionScheme.AES256_GCM;
			String keysetPrefName = masterKey.getKeyAlias();
			// Tink primitives must be registered before the keyset managers build or use keysets.
			TinkConfig.register();
			Context appContext = context.getApplicationContext();
			// Names use deterministic encryption, so the same preference name always encrypts to
			// the same stored key and lookups work.
			KeysetHandle keyKeysetHandle = new AndroidKeysetManager.Builder().withKeyTemplate(keyScheme.getKeyTemplate())
					.withSharedPref(appContext, "__androidx_security_crypto_encrypted_prefs_key_keyset__",
					"__encrypt_sp__").withMasterKeyUri("android-keystore://" + keysetPrefName).build().getKeysetHandle();
			KeysetHandle valueKeysetHandle = new AndroidKeysetManager.Builder().withKeyTemplate(valueScheme.getKeyTemplate())
					.withSharedPref(appContext, "__androidx_security_crypto_encrypted_prefs_value_keyset__",
					"__encrypt_sp__").withMasterKeyUri("android-keystore://" + keysetPrefName).build().getKeysetHandle();
			DeterministicAead keyAead = keyKeysetHandle.getPrimitive(DeterministicAead.class);
			Aead valueAead = valueKeysetHandle.getPrimitive(Aead.class);
			return new EncryptedSharedPreferences("__encrypt_sp__", keysetPrefName, appContext.getSharedPreferences("__encrypt_sp__", Context.MODE_PRIVATE),
					valueAead, keyAead);
		} catch (Throwable throwable) {
			// invoke declares no checked exceptions, so rethrow lets keystore and Tink errors
			// escape unchanged.
			throw rethrow(throwable);
		}
	}

	public MasterKeyProvider() {
		super(0);
	}

	// Rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable is thrown; the
		// RuntimeException return type lets callers write throw and end the path.
		throw (T) thrown;
	}
}
