/*
 * Calls AppUtils.getOaid on a started activity and checks that the callback answers exactly once,
 * with null.
 */
package org.apache.weex.commons.util;

import static org.junit.Assert.assertEquals;

import com.zensarex.app.Await;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void getOaidAnswersOnceWithWhatUMengGets() throws Exception {
        IndexActivity activity = Launch.start().get();
        Launch.Answers answers = new Launch.Answers();
        AppUtils.getOaid(activity, answers);
        Await.until("answered", () -> !answers.values.isEmpty());
        // The extra 200 ms lets any second answer arrive, so the single-element check also rules
        // out repeats.
        Thread.sleep(200);
        // No vendor OAID service on this device: UMeng gets none.
        assertEquals(Collections.singletonList(null), answers.values);
    }
}
