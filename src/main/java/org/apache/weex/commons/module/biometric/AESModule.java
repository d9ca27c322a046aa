/*
 * Exposes to JavaScript one Android Keystore AES key, stored under an alias built from the app's
 * package name, that encrypts and decrypts strings only after the user passes a biometric prompt.
 * createKey deletes any old key and generates a new one that requires user authentication.
 * encrypted and decrypted build an AES/CBC/PKCS7 cipher on that key and hand it to a
 * BiometricPrompt, whose EncryptedCallback or DecryptedCallback finishes the work on
 * PROMPT_EXECUTOR and replies through the JSCallback. When cipher setup reports the key
 * permanently invalidated, the key is deleted and the reply carries hasChange.
 */
package org.apache.weex.commons.module.biometric;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AESModule extends WXModule {
    /**
     * Resolves to "AES/CBC/PKCS7Padding"; block mode and padding must match those given to the key
     * in generateSecretKey, or the Keystore rejects cipher init.
     */
    private final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/" +
            KeyProperties.BLOCK_MODE_CBC + "/" +
            KeyProperties.ENCRYPTION_PADDING_PKCS7;

    /** One thread, kept for the process, for every prompt's callbacks. */
    private static final ExecutorService PROMPT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Runs off the UI thread and returns synchronously: the sensor status map from BiometricUtils
     * plus hasChange, which is true only when initialising a cipher on the stored key throws
     * KeyPermanentlyInvalidatedException.
     */
    @JSMethod(uiThread = false)
    public Map<String, Object> isSensorAvailableSync(JSONObject jsonObject) {
        Map<String, Object> data = BiometricUtils.isSensorAvailableSync(mWXSDKInstance.getContext(), jsonObject);
        data.put("hasChange", this.checkBiometricChange());
        return data;
    }

    /**
     * Errors found before the prompt are answered at once; after a successful prompt the answer
     * arrives later from EncryptedCallback on PROMPT_EXECUTOR.
     */
    @JSMethod
    public void encrypted(final JSONObject jsonObject, final JSCallback callback) {
        try {
            SecretKey secretKey = this.getSecretKey();
            // No entry under the alias means createKey has not run or the key was deleted, so no
            // prompt is shown.
            if (secretKey == null) {
                final Map<String, Object> data = new HashMap<>();
                data.put("success", false);
                data.put("errorCode", -1);
                data.put("error", "biometric key not exist");
                if (callback != null) {
                    callback.invokeAndKeepAlive(data);
                }
                return;
            }

            String payload = jsonObject.getString("payload");
            // A request without a payload key ends here with "error params".
            if (!jsonObject.containsKey("payload")) {
                final Map<String, Object> data = new HashMap<>();
                data.put("success", false);
                data.put("errorCode", -1);
                data.put("error", "error params");
                if (callback != null) {
                    callback.invokeAndKeepAlive(data);
                }
                return;
            }

            // Optional settings: prompt title (default empty), cancel button text (default 取消) and
            // whether the device credential may replace biometrics (default false).
            String promptMessage = jsonObject.containsKey("promptMessage") ? jsonObject.getString("promptMessage") : "";
            String cancelButtonText = jsonObject.containsKey("cancelButtonText") ? jsonObject.getString("cancelButtonText") : "取消";
            boolean allowDeviceCredentials = jsonObject.containsKey("allowDeviceCredentials") ? jsonObject.getBoolean("allowDeviceCredentials") : false;

            SecureRandom secureRandom = new SecureRandom();
            byte[] ivSpecBytes = new byte[16];
            secureRandom.nextBytes(ivSpecBytes);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the cipher generates a random one for CBC; EncryptedCallback
            // returns it as iv, and decrypted needs that exact value back.
            cipher.init(Cipher.ENCRYPT_MODE, this.getSecretKey(), secureRandom);
            final EncryptedCallback authenticationCallback = new EncryptedCallback(callback, payload);

            // The context must be a FragmentActivity; any other context throws ClassCastException,
            // which the generic catch turns into an error reply.
            final FragmentActivity activity = (FragmentActivity) mWXSDKInstance.getContext();
            final BiometricPrompt biometricPrompt = new BiometricPrompt(activity, PROMPT_EXECUTOR, authenticationCallback);
            // Wrapping the cipher ties it to this authentication, so the auth-required key only
            // becomes usable for doFinal inside the callback after the user succeeds.
            final BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
            biometricPrompt.authenticate(BiometricUtils.getPromptInfo(promptMessage, cancelButtonText, allowDeviceCredentials), cryptoObject);
        } catch (KeyPermanentlyInvalidatedException e) {
            final Map<String, Object> data = new HashMap<>();
            data.put("success", false);
            data.put("hasChange", true);
            data.put("error", "Error signing payload: " + e.getMessage());
            if (callback != null) {
                callback.invokeAndKeepAlive(data);
            }

            // With a null callback deleteKey builds its result map but sends nothing.
            this.deleteKey(null);
        } catch (Exception e) {
            e.printStackTrace();
            final Map<String, Object> data = new HashMap<>();
            data.put("success", false);
            data.put("errorCode", -1);
            data.put("error", "Error signing payload: " + e.getMessage());
            if (callback != null) {
                callback.invokeAndKeepAlive(data);
            }
        }
    }

    /**
     * Decrypts Base64 ciphertext using the Base64 IV that encrypted returned; the plaintext comes
     * back from DecryptedCallback.
     */
    @JSMethod
    public void decrypted(final JSONObject jsonObject, final JSCallback callback) {
        try {
            SecretKey secretKey = this.getSecretKey();
            // A missing key replies with success and errorCode only, without error text.
            if (secretKey == null) {
                final Map<String, Object> data = new HashMap<>();
                data.put("success", false);
                data.put("errorCode", -1);
                if (callback != null) {
                    callback.invokeAndKeepAlive(data);
                }
                return;
            }

            String payload = jsonObject.getString("payload");
            String iv = jsonObject.getString("iv");
            // Both payload and iv keys are required.
            if (!jsonObject.containsKey("payload") || !jsonObject.containsKey("iv")) {
                final Map<String, Object> data = new HashMap<>();
                data.put("success", false);
                data.put("errorCode", -1);
                data.put("error", "error params");
                if (callback != null) {
                    callback.invokeAndKeepAlive(data);
                }
                return;
            }

            String promptMessage = jsonObject.containsKey("promptMessage") ? jsonObject.getString("promptMessage") : "";
            String cancelButtonText = jsonObject.containsKey("cancelButtonText") ? jsonObject.getString("cancelButtonText") : "取消";
            boolean allowDeviceCredentials = jsonObject.containsKey("allowDeviceCredentials") ? jsonObject.getBoolean("allowDeviceCredentials") : false;

            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // CBC decryption needs the IV used for encryption; a different IV yields a wrong first
            // plaintext block. Malformed Base64 throws here and is reported by the generic catch.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
            final DecryptedCallback authenticationCallback = new DecryptedCallback(callback, payload);

            final FragmentActivity activity = (FragmentActivity) mWXSDKInstance.getContext();
            final BiometricPrompt biometricPrompt = new BiometricPrompt(activity, PROMPT_EXECUTOR, authenticationCallback);
            final BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
            biometricPrompt.authenticate(BiometricUtils.getPromptInfo(promptMessage, cancelButtonText, allowDeviceCredentials), cryptoObject);
        } catch (KeyPermanentlyInvalidatedException e) {
            final Map<String, Object> data = new HashMap<>();
            data.put("success", false);
            data.put("hasChange", true);
            data.put("error", "Error signing payload: " + e.getMessage());
            if (callback != null) {
                callback.invokeAndKeepAlive(data);
            }

            this.deleteKey(null);
        } catch (Exception e) {
            final Map<String, Object> data = new HashMap<>();
            data.put("success", false);
            data.put("errorCode", -1);
            data.put("error", "Error signing payload: " + e.getMessage());
            if (callback != null) {
                callback.invokeAndKeepAlive(data);
            }
        }
    }

    /**
     * Replaces any existing key: deleteKey runs first so generateSecretKey normally creates a
     * fresh one, and ciphertext made with the old key can no longer be decrypted.
     */
    @JSMethod
    public void createKey(final JSONObject jsonObject, final JSCallback callback) {
        this.deleteKey(null);
        final Map<String, Object> data = new HashMap<>();
        try {
            final SecretKey secretKey = this.generateSecretKey();
            data.put("success", secretKey != null);
        } catch (InvalidAlgorithmParameterException e) {
            data.put("success", false);
            data.put("errorCode", "BiometryNotEnrolled");
            data.put("error", "BiometryNotEnrolled");
        } catch (Exception e) {
            data.put("errorCode", -1);
            data.put("success", false);
            e.printStackTrace();
        }

        if (callback != null) {
            callback.invokeAndKeepAlive(data);
        }
    }

    /**
     * Callable from JavaScript and used internally with a null callback; an absent alias gives
     * success false with "biometric key not exist", otherwise success is the outcome of the
     * Keystore delete.
     */
    @JSMethod
    public void deleteKey(JSCallback callback) {
        final String alias = this.getKeyAlias();
        final Map<String, Object> data = new HashMap<>();
        if (BiometricUtils.doesBiometricKeyExist(alias)) {
            data.put("success", BiometricUtils.deleteBiometricKey(alias));
        } else {
            data.put("success", false);
            data.put("error", "biometric key not exist");
        }
        if (callback != null) {
            callback.invokeAndKeepAlive(data);
        }
    }

    /**
     * Any failure while checking reads as false.
     */
    @JSMethod(uiThread = false)
    public boolean keyExistSync() {
        boolean exist = false;
        try {
            exist = BiometricUtils.doesBiometricKeyExist(this.getKeyAlias());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Deletes the key with no reply and returns nothing to the caller.
     */
    @JSMethod(uiThread = false)
    public void resetBiometricStateSync() {
        this.deleteKey(null);
    }

    /**
     * Per-app alias, e.g. package com.example.app gives com.example.app.biometric_aes_key; every
     * method here uses this one key.
     */
    private String getKeyAlias() {
        return mWXSDKInstance.getContext().getPackageName() + ".biometric_aes_key";
    }

    /**
     * Returns null when the alias is absent or holds a non-secret entry; Keystore loading failures
     * propagate to the caller.
     */
    private SecretKey getSecretKey() throws Exception {
        KeyStore keyStore = BiometricUtils.getKeyStore();
        Key key = keyStore.getKey(this.getKeyAlias(), null);
        if (key instanceof SecretKey) {
            return (SecretKey) key;
        }
        return null;
    }

    private SecretKey generateSecretKey() throws Exception {
        SecretKey secretKey = this.getSecretKey();
        // An existing key is returned unchanged, so the spec below applies only when none exists.
        if (secretKey != null) return secretKey;

        final KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // No authentication validity window is set, so every cipher use needs its own prompt
        // through a CryptoObject.
        keyGenerator.init(new KeyGenParameterSpec.Builder(
                this.getKeyAlias(),
                KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        return keyGenerator.generateKey();
    }


    /**
     * Probes the key by initialising an encrypt cipher without prompting; init is allowed on an
     * auth-per-use key, so only invalidation raises KeyPermanentlyInvalidatedException. A missing
     * key or any other error gives false.
     */
    private boolean checkBiometricChange() {
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            SecretKey secretKey = this.getSecretKey();
            SecureRandom secureRandom = new SecureRandom();
            byte[] ivSpecBytes = new byte[16];
            secureRandom.nextBytes(ivSpecBytes);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, secureRandom);
        } catch (KeyPermanentlyInvalidatedException e) {
            return true;
        } catch (Exception e) {
            //ignore.
        }

        return false;
    }
}
