/*
 * Bound service through which callers place the floating video layout on screen as an overlay
 * window and remove it again. Binding returns PIPServiceBinder, whose getService hands back the
 * running service so addView and removeView can be called on it directly, both through the
 * service's WindowManager.
 */
package org.apache.weex.commons.util.pip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Bound service that puts the floating video window on screen as an overlay window.
 */
public class PIPWindowService extends Service {

    public class PIPServiceBinder extends Binder {
        public PIPWindowService getService() {
            return PIPWindowService.this;
        }
    }

    private final PIPServiceBinder mBinder = new PIPServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Shows the layout at x, y (px from the top left) with size w by h.
     */
    public void addView(PIPLayout layout, int x, int y, int w, int h) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable leaves key input with the app underneath, and no-limits lets the window
        // reach past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        params.width = w;
        params.height = h;
        getWindowManager().addView(layout, params);
    }

    public void removeView(PIPLayout layout) {
        // A layout with no parent was never added or is already gone, so the removal is skipped
        // rather than letting WindowManager throw.
        if (layout != null && layout.getParent() != null) {
            getWindowManager().removeView(layout);
        }
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }
}
