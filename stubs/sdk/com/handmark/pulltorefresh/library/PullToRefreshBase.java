/*
 * Unlike the handmark library, which shows a labelled header on pull-down, this shows
 * SwipeRefreshLayout's spinner and never makes headerLayout visible; a label appears only for
 * pull-up, through onEndReached.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small replacement for the handmark PullToRefresh library, which can't be had here: pulling down is
 * support-v4's SwipeRefreshLayout around the refreshable view; pulling up (onEndReached, called by the
 * subclass when its view is scrolled to the end) shows the end loading label until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {PULL_FROM_START, PULL_FROM_END, BOTH}

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 加载中显示的文字 */
    public static class LoadingLayout extends TextView {
        LoadingLayout(Context context) {
            super(context);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setGravity(android.view.Gravity.CENTER);
            setVisibility(GONE);
        }

        public void setPullLabel(CharSequence label) {
            setText(label);
        }
    }

    private final SwipeRefreshLayout swipe;
    private final T refreshableView;
    protected final LoadingLayout headerLayout;
    protected final LoadingLayout footerLayout;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private boolean refreshing;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        this.refreshableView = refreshableView;
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        swipe = new SwipeRefreshLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                boolean was = isRefreshing();
                boolean handled = super.onTouchEvent(ev);
                // 松手时越过阈值就开始刷新，不等转圈的动画放完
                if (!was && isRefreshing()) refresh(true);
                return handled;
            }
        };
        swipe.addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        swipe.setEnabled(mode != Mode.PULL_FROM_END);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    /** 下拉由 SwipeRefreshLayout 的圆圈显示，只有上拉显示文字 */
    public LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Unlike the handmark library, whose proxy passes a label to the start and end layouts
        // together, this returns a single layout: the footer whenever includeEnd is set, so a call
        // with both flags changes only the pull-up label.
        return includeEnd ? footerLayout : headerLayout;
    }

    public void onRefreshComplete() {
        refreshing = false;
        swipe.setRefreshing(false);
        footerLayout.setVisibility(GONE);
    }

    /** 滚到末尾时由子类调用：可上拉时开始加载 */
    protected void onEndReached() {
        if (refreshing || mode == Mode.PULL_FROM_START) return;
        footerLayout.setVisibility(VISIBLE);
        refresh(false);
    }

    private void refresh(boolean start) {
        refreshing = true;
        if (listener2 != null) {
            if (start) listener2.onPullDownToRefresh(this);
            else listener2.onPullUpToRefresh(this);
        } else if (listener != null) {
            listener.onRefresh(this);
        }
    }
}
