/*
 * Launches the app and prints the application class, the registered modules and components, and
 * the newest page's id with its root view's size. It then draws the launcher's decor view into a
 * bitmap and saves it as target/start.png. There are no assertions, so it fails only if launch,
 * drawing or writing throws. Native graphics mode is what makes draw put real pixels into the
 * bitmap.
 */
package com.zensarex.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric: `mvn test -Dtest=Start`. Prints what started and saves a
 * screenshot of the launcher's window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        IndexActivity activity = Launch.start().get();
        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("modules: " + WXSDKEngine.getModules());
        System.out.println("components: " + WXSDKEngine.getComponents());
        WXSDKInstance page = Launch.page();
        View root = page.getContainerView();
        System.out.println("AppData.pushList: " + AppData.pushList.size() + " page(s); newest " + page.getInstanceId()
                + " rendered " + root.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight());
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws if the decor has zero width or height, that is, if the window was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the absolute form is printed so the file
        // can be found.
        File png = new File("target/start.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }
}
