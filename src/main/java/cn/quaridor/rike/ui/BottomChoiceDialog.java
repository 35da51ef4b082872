/*
 * Builds a dialog with no title bar from two equal-height text rows at the bottom of the window,
 * and the dialog itself handles clicks on both. A click dismisses first and then calls onChoice,
 * which learns which row was tapped by comparing the clicked view with the stored first row.
 */
package cn.quaridor.rike.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部两项选择对话框：点击任一项后关闭，再交给子类分发。
 */
public abstract class BottomChoiceDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept only to tell the rows apart; any other clicked view must be the second row.
     */
    private final TextView tv_first;

    public BottomChoiceDialog(Context context, int firstTextId, int secondTextId) {
        super(context);
        // Must come before setContentView, because requestWindowFeature fails once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        tv_first = addOption(root, firstTextId);
        addOption(root, secondTextId);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private TextView addOption(LinearLayout root, int textId) {
        TextView option = new TextView(getContext());
        option.setText(textId);
        option.setTextColor(Color.parseColor("#403f34"));
        option.setTextSize(18);
        option.setGravity(Gravity.CENTER);
        option.setOnClickListener(this);
        // Height 0 with weight 1 splits the vertical space equally between the rows.
        root.addView(option, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return option;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        onChoice(v == tv_first, v);
    }

    /** first: the first option was clicked, else the second. */
    protected abstract void onChoice(boolean first, View v);
}
