/*
 * Passes the outcome of a key-less BiometricPrompt back to a Weex JS callback as a result map. A
 * success or a terminal error each produce one map, and the callback is kept alive for reuse. A
 * single unrecognised attempt reports nothing.
 */
package org.apache.weex.commons.module.biometric;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class SimplePromptCallback extends BiometricPrompt.AuthenticationCallback {

    /**
     * May be null, in which case outcomes are silently dropped.
     */
    private JSCallback callback;

    public SimplePromptCallback(JSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        Map<String, Object> result = new HashMap<>();
        result.put("success", false);
        result.put("errorCode", BiometricUtils.convertErrorCode(errorCode));
        // The negative button and a user cancel both yield the fixed text "User cancel"; other
        // errors pass on the platform's message.
        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
            result.put("error", "User cancel");
        } else {
            result.put("error", errString.toString());
        }
        if (null != this.callback) {
            this.callback.invokeAndKeepAlive(result);
        }
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        Map<String, Object> map = new HashMap<>();
        map.put("success", true);
        if (null != this.callback) {
            this.callback.invokeAndKeepAlive(map);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
    }

}
