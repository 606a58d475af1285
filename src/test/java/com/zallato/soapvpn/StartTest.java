/*
 * Checks under Robolectric that the intro screen opens on the first of five pager slides, and that
 * its next button moves the pager to the second, where cb_1 is shown.
 */
package com.zallato.soapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void launcherShowsTheFirstIntroSlide() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = IntroActivity.viewPager;
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        Button next = activity.findViewById(R.id.btn_next1);
        // performClick runs the listener at once on the test thread, so the next line sees the new
        // page without running the looper.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.cb_1).isShown());
    }
}
