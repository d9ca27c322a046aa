/*
 * Drives AESModule through a Weex page under Robolectric: it creates a keystore key, encrypts and
 * decrypts behind a biometric prompt that the test accepts, and checks the error answers for a
 * missing key, missing params, a cancelled prompt and a bad IV. The helper call suits methods that
 * answer without a prompt. The helper afterFinger first proves that the module holds its answer
 * until Prompt.accept unlocks the crypto object. Every async answer lands in the one Replies queue
 * r, so each call must take its own answer before the next call is made.
 */
package org.apache.weex.commons.module.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.util.Base64;

import com.taobao.weex.WXSDKInstance;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.security.Security;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AESModuleTest {
    private IndexActivity activity;
    private WXSDKInstance page;
    /**
     * Shared by every async call in a test; answers queue in arrival order, so an answer left
     * unread would be returned to the next read instead.
     */
    private final Prompt.Replies r = new Prompt.Replies();

    @Before
    public void setUp() {
        Security.removeProvider("AndroidKeyStore"); // the start installs an empty one
        activity = Launch.start().get();
        page = Launch.page();
    }

    /**
     * Sends the call with r as callback and waits up to 10 s, pumping the main looper, for its
     * answer.
     */
    private Map<String, Object> call(String method, Object... kv) throws InterruptedException {
        page.callModuleMethod("AESModule", method, Prompt.args(kv), r);
        return r.next();
    }

    /**
     * A non-null current prompt and no answer within 100 ms show the module waits on the finger;
     * Prompt.accept then completes it with the unlocked cipher.
     */
    private Map<String, Object> afterFinger(String method, Object... kv) throws InterruptedException {
        page.callModuleMethod("AESModule", method, Prompt.args(kv), r);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertNull(r.poll(100));
        Prompt.accept(activity);
        return r.next();
    }

    @Test
    public void encryptsAfterTheFingerAndDecryptsBack() throws Exception {
        assertEquals(true, call("createKey").get("success"));
        // The Sync methods take no callback; callModuleMethod hands back their result directly.
        assertEquals(true, page.callModuleMethod("AESModule", "keyExistSync"));
        String text = "pay 100 USDT to the cold wallet";
        Map<String, Object> enc = afterFinger("encrypted", "payload", text, "promptMessage", "Unlock");
        assertEquals(true, enc.get("success"));
        // The text is 31 ASCII bytes; padding to whole 16-byte blocks gives 32, where a 32-byte
        // text would have given 48.
        assertEquals(32, Base64.decode((String) enc.get("encrypted"), Base64.DEFAULT).length);
        // Decryption needs both the ciphertext and the IV that the encrypt answer returned.
        Map<String, Object> dec = afterFinger("decrypted", "payload", enc.get("encrypted"), "iv", enc.get("iv"),
                "promptMessage", "Unlock");
        assertEquals(true, dec.get("success"));
        assertEquals(text, dec.get("decrypted"));

        Map<String, Object> sensor = (Map<String, Object>) page.callModuleMethod("AESModule", "isSensorAvailableSync",
                Prompt.args());
        assertEquals(true, sensor.get("available"));
        assertEquals("TouchID", sensor.get("biometryType"));
        assertEquals(false, sensor.get("hasChange"));

        // A new key replaces the old one: the old ciphertext no longer gives the text.
        assertEquals(true, call("createKey").get("success"));
        dec = afterFinger("decrypted", "payload", enc.get("encrypted"), "iv", enc.get("iv"), "promptMessage", "Unlock");
        // assertNotEquals passes whether the new key makes decryption fail or gives other bytes.
        assertNotEquals(text, dec.get("decrypted"));
    }

    @Test
    public void answersWithoutKeyPayloadOrIvAndOnACancelledPrompt() throws Exception {
        // With no key yet, encryption fails at once with errorCode -1 instead of opening a prompt.
        Map<String, Object> a = call("encrypted", "payload", "x", "promptMessage", "Unlock");
        assertEquals(false, a.get("success"));
        assertEquals(-1, a.get("errorCode"));
        assertEquals("biometric key not exist", a.get("error"));
        a = call("decrypted", "payload", "eA==", "iv", "eA==", "promptMessage", "Unlock");
        assertEquals(false, a.get("success"));
        assertEquals(-1, a.get("errorCode"));
        // Decryption without a key also fails before any prompt is shown.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        call("createKey");
        // With a key present, a missing payload for encrypted, or a missing iv for decrypted,
        // answers "error params".
        assertEquals("error params", call("encrypted", "promptMessage", "Unlock").get("error"));
        assertEquals("error params", call("decrypted", "payload", "eA==", "promptMessage", "Unlock").get("error"));

        // A finger not recognised leaves the prompt open; the user then cancels it.
        page.callModuleMethod("AESModule", "encrypted", Prompt.args("payload", "x", "promptMessage", "Unlock"), r);
        // Idling lets the module's prompt start so that the shadow has a current session to fail.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        // An unrecognised finger gives no answer within 200 ms; only the later error ends the
        // call.
        assertNull(r.poll(200));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        a = r.next();
        assertEquals(false, a.get("success"));
        // The framework's user-cancel error reaches the page as "UserCancel" / "User
        // cancellation".
        assertEquals("UserCancel", a.get("errorCode"));
        assertEquals("User cancellation", a.get("error"));

        // Another IV: the 15-byte text's padding byte no longer checks.
        Map<String, Object> enc = afterFinger("encrypted", "payload", "short text here", "promptMessage", "Unlock");
        byte[] iv = Base64.decode((String) enc.get("iv"), Base64.DEFAULT);
        // "short text here" is 15 bytes, one block whose last byte is the single padding byte
        // 0x01. Flipping the IV's last bit flips that byte to 0x00 on decryption, so the padding
        // check fails and the answer is errorCode -1.
        iv[15] ^= 1;
        a = afterFinger("decrypted", "payload", enc.get("encrypted"), "iv", Base64.encodeToString(iv, Base64.NO_WRAP),
                "promptMessage", "Unlock");
        assertEquals(false, a.get("success"));
        assertEquals(-1, a.get("errorCode"));
    }

    @Test
    public void deleteAndResetRemoveTheKeyAndAnAbsentSensorIsReported() throws Exception {
        call("createKey");
        // deleteKey takes only the callback, with no argument object.
        page.callModuleMethod("AESModule", "deleteKey", r);
        assertEquals(true, r.next().get("success"));
        assertEquals(false, page.callModuleMethod("AESModule", "keyExistSync"));
        // A second delete finds no key and answers the not-exist error.
        page.callModuleMethod("AESModule", "deleteKey", r);
        assertEquals("biometric key not exist", r.next().get("error"));

        call("createKey");
        // Resetting the biometric state also removes the key.
        page.callModuleMethod("AESModule", "resetBiometricStateSync");
        assertEquals(false, page.callModuleMethod("AESModule", "keyExistSync"));

        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        Map<String, Object> sensor = (Map<String, Object>) page.callModuleMethod("AESModule", "isSensorAvailableSync",
                Prompt.args());
        assertEquals(false, sensor.get("available"));
        assertEquals("BiometryNoHardware", sensor.get("errorCode"));
    }
}
