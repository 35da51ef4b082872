package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Small replacement for the handmark PullToRefresh list (see PullToRefreshBase): a ListView that keeps
 * its own loading header at list position 0 and loading footer; scrolling it to its end pulls up.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        ListView list = getRefreshableView();
        list.setId(android.R.id.list);
        list.addHeaderView(frame(headerLayout), null, false);
        list.addFooterView(frame(footerLayout), null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Unlike the handmark list, which loads more only when the user pulls past the
                // end, this starts a pull-up whenever scrolling stops with the last row, the
                // footer, in view.
                if (state == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1)
                    onEndReached();
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    /** 包一层，文字隐藏时这一行高度为 0 */
    private static View frame(View child) {
        FrameLayout frame = new FrameLayout(child.getContext());
        frame.addView(child);
        return frame;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}
