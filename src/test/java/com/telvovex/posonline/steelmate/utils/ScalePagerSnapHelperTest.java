/*
 * Checks ScalePagerSnapHelper on a horizontal RecyclerView 300 px wide that holds four
 * DeviceChangeAdapter items built with 300, which matches the 300 px offset per position the
 * assertions expect. A scroll that settles on a new item must report that position once through
 * the listener. moveToPosition must shift the scroll offset by whole items.
 */
package com.telvovex.posonline.steelmate.utils;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.telvovex.posonline.steelmate.adapter.DeviceChangeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.zalvotec.base.bean.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScalePagerSnapHelperTest {

    @Test
    public void reportsEachSettledChangeOnceAndMovesByItemWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layout);
        list.setAdapter(new DeviceChangeAdapter(Collections.nCopies(4, new Device()), 300));
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 200));
        ScalePagerSnapHelper helper = new ScalePagerSnapHelper();
        helper.attachToRecyclerView(list);
        final List<Integer> selected = new ArrayList<Integer>();
        helper.setOnSelectedPositionChangedListener(new ScalePagerSnapHelper.OnSelectedPositionChangedListener() {
            @Override
            public void onSelectedPositionChanged(int position) {
                selected.add(position);
            }
        });
        // Idles once so that the first layout runs before any scroll starts.
        shadowOf(Looper.getMainLooper()).idle();

        list.smoothScrollToPosition(2);
        settle();
        assertEquals(Collections.singletonList(2), selected);
        // Position 2 at 300 px per item gives an offset of 2 × 300 = 600.
        assertEquals(600, list.computeHorizontalScrollOffset());

        // This move is not reported to the listener, since the list later holds only 2 and 0. The
        // offset 3 × 300 = 900 leaves item 3 fully in view.
        helper.moveToPosition(3);
        settle();
        assertEquals(900, list.computeHorizontalScrollOffset());
        assertEquals(3, layout.findFirstCompletelyVisibleItemPosition());

        list.smoothScrollToPosition(0);
        settle();
        assertEquals(Arrays.asList(2, 0), selected);
    }

    private static void settle() {
        // Two seconds of looper time lets a smooth scroll and the snap that follows it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
