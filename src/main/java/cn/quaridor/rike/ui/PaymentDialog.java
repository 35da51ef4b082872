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

/**
 * 选择支付方式的底部对话框：微信或支付宝，点击后关闭。
 */
public class PaymentDialog extends Dialog implements View.OnClickListener {

    private final TextView tv_wx;
    private final TextView tv_alipay;
    private PaymentListener listener;

    public PaymentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        tv_wx = addOption(root, R.string.pay_wx);
        tv_alipay = addOption(root, R.string.pay_alipay);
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
        root.addView(option, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return option;
    }

    public void setPaymentListener(PaymentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == tv_wx) {
            listener.onWxClick(v);
        } else if (v == tv_alipay) {
            listener.onAlipayClick(v);
        }
    }

    public interface PaymentListener {
        void onWxClick(View v);

        void onAlipayClick(View v);
    }
}
