/*
 * Drives RSAModule through a Weex page under Robolectric, sharing one Replies queue as
 * AESModuleTest does. createKey answers with a base64 X.509 public key that the test parses, and
 * createSignature answers only after Prompt.accept. The signature is then checked with
 * verifySignatureSync against the right payload and a changed one. Further tests cover
 * simplePrompt success and cancel, signing without a key or payload, and key deletion and reset.
 */
package org.apache.weex.commons.module.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricPrompt;
import android.util.Base64;

import com.taobao.weex.WXSDKInstance;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.security.KeyFactory;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RSAModuleTest {
    private IndexActivity activity;
    private WXSDKInstance page;
    private final Prompt.Replies r = new Prompt.Replies();

    @Before
    public void setUp() {
        Security.removeProvider("AndroidKeyStore"); // the start installs an empty one
        activity = Launch.start().get();
        page = Launch.page();
    }

    private Map<String, Object> call(String method, Object... kv) throws InterruptedException {
        page.callModuleMethod("RSAModule", method, Prompt.args(kv), r);
        return r.next();
    }

    /**
     * Synchronous: the module returns the Boolean result directly.
     */
    private boolean verify(String payload, String publicKey, Object signature) {
        return (Boolean) page.callModuleMethod("RSAModule", "verifySignatureSync",
                Prompt.args("payload", payload, "publicKey", publicKey, "signedString", signature));
    }

    @Test
    public void signsAfterTheFingerAndTheSignatureVerifies() throws Exception {
        Map<String, Object> key = call("createKey");
        assertEquals(true, key.get("success"));
        String publicKey = (String) key.get("publicKey");
        // Parses the base64 X.509 key to check that its modulus is 2048 bits long.
        RSAPublicKey rsa = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        assertEquals(2048, rsa.getModulus().bitLength());
        assertEquals(true, page.callModuleMethod("RSAModule", "keyExistSync"));

        page.callModuleMethod("RSAModule", "createSignature", Prompt.args("payload", "login:42", "promptMessage", "Sign"), r);
        // No answer within 100 ms: signing waits for the finger.
        assertNull(r.poll(100));
        Prompt.accept(activity);
        Map<String, Object> signed = r.next();
        assertEquals(true, signed.get("success"));
        assertTrue(verify("login:42", publicKey, signed.get("signature")));
        // The same signature over "login:43" must not verify.
        assertEquals(false, verify("login:43", publicKey, signed.get("signature")));

        Map<String, Object> sensor = (Map<String, Object>) page.callModuleMethod("RSAModule", "isSensorAvailableSync",
                Prompt.args());
        assertEquals(true, sensor.get("available"));
        assertEquals(false, sensor.get("hasChange"));
    }

    @Test
    public void simplePromptAnswersTheFingerAndTheCancel() throws Exception {
        page.callModuleMethod("RSAModule", "simplePrompt", Prompt.args("promptMessage", "Confirm"), r);
        assertNull(r.poll(100));
        // simplePrompt carries no crypto object, so the shadow's plain success is enough here,
        // unlike createSignature, which needs Prompt.accept.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(true, r.next().get("success"));

        page.callModuleMethod("RSAModule", "simplePrompt", Prompt.args("promptMessage", "Confirm"), r);
        assertNull(r.poll(50));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        Map<String, Object> a = r.next();
        assertEquals(false, a.get("success"));
        assertEquals("UserCancel", a.get("errorCode"));
        // simplePrompt's cancel text is "User cancel", while createSignature's cancel below is
        // "User cancellation".
        assertEquals("User cancel", a.get("error"));
    }

    @Test
    public void answersWithoutPayloadOrKeyAndOnACancelledPrompt() throws Exception {
        // Without a key, signing fails at once with errorCode -1 and no prompt opens.
        Map<String, Object> a = call("createSignature", "payload", "login:42", "promptMessage", "Sign");
        assertEquals(false, a.get("success"));
        assertEquals(-1, a.get("errorCode"));
        // The actual error text is passed as the failure message.
        assertTrue((String) a.get("error"), ((String) a.get("error")).startsWith("Error signing payload"));
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        page.callModuleMethod("RSAModule", "deleteKey", r);
        assertEquals("biometric key not exist", r.next().get("error"));

        call("createKey");
        // With a key present, a missing payload answers "error params".
        assertEquals("error params", call("createSignature", "promptMessage", "Sign").get("error"));
        page.callModuleMethod("RSAModule", "createSignature", Prompt.args("payload", "login:42", "promptMessage", "Sign"), r);
        assertNull(r.poll(50));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        a = r.next();
        assertEquals("UserCancel", a.get("errorCode"));
        assertEquals("User cancellation", a.get("error"));

        page.callModuleMethod("RSAModule", "deleteKey", r);
        assertEquals(true, r.next().get("success"));
        assertEquals(false, page.callModuleMethod("RSAModule", "keyExistSync"));
        call("createKey");
        page.callModuleMethod("RSAModule", "resetBiometricStateSync");
        assertEquals(false, page.callModuleMethod("RSAModule", "keyExistSync"));
    }
}
