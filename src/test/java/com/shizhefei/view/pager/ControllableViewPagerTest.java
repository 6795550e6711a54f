/*
 * Checks that ControllableViewPager builds both from code and from an attribute set, and that a
 * new pager neither intercepts nor handles a touch.
 */
package com.shizhefei.view.pager;

import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllableViewPagerTest {
    @Test
    public void pagerIsMadeInCodeAndFromALayoutAndTakesNoTouchUntilAllowed() {
        // Only construction is checked here; the context-only constructor must not throw.
        new ControllableViewPager(RuntimeEnvironment.getApplication());
        ControllableViewPager pager = new ControllableViewPager(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Both return false, so a new pager takes no touch until touch is allowed.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }
}
