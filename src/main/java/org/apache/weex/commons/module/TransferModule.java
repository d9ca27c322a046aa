/*
 * Uploads an image to a URL given in a JSON parameter string and reports the outcome to a
 * callback. uploadImage reads the url, an optional filePath, optional inline Base64 fileData with
 * a fileName, and an optional timeout. Inline data is first written to a file in the external
 * cache directory. upImage then posts that file asynchronously, and both methods answer through
 * onCallBack with a map of url, result and code.
 */
package org.apache.weex.commons.module;

import android.text.TextUtils;
import android.util.Base64;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * file transfer by http
 */
public class TransferModule extends WXModule {

    private final String FILE_PATH = "filePath";
    private final String FILE_DATA = "fileData";
    private final String FILE_NAME = "fileName";
    private final String TIMEOUT = "timeout";
    private final String CALLBACK_SUC = "success";
    private final String CALLBACK_ERR = "error";
    private final String KEY_URL = "url";
    private final String KEY_CODE = "code";
    private final String KEY_RESULT = "result";

    /**
     * Rebuilt in upImage with the current timeout. newBuilder keeps the same connection pool and
     * dispatcher.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Timeout in seconds for connect, write and read. A value given in one call stays in force for
     * later calls that omit it.
     */
    private int time = 30;

    @JSMethod(uiThread = true)
    public void uploadImage(String file, JSCallback callback) {
        try {
            JSONObject objData = new JSONObject(file);
            String url = objData.getString(KEY_URL);
            String path = null;
            if (!objData.isNull(FILE_PATH)) {
                path = objData.getString(FILE_PATH);
            }
            // inline base64 data takes precedence over a given file path
            if (path == null || !objData.isNull(FILE_DATA) && !objData.isNull(FILE_NAME)) {
                String data = objData.getString(FILE_DATA);
                String name = objData.getString(FILE_NAME);
                if (TextUtils.isEmpty(data) || TextUtils.isEmpty(name)) {
                    onCallBack("param parse failed", CALLBACK_ERR, callback, -1);
                    return;
                }
                // resolveInDir keeps the file inside the external cache directory. The ".png"
                // suffix is added to whatever name is given.
                path = resolveInDir(mWXSDKInstance.getContext().getExternalCacheDir(), name + ".png").getPath();
                decodeBase64File(data, path);
            }

            if (!objData.isNull(TIMEOUT)) {
                time = objData.getInt(TIMEOUT);
            }

            upImage(path, url, callback);
        } catch (Exception e) {
            onCallBack("param parse failed", CALLBACK_ERR, callback, -1);
        }
    }

    /**
     * Sends the file as multipart field "image" with type image/jpg, whatever its real format.
     * enqueue returns at once, and the callback fires later on an OkHttp thread.
     */
    private void upImage(String path, String url, JSCallback callback) {
        File file = new File(path);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        try {
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(time, TimeUnit.SECONDS)
                    .writeTimeout(time, TimeUnit.SECONDS)
                    .readTimeout(time, TimeUnit.SECONDS)
                    .build();


            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onCallBack("", CALLBACK_ERR, callback, -1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String bodyStr = response.body().string();
                        JSONObject objData = new JSONObject(bodyStr);
                        // A JSON body with a "url" member yields that url, and any other JSON body
                        // is passed back whole. Both report "success" with the HTTP status as
                        // code, even when the status isn't 2xx.
                        if (!objData.isNull(KEY_URL)) {
                            String returnUrl = objData.getString(KEY_URL);
                            onCallBack(returnUrl, CALLBACK_SUC, callback, response.code());
                        } else {
                            onCallBack(bodyStr, CALLBACK_SUC, callback, response.code());
                        }

                    } catch (Exception e) {
                        // A body that isn't JSON ends up here and is reported with code -1.
                        onCallBack("Data parse failed", CALLBACK_ERR, callback, -1);
                    }
                }
            });
        } catch (Exception e) {
            onCallBack("", CALLBACK_ERR, callback, -1);
        }

    }

    /**
     * Every answer carries url, result and code, and every error uses -1 as its code.
     */
    private void onCallBack(String url, String result, JSCallback callback, int code) {
        Map<String, Object> imgData = new HashMap<>(); // each answer its own map: uploads end on network threads
        imgData.put(KEY_URL, url);
        imgData.put(KEY_RESULT, result);
        imgData.put(KEY_CODE, code);
        callback.invoke(imgData);
    }

    /**
     * Comparing canonical paths with a trailing separator rejects names that step out of baseDir.
     * For example, "../x" resolves into the cache directory's parent and throws IOException, and
     * the separator keeps "/cache2/x" from passing as inside "/cache".
     */
    private File resolveInDir(File baseDir, String fileName) throws IOException {
        File target = new File(baseDir, fileName);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("invalid file name");
        }
        return target;
    }

    /**
     * Writes the decoded bytes, replacing any file already at savePath.
     */
    private void decodeBase64File(String base64Code, String savePath) throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(savePath);
        out.write(buffer);
        out.close();
    }

    private String getRandomInt(int len) {
        StringBuilder sb = new StringBuilder();
        Random r = new Random();
        for (int i = 0; i < len; i++) {
            sb.append(r.nextInt(10));
        }
        return sb.toString();
    }
}
