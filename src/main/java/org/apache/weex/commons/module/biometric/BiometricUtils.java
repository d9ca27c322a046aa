/*
 * Static helpers shared by AESModule and the prompt callbacks: they turn BiometricManager
 * availability statuses and BiometricPrompt error codes into the string codes sent to JavaScript,
 * build the prompt's authenticator set and PromptInfo, and wrap lookup and deletion of Keystore
 * entries. getAllowedAuthenticators feeds both the availability check and the prompt, so the two
 * agree on whether the device credential is included. Each Keystore helper loads a fresh
 * AndroidKeyStore instance per call.
 */
package org.apache.weex.commons.module.biometric;

import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

public class BiometricUtils {

    /**
     * Starts from available false and adds error, and for some statuses errorCode; only
     * BIOMETRIC_SUCCESS sets available true. biometryType is TouchID whatever the hardware, and a
     * status without a case leaves just those two defaults.
     */
    static Map<String, Object> isSensorAvailableSync(final Context context, final JSONObject jsonObject) {
        final Map<String, Object> data = new HashMap<>();
        boolean allowDeviceCredentials = jsonObject.containsKey("allowDeviceCredentials") ? jsonObject.getBoolean("allowDeviceCredentials") : false;

        final int canAuthenticate = BiometricManager.from(context)
                .canAuthenticate(BiometricUtils.getAllowedAuthenticators(allowDeviceCredentials));
        data.put("available", false);
        data.put("biometryType", "TouchID");
        switch (canAuthenticate) {
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                data.put("error", "BIOMETRIC_STATUS_UNKNOWN");
                break;
            case BiometricManager.BIOMETRIC_SUCCESS:
                data.put("available", true);
                break;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                data.put("error", "BIOMETRIC_ERROR_UNSUPPORTED");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                data.put("errorCode", "BiometryNotEnrolled");
                data.put("error", "BIOMETRIC_ERROR_NONE_ENROLLED");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                data.put("errorCode", "BiometryNoHardware");
                data.put("error", "BIOMETRIC_ERROR_NO_HARDWARE");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                data.put("errorCode", "NotAvailable");
                data.put("error", "BIOMETRIC_ERROR_HW_UNAVAILABLE");
                break;
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                data.put("error", "BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED");
                break;
        }

        return data;
    }

    /**
     * Example: allowDeviceCredentials true on API 30 gives BIOMETRIC_STRONG|DEVICE_CREDENTIAL and
     * no cancel button, while on API 29 it gives BIOMETRIC_STRONG only, so the cancel button is
     * set.
     */
    static BiometricPrompt.PromptInfo getPromptInfo(final String promptMessage, final String cancelButtonText, boolean allowDeviceCredentials) {
        final BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(promptMessage);

        promptInfoBuilder.setAllowedAuthenticators(getAllowedAuthenticators(allowDeviceCredentials));
        // A negative button is only set when the device credential
        // cannot serve as the fallback.
        if (!allowDeviceCredentials || BiometricUtils.isCurrentSDK29OrEarlier()) {
            // build() rejects a negative button alongside DEVICE_CREDENTIAL and requires one
            // without it, so this condition is the exact complement of the one in
            // getAllowedAuthenticators.
            promptInfoBuilder.setNegativeButtonText(cancelButtonText);
        }

        return promptInfoBuilder.build();
    }

    static int getAllowedAuthenticators(boolean allowDeviceCredentials) {
        // Strong biometrics, plus the device credential when allowed
        // and supported by the platform.
        int allowedAuth = BiometricManager.Authenticators.BIOMETRIC_STRONG;
        // On API 29 and below the flag is dropped rather than combined, leaving biometrics only.
        if (allowDeviceCredentials && !BiometricUtils.isCurrentSDK29OrEarlier()) {
            allowedAuth = allowedAuth | BiometricManager.Authenticators.DEVICE_CREDENTIAL;
        }

        return allowedAuth;
    }

    static boolean isCurrentSDK29OrEarlier() {
        // DEVICE_CREDENTIAL must be used in conjunction with
        // either BIOMETRIC_WEAK or BIOMETRIC_STRONG before
        // Android R.
        return android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q;
    }

    /**
     * Any Keystore failure is reported as no key.
     */
    static boolean doesBiometricKeyExist(String alias) {
        try {
            final KeyStore keyStore = BiometricUtils.getKeyStore();
            return keyStore.containsAlias(alias);
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Returns false only when loading the Keystore or deleteEntry throws.
     */
    static boolean deleteBiometricKey(final String alias) {
        try {
            final KeyStore keyStore = BiometricUtils.getKeyStore();
            keyStore.deleteEntry(alias);
        } catch (Exception exception) {
            return false;
        }

        return true;
    }

    static KeyStore getKeyStore() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded before use and takes no stream or password.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * For example ERROR_USER_CANCELED and ERROR_NEGATIVE_BUTTON both give UserCancel, and an
     * unlisted code such as 99 comes back as "99".
     */
    static String convertErrorCode(int errorCode) {
        switch (errorCode) {
            case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                return "NotAvailable";
            case BiometricPrompt.ERROR_CANCELED:
                return "SystemCancel";
            case BiometricPrompt.ERROR_USER_CANCELED:
            case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                return "UserCancel";
            case BiometricPrompt.ERROR_LOCKOUT:
            case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                return "BiometryLockout";
            case BiometricPrompt.ERROR_NO_BIOMETRICS:
                return "BiometryNotEnrolled";
            case BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL:
                return "PasscodeNotSet";
            default:
                return String.valueOf(errorCode);
        }
    }
}
