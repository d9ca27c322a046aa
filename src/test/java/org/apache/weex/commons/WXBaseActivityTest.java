/*
 * Launches IndexActivity through Launch with boolean intent extras to check three WXBaseActivity
 * behaviours. The disableBackPan flag changes how the back key is handled, adjustAndroidKeyboard
 * sizes the content view to the visible display height, and each pause and resume is reported to
 * UMeng. Each flagged page is compared against a plain launch without the extra. The helpers build
 * the launch intent, back key events with a chosen repeat count, and the first child of the
 * content frame.
 */
package org.apache.weex.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class WXBaseActivityTest {

    @Test
    public void disableBackPanSwallowsTheFirstBackPressNotItsRepeats() {
        IndexActivity page = Launch.start(with("disableBackPan")).get();
        // With the flag, the first press (repeat 0) returns false and its key-up leaves the
        // activity running, while a repeated press (repeat 1) returns true.
        assertFalse(page.dispatchKeyEvent(back(KeyEvent.ACTION_DOWN, 0)));
        page.dispatchKeyEvent(back(KeyEvent.ACTION_UP, 0));
        assertFalse(page.isFinishing());
        assertTrue(page.dispatchKeyEvent(back(KeyEvent.ACTION_DOWN, 1)));

        IndexActivity plain = Launch.start().get();
        // Without the flag, the first press is handled and its key-up finishes the activity.
        assertTrue(plain.dispatchKeyEvent(back(KeyEvent.ACTION_DOWN, 0)));
        plain.dispatchKeyEvent(back(KeyEvent.ACTION_UP, 0));
        assertTrue(plain.isFinishing());
    }

    @Test
    public void adjustAndroidKeyboardResizesTheContentToTheVisibleFrame() {
        View page = content(Launch.start(with("adjustAndroidKeyboard")).get());
        View plain = content(Launch.start().get());
        // The keyboard shows: the visible frame shrinks to 300 px, and the window lays out again.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(300);
        page.requestLayout();
        plain.requestLayout();
        // Idling runs the layout passes queued above, so both views have their new layout before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, page.getLayoutParams().height);
        assertEquals(300, page.getHeight());
        // The plain page keeps MATCH_PARENT, so only the flag leads to a fixed 300 px height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, plain.getLayoutParams().height);
    }

    @Test
    public void eachResumeAndPauseIsReportedToUMeng() {
        // UMeng takes these reports outside its AUTO page mode (there it tracks activities itself), and
        // keeps the last names reported in debug-log mode.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        ActivityController<IndexActivity> controller = Launch.start();
        // Debug logging is switched on after launch and before the pause that is checked.
        UMConfigure.setLogEnabled(true);
        controller.pause();
        assertEquals(IndexActivity.class.getName(), MobclickAgent.getAgent().g());
        assertEquals("", MobclickAgent.getAgent().f());
        controller.resume();
        assertEquals(IndexActivity.class.getName(), MobclickAgent.getAgent().f());
        // Puts the page mode back to AUTO, the mode in which, as noted above, UMeng tracks
        // activities itself.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private static Intent with(String extra) {
        return new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class).putExtra(extra, true);
    }

    /**
     * Down time and event time are the same instant; the tests pass repeat 0 for a first press and
     * 1 for a repeat.
     */
    private static KeyEvent back(int action, int repeat) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, repeat);
    }

    private static View content(IndexActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
