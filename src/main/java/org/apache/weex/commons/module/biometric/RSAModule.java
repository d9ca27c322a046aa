/*
 * Exposes a device-bound RSA signing key to Weex JavaScript, gated by a biometric prompt.
 * createKey makes a key pair in the Android keystore under a per-app alias and returns the public
 * half as one-line Base64. createSignature unlocks the private key through a BiometricPrompt, and
 * verifySignatureSync checks a signature against a supplied public key on its own. Every entry
 * point derives the same alias from getKeyAlias, so all of them act on one shared keystore entry.
 * Results go back to JavaScript as maps holding success, error and, for most failures, errorCode.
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

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RSAModule extends WXModule {

    /**
     * Must agree with the key spec in createKey: SHA-512 digest with PKCS#1 v1.5 padding, which is
     * what SHA512withRSA uses.
     */
    private final String ALGORITHM = "SHA512withRSA";

    /** One thread, kept for the process, for every prompt's callbacks. */
    private static final ExecutorService PROMPT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Adds hasChange to the utility's availability map, so the caller learns in one call whether
     * the stored key was invalidated by a biometric change.
     */
    @JSMethod(uiThread = false)
    public Map<String, Object> isSensorAvailableSync(JSONObject options) {
        Map<String, Object> result = BiometricUtils.isSensorAvailableSync(mWXSDKInstance.getContext(), options);
        result.put("hasChange", checkBiometricChange());
        return result;
    }

    /**
     * Always replaces any existing key, so public keys handed out earlier stop matching new
     * signatures.
     */
    @JSMethod
    public void createKey(JSONObject options, JSCallback cb) {
        // Passing null suppresses deleteKey's own callback, and its result is dropped; a missing
        // key is not an error here.
        deleteKey(null);
        Map<String, Object> result = new HashMap<>();
        try {
            BiometricUtils.deleteBiometricKey(getKeyAlias());
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            // 2048-bit RSA with exponent F4 (65537), usable only for signing and only after user
            // authentication.
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(
                    getKeyAlias(), KeyProperties.PURPOSE_SIGN)
                    .setDigests("SHA-512")
                    .setBlockModes("CBC")
                    .setSignaturePaddings("PKCS1")
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setUserAuthenticationRequired(true)
                    .setRandomizedEncryptionRequired(true)
                    .build());
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            PublicKey publicKey = keyPair.getPublic();
            // Base64.DEFAULT wraps lines, so the breaks are stripped to give a single-line string;
            // getEncoded yields the X.509 form that verifySignatureSync reads back.
            String publicKeyString = Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT).replaceAll("\r", "").replaceAll("\n", "");
            result.put("success", true);
            result.put("publicKey", publicKeyString);
        } catch (Exception e) {
            result.put("success", false);
            result.put("errorCode", -1);
            result.put("error", "Error generating public private keys: " + e.getMessage());
        }
        if (null != cb) {
            // invokeAndKeepAlive leaves the JS callback registered, so the same callback can
            // receive later results.
            cb.invokeAndKeepAlive(result);
        }
    }

    /**
     * Reports one of three outcomes: deleted, delete failed, or no key under the alias.
     */
    @JSMethod
    public void deleteKey(JSCallback cb) {
        Map<String, Object> result = new HashMap<>();
        String alias = getKeyAlias();
        boolean keyExists = BiometricUtils.doesBiometricKeyExist(alias);
        if (keyExists) {
            boolean deleted = BiometricUtils.deleteBiometricKey(alias);
            if (deleted) {
                result.put("success", true);
            } else {
                result.put("success", false);
                result.put("error", "Error deleting biometric key from keystore");
            }
        } else {
            result.put("success", false);
            result.put("error", "biometric key not exist");
        }
        if (null != cb) {
            cb.invokeAndKeepAlive(result);
        }
    }

    /**
     * The signature object is tied to the prompt through a CryptoObject, so the private key is
     * only usable once the user authenticates.
     */
    @JSMethod
    public void createSignature(JSONObject options, JSCallback cb) {
        // A missing payload fails early without an errorCode, unlike the exception path below.
        if (!options.containsKey("payload")) {
            Map<String, Object> result = new HashMap<>();
            result.put("success", false);
            result.put("error", "error params");
            if (null != cb) {
                cb.invokeAndKeepAlive(result);
            }
            return;
        }
        try {
            String payload = options.getString("payload");
            String promptMessage = options.containsKey("promptMessage") ? options.getString("promptMessage") : "";
            // Without cancelButtonText the negative button uses a Chinese "cancel" label.
            String cancelButtonText = options.containsKey("cancelButtonText") ? options.getString("cancelButtonText") : "取消";
            boolean allowDeviceCredentials = options.containsKey("allowDeviceCredentials") ? options.getBoolean("allowDeviceCredentials") : false;
            final Signature signature = Signature.getInstance(ALGORITHM);
            // AndroidKeyStore entries take no password; if no key exists, getKey returns null and
            // initSign throws, which the catch reports.
            final PrivateKey privateKey = (PrivateKey) BiometricUtils.getKeyStore().getKey(getKeyAlias(), null);
            // After a biometric change this throws KeyPermanentlyInvalidatedException, which lands
            // in the generic catch with the exception message.
            signature.initSign(privateKey);
            BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(signature);
            // Needs a FragmentActivity context, otherwise the cast throws and the catch reports
            // it. Callbacks run on the prompts' background thread, not the main thread.
            BiometricPrompt biometricPrompt = new BiometricPrompt(
                    (FragmentActivity) mWXSDKInstance.getContext(),
                    PROMPT_EXECUTOR,
                    new CreateSignatureCallback(cb, payload)
            );
            BiometricPrompt.PromptInfo promptInfo = BiometricUtils.getPromptInfo(promptMessage, cancelButtonText, allowDeviceCredentials);
            biometricPrompt.authenticate(promptInfo, cryptoObject);
        } catch (Exception e) {
            Map<String, Object> result = new HashMap<>();
            result.put("success", false);
            result.put("errorCode", -1);
            result.put("error", "Error signing payload: " + e.getMessage());
            if (null != cb) {
                cb.invokeAndKeepAlive(result);
            }
        }
    }

    /**
     * Authenticates without any key or CryptoObject, so success only means the user passed the
     * prompt.
     */
    @JSMethod
    public void simplePrompt(JSONObject options, JSCallback cb) {
        try {
            String promptMessage = options.containsKey("promptMessage") ? options.getString("promptMessage") : "";
            String cancelButtonText = options.containsKey("cancelButtonText") ? options.getString("cancelButtonText") : "取消";
            boolean allowDeviceCredentials = options.containsKey("allowDeviceCredentials") ? options.getBoolean("allowDeviceCredentials") : false;
            BiometricPrompt biometricPrompt = new BiometricPrompt(
                    (FragmentActivity) mWXSDKInstance.getContext(),
                    PROMPT_EXECUTOR,
                    new SimplePromptCallback(cb)
            );
            BiometricPrompt.PromptInfo promptInfo = BiometricUtils.getPromptInfo(promptMessage, cancelButtonText, allowDeviceCredentials);
            biometricPrompt.authenticate(promptInfo);
        } catch (Exception e) {
            Map<String, Object> result = new HashMap<>();
            result.put("success", false);
            result.put("errorCode", -1);
            result.put("error", "Error displaying local biometric prompt: " + e.getMessage());
            if (null != cb) {
                cb.invokeAndKeepAlive(result);
            }
        }
    }

    /**
     * Any keystore exception is logged and reported as false, the same as an absent key.
     */
    @JSMethod(uiThread = false)
    public boolean keyExistSync() {
        boolean result = false;
        try {
            String alias = getKeyAlias();
            result = BiometricUtils.doesBiometricKeyExist(alias);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Runs deleteKey with no callback and ignores its outcome.
     */
    @JSMethod(uiThread = false)
    public void resetBiometricStateSync() {
        deleteKey(null);
    }

    /**
     * Needs no keystore or prompt; the check runs purely on the given public key, payload and
     * Base64 signature.
     */
    @JSMethod(uiThread = false)
    public boolean verifySignatureSync(JSONObject options) {
        String payload = options.getString("payload");
        String publicKeyString = options.getString("publicKey");
        String signedString = options.getString("signedString");
        try {
            byte[] publicKeyByte = Base64.decode(publicKeyString, Base64.DEFAULT);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyByte);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(publicKeySpec);
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(publicKey);
            // getBytes uses the platform default charset, so the signer must have hashed the
            // payload bytes in the same encoding.
            signature.update(payload.getBytes());
            byte[] signedByte = Base64.decode(signedString, Base64.DEFAULT);
            return signature.verify(signedByte);
        } catch (Exception ex) {
            // Malformed Base64, a bad key encoding or a missing field lands here and yields false
            // rather than an error.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Scoped per app, for example "com.example.app" gives "com.example.app.biometric_rsa_key".
     */
    private String getKeyAlias() {
        String packageName = mWXSDKInstance.getContext().getPackageName();
        return packageName + "." + "biometric_rsa_key";
    }

    // The key becomes permanently invalid once the enrolled biometrics change
    private boolean checkBiometricChange() {
        // The initial true is always overwritten by one of the branches below.
        boolean result = true;
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            final PrivateKey privateKey = (PrivateKey) BiometricUtils.getKeyStore().getKey(getKeyAlias(), null);
            // Only initialising is needed: an invalidated key fails here before any authentication
            // is asked for.
            signature.initSign(privateKey);
            result = false;
        } catch (KeyPermanentlyInvalidatedException e) {
            result = true;
        } catch (Exception e) {
            // A missing key (null from getKey) or any other failure counts as "no change".
            result = false;
        }
        return result;
    }
}
