/*
 * Checks that confirming the agreement dialog on a fresh launch makes the home screen load notices
 * from the test server and show the first notice's title.
 */
package com.example.huoying;

import static org.junit.Assert.assertTrue;

import com.example.huoying.databinding.DialogAgreementBinding;
import com.norbenor.base.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void agreeingLoadsTheNotices() {
        // No @Before runs in this class, so the reset and server lookup come first here.
        TestSupport.reset();
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseDialog<?> dialog = (BaseDialog<?>) ShadowDialog.getLatestDialog();
        ((DialogAgreementBinding) dialog.viewBinding).confirm.performClick();
        // Notices arrive from another thread; waitUntil idles the main looper until the text is
        // filled.
        TestSupport.waitUntil(() -> activity.viewBinding.tvGonggao.getText().length() > 0);
        assertTrue(activity.viewBinding.tvGonggao.getText().toString().contains(
                TestSupport.server().store.notices.get(0).get("noticeTitle").getAsString()));
    }
}
