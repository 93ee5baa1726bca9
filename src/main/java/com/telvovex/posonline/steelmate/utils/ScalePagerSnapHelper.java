package com.telvovex.posonline.steelmate.utils;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.telvovex.posonline.steelmate.adapter.DeviceChangeAdapter;

/**
 * PagerSnapHelper that reports the snapped item index when scrolling stops, and can move by whole
 * items.
 */
public class ScalePagerSnapHelper extends PagerSnapHelper {
    @Nullable
    private RecyclerView mRecyclerView;
    private OnSelectedPositionChangedListener mOnSelectedPositionChangedListener;
    /**
     * It starts at 0, so settling on item 0 first is not reported.
     */
    private int prePosition;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        mRecyclerView = recyclerView;
        // null detaches: only the super class has work to do then.
        if (recyclerView == null) {
            super.attachToRecyclerView(null);
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // At rest, the first fully visible item is taken as the selected page. A
                    // result of -1 or an unchanged index is ignored, so the listener fires once
                    // per real change. The listener must be set before the first scroll settles.
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstCompletelyVisibleItemPosition != -1 && firstCompletelyVisibleItemPosition != prePosition) {
                        prePosition = firstCompletelyVisibleItemPosition;
                        mOnSelectedPositionChangedListener.onSelectedPositionChanged(firstCompletelyVisibleItemPosition);
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        super.attachToRecyclerView(recyclerView);
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener onSelectedPositionChangedListener) {
        mOnSelectedPositionChangedListener = onSelectedPositionChangedListener;
    }

    /**
     * Scrolls relative to prePosition by item count times the adapter's mItemWidth. For example,
     * from 1 to 3 with mItemWidth 300 scrolls 600 px. The adapter must be a DeviceChangeAdapter.
     * Updating prePosition now keeps the idle callback from reporting the same index again.
     */
    public void moveToPosition(int position) {
        int itemWidth = ((DeviceChangeAdapter) mRecyclerView.getAdapter()).mItemWidth;
        mRecyclerView.scrollBy((position - prePosition) * itemWidth, 0);
        prePosition = position;
    }

    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(int position);
    }
}
