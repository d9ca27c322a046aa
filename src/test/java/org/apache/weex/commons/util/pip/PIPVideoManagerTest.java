/*
 * Drives the mediaplayer module's picture-in-picture window under Robolectric. The test binds
 * PIPWindowService in process, then checks the overlay added to the WindowManager and the controls
 * that a tap shows and then hides. It also checks the restore and close buttons and the events the
 * page receives.
 */
package org.apache.weex.commons.util.pip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.view.*;

import com.taobao.weex.WXSDKInstance;
import com.zensarex.app.Launch;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.apache.weex.commons.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PIPVideoManagerTest {

    @Test
    public void showsTheFloatingWindowAndRestoresOrClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Maps the service's component to the binder of a really created PIPWindowService, so
        // bindService connects in process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PIPWindowService.class),
                Robolectric.buildService(PIPWindowService.class).create().get().onBind(null));
        Launch.start();
        WXSDKInstance page = Launch.page();
        List<Map<String, Object>> events = Launch.events(page);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

        page.callModuleMethod("mediaplayer", "setVideoUrl", "rtmp://localhost/live/a");
        // A show followed by a hide before the service connects leaves one view after idling, so
        // no floating window survives.
        page.callModuleMethod("mediaplayer", "show"); // and hidden before the service connects
        page.callModuleMethod("mediaplayer", "hide", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows.getViews().size());
        // Clearing the events makes index 0 the next show's event.
        events.clear();
        page.callModuleMethod("mediaplayer", "show");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, page.callModuleMethod("mediaplayer", "isPlaying"));
        assertEquals("pictureInPictureEvent show", events.get(0).get("type") + " " + events.get(0).get("data"));
        // Index 1 is the view added after the one already present.
        View window = windows.getViews().get(1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(888, params.width);

        View controls = window.findViewById(R.id.control);
        window.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The controls are still visible 1.9 s after the tap and gone by 2.1 s.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, controls.getVisibility());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, controls.getVisibility());

        window.findViewById(R.id.pip_restore_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows.getViews().size());
        // Index 1 is the restore's hide, after the show at index 0.
        assertEquals("hide", events.get(1).get("data"));
        assertEquals(false, page.callModuleMethod("mediaplayer", "isPlaying"));

        page.callModuleMethod("mediaplayer", "show");
        shadowOf(Looper.getMainLooper()).idle();
        windows.getViews().get(1).findViewById(R.id.pip_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows.getViews().size());
        page.callModuleMethod("mediaplayer", "hide", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Indexes 0 and 1 were the first show and the restore's hide, so the second show, the
        // close button and this hide together sent one event.
        assertEquals(3, events.size());
    }
}
