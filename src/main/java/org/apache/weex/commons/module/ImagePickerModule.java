/*
 * Lets script code pick one image from the device gallery and returns it as a map with its file
 * path, a Base64 JPEG of a downsampled copy, that copy's width and height, the file size in bytes
 * and the decoded MIME type. takePhoto stores the callback and context and starts the picker.
 * onActivityResult later needs both, so takePhoto must have run first on the same module. The
 * result map is a single field reused for every pick, so each pick overwrites the previous keys
 * rather than clearing them.
 */
package org.apache.weex.commons.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImagePickerModule extends WXModule {

    private JSCallback callback;
    private Context context;
    /**
     * Request code that onActivityResult checks to know that the result came from this picker.
     */
    private final int IMAGE = 1;
    private Map<String, Object> imgData = new HashMap<>();

    @JSMethod(uiThread = false)
    public void takePhoto(JSCallback callback) {
        this.callback = callback;
        context = mWXSDKInstance.getContext();
        openSystemPhoto(context);
    }

    /**
     * From Android 13 (API 33) the system photo picker is used; older versions fall back to
     * ACTION_PICK on the external images table. The cast requires the instance context to be an
     * Activity.
     */
    private void openSystemPhoto(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent call = new Intent(MediaStore.ACTION_PICK_IMAGES);
            ((Activity) context).startActivityForResult(call, IMAGE);
        } else {
            Intent localIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) context).startActivityForResult(localIntent, IMAGE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri bitmapUri = data.getData();
                // The DATA column holds the image's file system path, which decodeFile and the
                // File size below both need.
                String[] projection = new String[]{MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(bitmapUri, projection, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(projection[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one eighth of each side, so a 4000 x 3000 photo gives a 500 x 375
                // bitmap. The width and height sent back describe this copy, not the original.
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
                if (callback != null) {
                    imgData.put("path", picturePath);
                    imgData.put("file", bitmapToBase64(bitmap));
                    // A file that can't be read or decoded gives an empty file and zero sizes.
                    imgData.put("width", bitmap == null ? 0 : bitmap.getWidth());
                    imgData.put("height", bitmap == null ? 0 : bitmap.getHeight());
                    imgData.put("size", picturePath == null ? 0 : (int) new File(picturePath).length());
                    // decodeFile fills in outMimeType.
                    imgData.put("mime", options.outMimeType);
                    callback.invoke(imgData);
                }
            }
        }
    }

    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which inserts line breaks. A
     * null bitmap yields an empty string.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String image = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            image = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return image;
    }
}
