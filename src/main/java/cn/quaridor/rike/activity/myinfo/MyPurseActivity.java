/*
 * Shows the user's account balance and tops it up through the Ping++ payment SDK. A top-up button
 * opens a PaymentDialog for a fixed amount. Choosing WeChat or Alipay requests a charge from the
 * server, launches PaymentActivity with that charge as JSON and stores the order number in
 * Preferences. When payment comes back OK, the Handler polls the order state at most maxCheckCount
 * times and ends with a success or failure dialog. The balance is fetched again whenever the
 * activity resumes, and pending polls are dropped when it is destroyed.
 */
package cn.quaridor.rike.activity.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.orders.OrderStateBean;
import cn.quaridor.rike.bean.topup.ChargeBean;
import cn.quaridor.rike.bean.user.MyAccountsBean;
import cn.quaridor.rike.image.DensityUtils;
import cn.quaridor.rike.image.NetworkUtil;
import cn.quaridor.rike.image.Preferences;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.ui.PaymentDialog;

import com.google.gson.Gson;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPurseActivity extends BaseActivity {
    private TextView tv_title;
    private ImageView iv_return;
    private Button bt_topped128;
    private Button bt_topped6;
    private Button bt_topped50;
    /**
     * Device IP, read once in initData and sent with every charge request.
     */
    private String ipAddress;
    private int money;
    private TextView myMoney;
    private Button bt_topped698;

    /**
     * Channel codes passed as the channel argument of the charge parameters.
     */
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY= "alipay";
    /**
     * Message what-code for an order-state check, and the only message the handler acts on.
     */
    private int getOrder=1;
    /**
     * Checks made since the last payment result. With maxCheckCount 2, an unpaid order is checked
     * at most twice, after 500 ms and then 1000 ms later, before the failure dialog shows.
     */
    private int checkCount=0;
    private int maxCheckCount=2;
    /**
     * Order number read back from Preferences in onActivityResult and used by every poll in
     * checkOrderState.
     */
    private String order_no;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mypurse;
    }

    @Override
    protected void initView() {
        iv_return = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        bt_topped6 = (Button) findViewById(R.id.mypurse_topped_6);
        bt_topped50 = (Button) findViewById(R.id.mypurse_topped_50);
        bt_topped128 = (Button) findViewById(R.id.mypurse_topped_128);
        bt_topped698 = (Button) findViewById(R.id.mypurse_topped_698);
        myMoney = (TextView) findViewById(R.id.mypurse_tv_nvwangbi);

    }

    @Override
    protected void initListener() {
        iv_return.setOnClickListener(this);
        bt_topped6.setOnClickListener(this);
        bt_topped50.setOnClickListener(this);
        bt_topped128.setOnClickListener(this);
        bt_topped698.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        tv_title.setText(getResources().getString(R.string.mypurse));
        ipAddress = NetworkUtil.getIpAddress(this);
        getAccount();
    }

    /**
     * Loads the balance asynchronously. The label changes only on HTTP 200 with a non-null body; a
     * failure leaves the previous text in place.
     */
    private void getAccount() {
        App.apiService.getMyAccounts(App.accessToken).enqueue(
                new Callback<MyAccountsBean>() {
                    @Override
                    public void onResponse(Call<MyAccountsBean> call,
                            Response<MyAccountsBean> response) {
                        if (response.code() == 200) {
                            MyAccountsBean bodyBean = response.body();
                            if (bodyBean != null) {
                                MyAccountsBean.DataBean dataBean = bodyBean.data;
                                myMoney.setText(PriceFormat.formatCentsToYuan(dataBean.money));
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<MyAccountsBean> call, Throwable t) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each amount is 100 times the number in the button id, e.g. mypurse_topped_6 passes
            // 600.
            case R.id.mypurse_topped_6:
                showPaymentDialog(600);
                break;
            case R.id.mypurse_topped_50:
                showPaymentDialog(5000);
                break;
            case R.id.mypurse_topped_128:
                showPaymentDialog(12800);
                break;
            case R.id.mypurse_topped_698:
                showPaymentDialog(69800);
                break;
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * On a 1080x1920 screen the dialog becomes 1015 px wide (0.94 x 1080, truncated) and 768 px
     * tall, with a y offset of 30 dp converted to pixels. Both channel callbacks capture prise, so
     * the tapped amount reaches getCharge.
     */
    private void showPaymentDialog(final int prise) {
        final PaymentDialog dialog=new PaymentDialog(MyPurseActivity.this);
        Window dialogWindow = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.height = (int) (display.getHeight() * 0.4); // 高度设置为屏幕的0.4
        p.width = (int) (display.getWidth() * 0.94); // 宽度设置为屏幕的0.94
        p.y = DensityUtils.dp2px(30.0F);
        dialogWindow.setAttributes(p);
        dialog.setPaymentListener(new PaymentDialog.PaymentListener() {
            @Override
            public void onWxClick(View view) {
                getCharge(CHANNEL_WECHAT, prise,ipAddress);
                Toast.makeText(MyPurseActivity.this, getResources().getString(R.string.myPurse_payWX), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAlipayClick(View view) {
                getCharge(CHANNEL_ALIPAY, prise,ipAddress);
                Toast.makeText(MyPurseActivity.this, getResources().getString(R.string.myPurse_payALIPAY), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Fills the myPurse_chargeParameters format resource with channel, amount and IP, then
     * requests a charge. Only a 200 with a body starts payment. Other codes are logged with the
     * response message, and network errors with the throwable.
     */
    private void getCharge(String channel,int prise,String ipAddress){
        String parameters=getResources().getString(R.string.myPurse_chargeParameters,channel,prise,ipAddress);
        App.apiService.createCharge(App.accessToken,6,parameters).enqueue(new Callback<ChargeBean>() {
            @Override
            public void onResponse(Call<ChargeBean> call, Response<ChargeBean> response) {
                if(response.code()==200){
                    ChargeBean chargeBean=response.body();
                    if(chargeBean!=null){
                       //调起ping++的支付方式
                        payment(new Gson().toJson(chargeBean.data.response));
                        // The order number is saved so onActivityResult can read it once
                        // PaymentActivity returns. That result is delivered after this callback
                        // has finished, so the value is already stored by then.
                        Preferences.putString(MyPurseActivity.this,"orderno",chargeBean.data.response.order_no);
                    }
                }else{
                    Log.e("shopapp",response.message());

                }
            }

            @Override
            public void onFailure(Call<ChargeBean> call, Throwable t) {
                Log.e("shopapp",t.toString());
            }
        });
    }


    /**
     * Hands the serialized charge to Ping++ PaymentActivity under its charge extra. The outcome
     * comes back in onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
     */
    private void payment(String charge) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, Pingpp.REQUEST_CODE_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) { //支付页面返回处理
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                order_no= Preferences.getString(MyPurseActivity.this,"orderno");
                // Polling starts only for an OK result with a stored order number. Resetting
                // checkCount gives each payment its own full set of checks.
                if(!TextUtils.isEmpty(order_no)){
                    checkCount=0;
                    handler.sendEmptyMessageDelayed(getOrder,500);
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity. checkCount is incremented
     * before each check, so the first check runs with checkCount 1.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==getOrder){
                checkCount++;
                checkOrderState();
            }
        }
    };

    /**
     * A paid order shows the success dialog once and stops polling. An unpaid order is rechecked
     * after 1000 ms while checkCount < maxCheckCount: check 1 reschedules, and check 2 shows the
     * failure dialog. Non-200 responses and network failures end polling with no dialog.
     */
    private void checkOrderState() {
        App.apiService.getOrderState(App.accessToken,order_no).enqueue(new Callback<OrderStateBean>() {
            @Override
            public void onResponse(Call<OrderStateBean> call, Response<OrderStateBean> response) {
               if(response.code()==200){
                   OrderStateBean orderStateBean=response.body();
                   if(orderStateBean!=null){
                       OrderStateBean.DataBean dataBean=orderStateBean.data;
                       if(dataBean.isEffect){
                           new SweetAlertDialog(MyPurseActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                   .setTitleText(getResources().getString(R.string.myPurse_topup_success))
                                   .showCancelButton(false)
                                   .show();

                           }else{
                           if(checkCount<maxCheckCount){
                               handler.sendEmptyMessageDelayed(getOrder,1000);
                          }else{
                               new SweetAlertDialog(MyPurseActivity.this, SweetAlertDialog.ERROR_TYPE)
                                       .setTitleText(getResources().getString(R.string.myPurse_topup_fail))
                                       .showCancelButton(false)
                                       .show();
                          }
                       }
                   }
               }
            }

            @Override
            public void onFailure(Call<OrderStateBean> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the balance whenever the activity returns to the front, such as after
        // PaymentActivity closes, so a finished top-up can be shown.
        getAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开后不再发起订单查询
        handler.removeCallbacksAndMessages(null);
    }
}
