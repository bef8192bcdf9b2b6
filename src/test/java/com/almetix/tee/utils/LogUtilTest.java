/*
 * Checks that every LogUtil level splits a long message into several log entries under the tag
 * tbz, each starting with "T.dump()-->", and that joining the entries gives back the message
 * exactly.
 */
package com.almetix.tee.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void longMessagesWithRepeatedRunsComeOutWholeAtEveryLevel() {
        // run is 3072 characters, so msg is 3072 × 3 + 2 + 3 = 9221 characters; the identical runs
        // check that repeated text is neither lost nor merged when split.
        String run = "00".repeat(1536);
        String msg = run + run + "AB" + run + "end";
        List<BiConsumer<String, String>> levels = Arrays.asList(
                (m, s) -> LogUtil.v("T", m, s), (m, s) -> LogUtil.d("T", m, s), (m, s) -> LogUtil.i("T", m, s),
                (m, s) -> LogUtil.w("T", m, s), (m, s) -> LogUtil.e("T", m, s), (m, s) -> LogUtil.wtf("T", m, s));
        for (BiConsumer<String, String> level : levels) {
            // The log is cleared for each level, so the checks below count only that level's
            // entries.
            ShadowLog.clear();
            level.accept("dump", msg);
            StringBuilder printed = new StringBuilder();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tbz")) {
                printed.append(item.msg.substring("T.dump()-->".length()));
            }
            assertEquals(msg, printed.toString());
            assertEquals(4, ShadowLog.getLogsForTag("tbz").size());
        }
    }
}
