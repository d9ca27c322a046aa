/*
 * Base activity that reads two boolean Intent extras in onCreate and acts on them later.
 * adjustAndroidKeyboard triggers AndroidBug5497Workaround.assistActivity in onStart, and
 * disableBackPan makes onKeyDown swallow a back press. It also reports onResume and onPause to
 * MobclickAgent.
 */
package org.apache.weex.commons;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import org.apache.weex.commons.util.AndroidBug5497Workaround;

public abstract class WXBaseActivity extends AppCompatActivity {

    private boolean disableBackPan = false;

    private boolean adjustAndroidKeyboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags default to false when the extra is absent and are read only here, so onStart
        // relies on onCreate having run first.
        disableBackPan = getIntent().getBooleanExtra("disableBackPan", false);
        adjustAndroidKeyboard = getIntent().getBooleanExtra("adjustAndroidKeyboard", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adjustAndroidKeyboard) {
            AndroidBug5497Workaround.assistActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press, with repeat count 0, is swallowed. Returning
        // false without calling super skips the back handling that super.onKeyDown would start.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && disableBackPan) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
