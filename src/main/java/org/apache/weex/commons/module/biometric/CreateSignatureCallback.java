/*
 * Prompt callback that, once authentication succeeds, signs the payload with the Signature carried
 * in the prompt's CryptoObject and replies to JavaScript with the signature in Base64. Errors
 * reply with a converted errorCode; a rejected attempt sends nothing.
 */
package org.apache.weex.commons.module.biometric;

import android.util.Base64;

import androidx.biometric.BiometricPrompt;

import com.taobao.weex.bridge.JSCallback;

import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

public class CreateSignatureCallback extends BiometricPrompt.AuthenticationCallback {
    private final JSCallback callback;
    private final String payload;

    public CreateSignatureCallback(final JSCallback callback, final String payload) {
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
            // If the CryptoObject holds no Signature, the resulting exception is caught below and
            // reported with errorCode -1.
            Signature signature = authenticatedCryptoObject.getSignature();
            // getBytes uses the platform default charset, so a verifier must check against the
            // same bytes.
            signature.update(this.payload.getBytes());
            byte[] signatureBytes = signature.sign();
            // DEFAULT Base64 inserts line breaks, which are stripped so the signature is a single
            // line.
            String signatureStr = Base64.encodeToString(signatureBytes, Base64.DEFAULT)
                    .replaceAll("\r", "")
                    .replaceAll("\n", "");
            data.put("success", true);
            data.put("signature", signatureStr);
        } catch (Exception e) {
            data.put("success", false);
            data.put("errorCode", -1);
            data.put("error", "Error creating signature: " + e.getMessage());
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
