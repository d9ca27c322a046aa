/*
 * Prompt callback for AESModule.encrypted: once authentication unlocks the cipher, it encrypts the
 * payload bytes and replies with the ciphertext and the IV, both Base64, which the caller must
 * keep and pass to decrypted. Errors reply with a converted errorCode, and cancellations get a
 * fixed message.
 */
package org.apache.weex.commons.module.biometric;

import android.util.Base64;

import androidx.biometric.BiometricPrompt;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class EncryptedCallback extends BiometricPrompt.AuthenticationCallback {
    private final JSCallback callback;
    private final String payload;

    public EncryptedCallback(final JSCallback callback, final String payload) {
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        final Map<String, Object> data = new HashMap<>();
        data.put("success", false);
        data.put("errorCode", BiometricUtils.convertErrorCode(errorCode));
        if (errorCode == BiometricPrompt.ERROR_USER_CANCELED
                || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
            data.put("error", "User cancellation");
        } else {
            data.put("error", errString.toString());
        }
        if (this.callback != null) {
            callback.invokeAndKeepAlive(data);
        }
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        final Map<String, Object> data = new HashMap<>();
        try {
            BiometricPrompt.CryptoObject authenticatedCryptoObject =
                    result.getCryptoObject();
            Cipher cipher = authenticatedCryptoObject.getCipher();
            // PKCS7 always pads up to a whole block: a 5-byte payload becomes one 16-byte block,
            // while a 16-byte payload becomes 32 bytes.
            byte[] resultBytes = cipher.doFinal(this.payload.getBytes());
            // Line breaks from DEFAULT Base64 are stripped so the ciphertext is a single line.
            String resultStr = Base64.encodeToString(resultBytes, Base64.DEFAULT)
                    .replaceAll("\r", "")
                    .replaceAll("\n", "");
            data.put("success", true);
            data.put("encrypted", resultStr);
            // getIV returns the IV the cipher generated at init; the caller must send it back as
            // iv, or the ciphertext cannot be decrypted.
            data.put("iv", Base64.encodeToString(cipher.getIV(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            data.put("success", false);
            data.put("errorCode", -1);
            data.put("error", e.getMessage());
        }

        if (this.callback != null) {
            callback.invokeAndKeepAlive(data);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
    }

}
