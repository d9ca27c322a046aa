/*
 * Test helpers for the biometric module tests. args builds an argument object from key/value
 * pairs. accept completes Robolectric's framework prompt with the crypto object that the androidx
 * prompt was started with. Replies collects callback answers in a queue that is read while the
 * main looper is pumped. A test calls a module with a Replies, calls accept once the prompt is
 * open, then reads the answer with next or poll.
 */
package org.apache.weex.commons.module.biometric;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.biometric.BiometricViewModel;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The device's side of a biometric prompt (Robolectric's framework prompt), and the page's answers. */
final class Prompt {
    private Prompt() {
    }

    /**
     * The finger is accepted. Robolectric's prompt answers success without the crypto object; the device hands
     * back the one the prompt was started with, now unlocked: so does this, through the framework callback.
     */
    static void accept(FragmentActivity activity) {
        // Running queued main-looper work lets the module's prompt start, so the view model holds
        // its crypto object and the shadow holds a session.
        shadowOf(Looper.getMainLooper()).idle();
        // The androidx view model scoped to the activity keeps the crypto object; it is read by
        // reflection.
        androidx.biometric.BiometricPrompt.CryptoObject crypto = ReflectionHelpers.callInstanceMethod(
                new ViewModelProvider(activity).get(BiometricViewModel.class), "getCryptoObject");
        // The framework CryptoObject is rebuilt around the same Cipher (AES path) or Signature
        // (RSA path), so the module gets back the object it initialised.
        android.hardware.biometrics.BiometricPrompt.CryptoObject unlocked = crypto.getCipher() != null
                ? new android.hardware.biometrics.BiometricPrompt.CryptoObject(crypto.getCipher())
                : new android.hardware.biometrics.BiometricPrompt.CryptoObject(crypto.getSignature());
        // The shadow's current session holds the framework callback that androidx registered;
        // calling it directly bypasses the shadow's own success, which would carry no crypto
        // object.
        Object session = ReflectionHelpers.getStaticField(ShadowBiometricPrompt.class, "currentAuthenticateSession");
        android.hardware.biometrics.BiometricPrompt.AuthenticationCallback callback =
                ReflectionHelpers.getField(session, "callback");
        callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(
                android.hardware.biometrics.BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(android.hardware.biometrics.BiometricPrompt.CryptoObject.class, unlocked),
                ClassParameter.from(int.class, 2)));
        ShadowBiometricPrompt.reset();
    }

    /**
     * Reads kv as key, value pairs; for example args("payload", "x") gives {"payload":"x"}. An odd
     * count throws on the missing value, and no arguments give an empty object.
     */
    static JSONObject args(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A page callback whose answers may come from the prompt's executor thread. */
    static class Replies implements JSCallback {
        private final LinkedBlockingQueue<Map<String, Object>> answers = new LinkedBlockingQueue<>();

        @Override
        @SuppressWarnings("unchecked")
        public void invoke(Object data) {
            // The cast is unchecked, so an answer that is not a map fails only where a test reads
            // it.
            answers.add((Map<String, Object>) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        /**
         * Ten seconds is the budget for an answer that must come; null after that fails the test's
         * own asserts.
         */
        Map<String, Object> next() throws InterruptedException {
            return poll(10000);
        }

        /**
         * Waits in 20 ms rounds, idling the main looper before each so posted callbacks can run.
         * poll(100) makes 5 rounds, and millis of 0 returns null without idling.
         */
        Map<String, Object> poll(long millis) throws InterruptedException {
            for (long t = 0; t < millis; t += 20) {
                shadowOf(Looper.getMainLooper()).idle();
                Map<String, Object> answer = answers.poll(20, TimeUnit.MILLISECONDS);
                if (answer != null) {
                    return answer;
                }
            }
            return null;
        }
    }
}
