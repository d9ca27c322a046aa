/*
 * Starts a QR scanning activity and reports its outcome through the callback saved by start. A
 * success result code delivers the scanned text under "data", and a close code delivers the string
 * "close" under the same key. Any other result code produces no callback. The map is one field
 * shared by every scan.
 */
package org.apache.weex.commons.module;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

import org.google.zxing.activity.CaptureActivity;

public class QRCodeModule extends WXModule {

    /**
     * Request code that tells this scanner's result apart from the results of other activities.
     */
    private int REQUEST_CODE = 2;
    private Map<String, String> dataMap = new HashMap<>();
    private JSCallback callback;
    /**
     * Code treated as a successful scan in onActivityResult. It differs from Activity.RESULT_OK,
     * which is -1.
     */
    private int RESULT_OK = 161;
    /**
     * Equals Activity.RESULT_CANCELED, so leaving the scanner with the back key also reports
     * "close".
     */
    private int RESULT_CLOSE = 0;

    @JSMethod(uiThread = true)
    public void start(JSCallback jsCallback) {
        this.callback = jsCallback;
        Intent intent = new Intent(mWXSDKInstance.getContext(), CaptureActivity.class);
        ((AppCompatActivity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return; // another screen's result
        }
        if (resultCode == RESULT_OK) {
            // The scanned text is read from the extra named qr_scan_result.
            Bundle bundle = data.getExtras();
            if (callback != null) {
                dataMap.put("data", bundle.getString("qr_scan_result"));
                callback.invoke(dataMap);
            }
        } else if (resultCode == RESULT_CLOSE) {
            if (callback != null) {
                dataMap.put("data", "close");
                callback.invoke(dataMap);
            }
        }
    }

}
