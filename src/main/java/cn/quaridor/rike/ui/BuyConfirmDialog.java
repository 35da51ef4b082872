/*
 * Builds its rows in code as centered, equal-weight TextViews stacked vertically. The sign of
 * balanceAfterCents picks the third row's text and colour as well as the button label, so callers
 * pass balance minus price, which is negative when money is short. The button only forwards the
 * tap to the listener and does not dismiss the dialog.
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

import cn.quaridor.rike.R;
import cn.quaridor.rike.image.PriceFormat;

/**
 * 购买确认框：显示所买内容、价格和购买后的余额（或差额），一个确认按钮；由调用方关闭。
 */
public class BuyConfirmDialog extends Dialog {

    private BuyDialogListener listener;

    public BuyConfirmDialog(Context context, String title, int amountCents, int count, int balanceAfterCents, boolean wholeColumn) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // For a whole column, the string takes only the title and ignores count; for articles, it
        // takes both title and count.
        String what = wholeColumn
                ? context.getString(R.string.buyConfirm_column, title)
                : context.getString(R.string.buyConfirm_articles, title, count);
        addLine(root, what, Color.parseColor("#403f34"));
        addLine(root, context.getString(R.string.buyConfirm_price, PriceFormat.formatCentsToYuan(amountCents)),
                Color.parseColor("#403f34"));
        // Zero counts as enough: a balance exactly equal to the price gives balanceAfterCents 0.
        boolean enough = balanceAfterCents >= 0;
        // The shortfall is negated so it shows as positive, e.g. -350 cents is formatted from 350.
        addLine(root, enough
                        ? context.getString(R.string.buyConfirm_balance, PriceFormat.formatCentsToYuan(balanceAfterCents))
                        : context.getString(R.string.buyConfirm_short, PriceFormat.formatCentsToYuan(-balanceAfterCents)),
                enough ? Color.parseColor("#757575") : Color.parseColor("#D84335"));
        // When money is short the label asks the user to top up, but the tap still calls
        // onBuyClick, so the listener has to choose between buying and topping up itself.
        TextView confirm = addLine(root, context.getString(enough ? R.string.buyArticles_buy : R.string.myPurse_gototopup),
                Color.WHITE);
        confirm.setBackgroundColor(Color.parseColor("#D84335"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set do nothing.
                if (listener != null) {
                    listener.onBuyClick(v);
                }
            }
        });
        setContentView(root);
    }

    private TextView addLine(LinearLayout root, String text, int color) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextColor(color);
        line.setTextSize(16);
        line.setGravity(Gravity.CENTER);
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return line;
    }

    public void setBuyDialogListener(BuyDialogListener listener) {
        this.listener = listener;
    }

    public interface BuyDialogListener {
        void onBuyClick(View view);
    }
}
