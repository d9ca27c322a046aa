/*
 * Prompt callback for AESModule.decrypted: after authentication it runs the authorised cipher over
 * the Base64-decoded ciphertext and replies with the plaintext as decrypted. Errors reply with a
 * converted errorCode, and cancellations get a fixed message.
 */
package org.apache.weex.commons.module.biometric;

import android.util.Base64;

import androidx.biometric.BiometricPrompt;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class DecryptedCallback extends BiometricPrompt.AuthenticationCallback {
    private final JSCallback callback;
    private final String payload;

    public DecryptedCallback(final JSCallback callback, final String payload) {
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
            // The cipher already holds key and IV from AESModule.decrypted; doFinal succeeds only
            // after authentication. A wrong key, IV or corrupt data usually throws here and is
            // reported with errorCode -1.
            byte[] resultBytes = cipher.doFinal(Base64.decode(this.payload, Base64.DEFAULT));
            data.put("success", true);
            // Bytes become a String with the default charset, matching getBytes in
            // EncryptedCallback.
            data.put("decrypted", new String(resultBytes));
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
