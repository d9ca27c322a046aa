/*
 * Checks the scanner round trip: the QRCodeModule's start opens CaptureActivity, and whatever that
 * activity finishes with reaches the page's callback. start() builds the scanner from the intent
 * the module started, and handBack() passes its result back to the launching activity as Android
 * would. Three runs share one Answers list: a refused camera answers "close"; a preview frame
 * showing a QR code answers its text, after a blank frame is ignored; and back answers "close".
 * The final count of 3 proves one answer per run.
 */
package org.apache.weex.commons.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.google.zxing.activity.CaptureActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QRCodeModuleTest {

    private IndexActivity activity;
    /**
     * Shared by all three runs, so the final size check shows that no run answered twice or not at
     * all.
     */
    private final Launch.Answers answers = new Launch.Answers();

    @Test
    public void scansACodeFromThePreviewAndClosesOnBackOrRefusedCamera() throws Exception {
        activity = Launch.start().get();
        CaptureActivity scanner = start();
        // Request code 1 with the camera denied must finish the scanner at once.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonMap("data", "close"), handBack(scanner));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner = start();
        // The scanner's camera is a private field, read by reflection to drive its preview
        // callback.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // An NV21 frame of 640 by 480 takes width * height * 3 / 2 bytes; all zeros hold no code,
        // so the scanner keeps running.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);  // blank frame: no code yet
        assertFalse(scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("https://zensarex.example/pay?id=42", 640, 480));
        assertEquals(Collections.singletonMap("data", "https://zensarex.example/pay?id=42"), handBack(scanner));

        scanner = start();
        scanner.onBackPressed();
        assertEquals(Collections.singletonMap("data", "close"), handBack(scanner));
        assertEquals(3, answers.values.size());
    }

    /** The page starts the scanner; Android creates the activity it asked for. */
    private CaptureActivity start() {
        Launch.page().callModuleMethod("QRCodeModule", "start", answers);
        return Robolectric.buildActivity(CaptureActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** As Android does: the finished scanner's result goes to the activity that started it. */
    private Object handBack(Activity scanner) {
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        return answers.last();
    }

    /** An NV21 preview frame (luminance plane, then grey chroma) showing the QR code of text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is drawn as a height-by-height square centred across the width: for 640 by 480,
        // left = (640 - 480) / 2 = 80.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 leaves the chroma plane neutral grey; the luminance plane is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        int left = (width - height) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + height && code.get(x - left, y);
                // Only the first width * height bytes (luminance) are written: 0 for dark modules,
                // 235 for light.
                nv21[y * width + x] = (byte) (dark ? 0 : 235);
            }
        }
        return nv21;
    }
}
