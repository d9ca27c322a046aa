/*
 * Runs a camera preview on a full-window SurfaceView and passes preview frames, one at a time, to
 * a zxing QR reader. The camera and the surface become ready independently. openCamera runs from
 * onResume or from a granted permission, and surfaceCreated runs when the surface exists; each
 * starts the preview only if the other part is already there, so preview begins with whichever
 * arrives second. Only one preview callback is armed at a time: a frame without a code re-arms it,
 * and a decoded frame sets the result and finishes. onPause releases the camera, so the next
 * onResume opens it again.
 */
package org.google.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code with the back camera: each NV21 preview frame is decoded with zxing; the first
 * code found finishes with result code 161 and the text in extra "qr_scan_result". Back, a refused
 * camera permission or a camera that cannot open finish with RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int RESULT_CODE_QR_SCAN = 161;
    private static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    /**
     * The request code is matched in onRequestPermissionsResult, so answers to any other request
     * are ignored there.
     */
    private static final int REQUEST_CAMERA = 1;

    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Filled once in onCreate and passed unchanged to every decode call.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * The preview size is recorded in openCamera, and onPreviewFrame treats each frame buffer as
     * having exactly these dimensions.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * onResume runs again after the permission dialog closes. Without this flag, a pending or
     * refused request would be asked a second time; the refusal is handled by
     * onRequestPermissionsResult, which finishes the activity.
     */
    private boolean permissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionAsked) {
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults, as for an interrupted request, counts as a refusal and
            // finishes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        // Both onResume and onRequestPermissionsResult can reach this method after a grant, so a
        // second open is skipped.
        if (camera != null) {
            return;
        }
        // Camera.open throws a RuntimeException when the camera is busy or unavailable, and it
        // returns null when the device has no back camera. Either way camera stays null, and the
        // check below finishes the activity.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e("CaptureActivity", "open camera: " + e.getMessage());
        }
        if (camera == null) {
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // getSupportedFocusModes may return null. Continuous focus is set only where it is
        // supported; otherwise the camera keeps its default mode.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The preview size is read here, not set, so frames keep the camera's current default
        // size.
        Camera.Size size = parameters.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // This rotates only what is shown on screen, not the frame bytes, so decoding still uses
        // previewWidth by previewHeight in sensor orientation.
        camera.setDisplayOrientation(portrait ? 90 : 0);
        camera.setOneShotPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview once it arrives.
        if (holder != null) {
            startPreview();
        }
    }

    /**
     * A failure here is only logged: the activity stays open with no preview and receives no
     * frames.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("CaptureActivity", "start preview: " + e.getMessage());
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting camera to null lets openCamera open it again and makes onPreviewFrame ignore
            // any frame delivered late.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Dropping the holder makes a camera opened afterwards wait for the next surfaceCreated
        // before it previews.
        holder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (camera == null) {
            return;
        }
        // In NV21 the first width*height bytes are the Y plane, and that is the only part this
        // source reads. The crop covers the whole frame and is not mirrored. For example, a
        // 1280x720 preview yields 921600 luminance bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            // When no code is found or it cannot be read, decode throws a subclass of
            // ReaderException, which leads to the retry below.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            setResult(RESULT_CODE_QR_SCAN, new Intent().putExtra(INTENT_EXTRA_KEY_QR_SCAN, result.getText()));
            // The camera is closed before finish so that no further frame is decoded or sets a
            // second result.
            closeCamera();
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
            camera.setOneShotPreviewCallback(this);
        }
    }
}
