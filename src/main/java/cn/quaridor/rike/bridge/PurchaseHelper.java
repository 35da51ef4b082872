/*
 * Runs a wallet purchase as a chain. Confirming the dialog starts a balance request. Its result
 * either opens the purse screen when money is short or sends the buy request, and a successful buy
 * reports the article id to the callback. Each step runs inside a Retrofit callback, so a failure
 * at any step ends the chain with a toast or an error dialog. The callback is read only when the
 * buy succeeds, so it can be set after showBuyDialog.
 */
package cn.quaridor.rike.bridge;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.myinfo.MyPurseActivity;
import cn.quaridor.rike.bean.buy.BuyBean;
import cn.quaridor.rike.bean.user.MyAccountsBean;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.ui.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 单篇文章的钱包购买：确认后查余额，不足去充值，够则购买，成功后回调文章 id。
 */
public class PurchaseHelper {

    private PurchaseCallback callback;

    public void showBuyDialog(final Context context, String message, final int priceCents, final String articleId, final String payeeUserId) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(message)
                .setCancelText(context.getString(R.string.buyArticles_cancel))
                .setConfirmText(context.getString(R.string.buyArticles_buy))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Dismissed before the request starts, so the dialog closes whatever the
                        // network outcome.
                        sweetAlertDialog.dismiss();
                        checkBalance(context, priceCents, articleId, payeeUserId);
                    }
                })
                .show();
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    private void checkBalance(final Context context, final int priceCents, final String articleId, final String payeeUserId) {
        App.apiService.getMyAccounts(App.accessToken).enqueue(new Callback<MyAccountsBean>() {
            @Override
            public void onResponse(Call<MyAccountsBean> call, Response<MyAccountsBean> response) {
                MyAccountsBean body = response.body();
                // A non-200 code or an empty body stops the chain here with the default message.
                if (response.code() != 200 || body == null) {
                    ToastUtils.show(context, context.getString(R.string.msg_default));
                } else if (body.data.money < priceCents) {
                    ActivityStarter.start(context, MyPurseActivity.class);
                } else {
                    buy(context, articleId, payeeUserId);
                }
            }

            @Override
            public void onFailure(Call<MyAccountsBean> call, Throwable t) {
                ToastUtils.show(context, context.getString(R.string.msg_default));
            }
        });
    }

    private void buy(final Context context, final String articleId, String payeeUserId) {
        App.apiService.buy(App.accessToken, "article", payeeUserId, articleId, 2, 1).enqueue(new Callback<BuyBean>() {
            @Override
            public void onResponse(Call<BuyBean> call, Response<BuyBean> response) {
                BuyBean body = response.body();
                // Only a 200 whose body has data.success true counts as bought; any other response
                // shows the failure dialog and no callback fires.
                if (response.code() == 200 && body != null && body.data.success) {
                    if (callback != null) {
                        callback.onResult(articleId);
                    }
                } else {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(context.getString(R.string.buyArticles_buyfailure))
                            .showCancelButton(false)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<BuyBean> call, Throwable t) {
                // Transport errors only show a toast, and the callback is not called.
                ToastUtils.show(context, context.getString(R.string.msg_default));
            }
        });
    }

    public interface PurchaseCallback {
        void onResult(String articleId);
    }
}
