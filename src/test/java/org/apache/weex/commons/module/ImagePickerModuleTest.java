/*
 * Checks that the imagePicker module's takePhoto opens the system photo picker and, given the
 * picker's content URI, answers with a map describing the image behind it. Gallery answers every
 * query with a single row holding its static path, so the module resolves any URI under
 * "test.gallery" to the PNG the test wrote. The answer carries the path, byte size, a mime entry,
 * the dimensions after downscaling, and the downscaled image as base64 JPEG. A second result whose
 * row has no path must still answer, with size 0.
 */
package org.apache.weex.commons.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerModuleTest {

    /** The gallery: one image row whose _data is the file the test writes. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets it before
         * each result it delivers.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes whatever projection the module asks for and puts one value in its
            // row, which fits a one-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void takePhotoAnswersThePickedImage() throws Exception {
        IndexActivity activity = Launch.start().get();
        File file = new File(activity.getCacheDir(), "picked.png");
        // A 160 by 96 image in one solid colour, so any pixel of the decoded JPEG can be compared
        // with 0x33, 0x66, 0xcc.
        Bitmap bitmap = Bitmap.createBitmap(160, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        // Registers Gallery under the authority used by the result URIs below.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");

        Launch.Answers answers = new Launch.Answers();
        Launch.page().callModuleMethod("imagePicker", "takePhoto", answers);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        // Delivers RESULT_OK with the chosen image's URI, as the picker would, to the activity
        // that forwards it to the module.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/images/1")));

        Map<?, ?> image = (Map<?, ?>) answers.last();
        assertEquals(file.getPath(), image.get("path"));
        assertEquals((int) file.length(), image.get("size"));
        // Robolectric's legacy decoder (native graphics has no Linux Arm build) reports no type.
        assertTrue(image.containsKey("mime"));
        // Decoded at 1/8 of its size, and sent as that JPEG.
        assertEquals(20, image.get("width"));
        assertEquals(12, image.get("height"));
        byte[] jpeg = Base64.decode((String) image.get("file"), Base64.DEFAULT);
        int pixel = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(10, 6);
        // JPEG is lossy, so each channel may differ by up to 3; (10, 6) is the centre of the 20 by
        // 12 result.
        assertArrayEquals(new float[]{0x33, 0x66, 0xcc}, new float[]{Color.red(pixel), Color.green(pixel), Color.blue(pixel)}, 3);

        Gallery.path = null; // a row with no file
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/2")));
        // A row with a null path still produces an answer, with size 0.
        assertEquals(0, ((Map<?, ?>) answers.last()).get("size"));
    }
}
