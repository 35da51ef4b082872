/*
 * Stacks a content view, an empty-data label and an error label in one FrameLayout and keeps
 * exactly one of them visible. wrap builds the three views and starts on content; the show methods
 * then switch between them.
 */
package cn.quaridor.rike.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.quaridor.rike.R;

/**
 * 包裹页面内容，在内容、空数据和出错三种状态之间切换。
 */
public class StateLayout extends FrameLayout {

    private View contentView;
    private TextView emptyView;
    private TextView errorView;

    public StateLayout(Context context) {
        super(context);
    }

    /**
     * content 为布局 id 时立即填充，为 View 时直接加入。
     */
    public static StateLayout wrap(Context context, Object content) {
        StateLayout layout = new StateLayout(context);
        if (content instanceof Integer) {
            // Inflating against this layout with attachToRoot false keeps the layout params of the
            // XML root, and the view is added once below.
            layout.contentView = LayoutInflater.from(context).inflate((Integer) content, layout, false);
        } else {
            // Any argument that is not an Integer is cast to View, so another type throws
            // ClassCastException.
            layout.contentView = (View) content;
        }
        layout.addView(layout.contentView);
        // The labels are added after the content, so they lie above it and fill the whole frame.
        layout.emptyView = layout.addTextView(R.string.state_empty);
        layout.errorView = layout.addTextView(R.string.state_error);
        layout.showContent();
        return layout;
    }

    private TextView addTextView(int textId) {
        TextView view = new TextView(getContext());
        view.setText(textId);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void showContent() {
        show(contentView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /**
     * The other two views become GONE, not INVISIBLE, so they take no space; this relies on wrap
     * having set all three fields.
     */
    private void show(View shown) {
        contentView.setVisibility(shown == contentView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
    }
}
