/*
 * Bottom choice dialog that offers two payment options and routes the chosen one to a listener.
 */
package cn.quaridor.rike.ui;

import android.content.Context;
import android.view.View;

import cn.quaridor.rike.R;

/**
 * 选择支付方式的底部对话框：微信或支付宝，点击后关闭。
 */
public class PaymentDialog extends BottomChoiceDialog {

    private PaymentListener listener;

    public PaymentDialog(Context context) {
        super(context, R.string.pay_wx, R.string.pay_alipay);
    }

    public void setPaymentListener(PaymentListener listener) {
        this.listener = listener;
    }

    /**
     * A first-choice click goes to onWxClick and the other to onAlipayClick; with no listener set,
     * the choice is ignored.
     */
    @Override
    protected void onChoice(boolean first, View v) {
        if (listener == null) {
            return;
        }
        if (first) {
            listener.onWxClick(v);
        } else {
            listener.onAlipayClick(v);
        }
    }

    /**
     * Each callback receives the clicked view of the chosen option.
     */
    public interface PaymentListener {
        void onWxClick(View v);

        void onAlipayClick(View v);
    }
}
