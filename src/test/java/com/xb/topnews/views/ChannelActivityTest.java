/*
 * Tests the channel editor: moving channels between the user's list and the other list, reordering
 * by drag, returning a tapped channel as the selection, and saving only when something changed.
 * Before each test, four own channels (Home with no id, Video, City, Sport) and two others
 * (Travel, Food) are stored, then ChannelActivity is opened with cid 2. tap and drag drive the
 * grids as a user would, and each idles the main looper first so the grid has laid out its cells.
 */
package com.xb.topnews.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.GridView;

import com.xb.tin.R;
import com.xb.topnews.ChannelCache;
import com.xb.topnews.cache.ObjectStorage;
import com.xb.topnews.net.bean.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChannelActivity activity;
    /**
     * mine shows the user's channels, other the remaining ones.
     */
    private GridView mine, other;

    private static Channel channel(String cid, String name) {
        Channel channel = new Channel();
        channel.setCid(cid);
        channel.setName(name);
        return channel;
    }

    /**
     * Names in order, in List.toString form such as [Home, City].
     */
    private static String names(Channel[] channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getName());
        }
        return names.toString();
    }

    private static void tap(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the cells on screen, so the position is shifted by the first
        // visible position.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position,
                grid.getItemIdAtPosition(position));
    }

    @Before
    public void start() {
        // Written before the activity starts, so the activity loads these lists.
        ObjectStorage.writeObject(app, "object.my_channels", new Channel[]{channel(null, "Home"),
                channel("1", "Video"), channel("2", "City"), channel("3", "Sport")});
        ObjectStorage.writeObject(app, "object.other_channels", new Channel[]{channel("5", "Travel"),
                channel("6", "Food")});
        activity = Robolectric.buildActivity(ChannelActivity.class, ChannelActivity.createIntent(app, "2"))
                .setup().get();
        mine = (GridView) activity.findViewById(R.id.gv_my);
        other = (GridView) activity.findViewById(R.id.gv_other);
    }

    /** A long press on cell from, then a move onto cell to and a release. */
    private static void drag(GridView grid, int from, int to) {
        shadowOf(Looper.getMainLooper()).idle();
        View start = grid.getChildAt(from);
        View end = grid.getChildAt(to);
        long down = SystemClock.uptimeMillis();
        // All three events share the same down time, as one gesture must.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                start.getX() + 5, start.getY() + 5, 0));
        // Holding past the tap and long-press timeouts, plus 100 ms, makes the grid treat the
        // press as a long press before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // Points 5 px inside each cell's top left corner land the touch on that cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                end.getX() + 5, end.getY() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                end.getX() + 5, end.getY() + 5, 0));
    }

    @Test
    public void movesChannelsBetweenListsReordersAndSavesOnClose() {
        // Tapping Food, other position 1, moves it to the end of mine: Home, Video, City, Sport,
        // Food.
        tap(other, 1);
        // Moving cell 4 onto cell 2 gives Home, Video, Food, City, Sport and enters edit mode,
        // which is why the button reads Done.
        drag(mine, 4, 2);
        Button edit = (Button) activity.findViewById(R.id.btn_edit);
        assertEquals("Done", edit.getText().toString());
        // In edit mode, tapping Video at mine position 1 moves it to the front of the other list,
        // leaving Home, Food, City, Sport and Video, Travel.
        tap(mine, 1);
        activity.findViewById(R.id.btn_close).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The lists read back through ChannelCache show that closing saved them.
        assertEquals("[Home, Food, City, Sport]", names(ChannelCache.getMyChannels(app)));
        assertEquals("[Video, Travel]", names(ChannelCache.getOtherChannels(app)));
    }

    @Test
    public void tapOnMineReturnsItAsTheSelectedChannel() {
        Button edit = (Button) activity.findViewById(R.id.btn_edit);
        // The first click enters edit mode and the second leaves it, so the tap below selects a
        // channel rather than moving it.
        edit.performClick();
        edit.performClick();
        assertEquals("Edit", edit.getText().toString());
        // Position 3 is Sport, whose id 3 comes back as extra.selected_cid.
        tap(mine, 3);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("3", shadowOf(activity).getResultIntent().getStringExtra("extra.selected_cid"));
    }

    @Test
    public void closingUnchangedSavesNothing() {
        // Overwriting the stored list after the activity has loaded shows whether closing writes:
        // it stays empty only if nothing is saved.
        ObjectStorage.writeObject(app, "object.my_channels", new Channel[0]);
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
        // Nothing changed, so the result is canceled and no intent is returned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("[]", names(ChannelCache.getMyChannels(app)));
        assertNull(shadowOf(activity).getResultIntent());
    }
}
