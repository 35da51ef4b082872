/*
 * Lists a column's articles as selectable rows, keeps a running count and price total of the rows
 * the user has picked, and submits the purchase. initData reads the column extras, then starts two
 * independent requests. getArticlesInfo fetches the articles and chains to getBuyRecord, and
 * mergeData combines both results into listData with one state per row. getAccount stores the
 * balance in money. Taps and the buy-all button move rows between STATE_0 and STATE_2 and keep
 * choseCount and amountCoin equal to the STATE_2 rows. The buy dialogs compare money with
 * amountCoin, and buyArticles sends the ids of the STATE_2 rows to payee.
 */
package cn.quaridor.rike.activity;

import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.myinfo.MyPurseActivity;
import cn.quaridor.rike.adapter.BuyArticlesAdapter;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.articles.ArticlesPageBean;
import cn.quaridor.rike.bean.buy.BuyBean;
import cn.quaridor.rike.bean.buy.BuyRecordsBean;
import cn.quaridor.rike.bean.user.MyAccountsBean;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.image.DensityUtils;
import cn.quaridor.rike.image.PriceFormat;
import cn.quaridor.rike.ui.BuyConfirmDialog;
import cn.quaridor.rike.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuyArticlesActivity extends BaseActivity {

    /**
     * Taps only move a row between STATE_0 and STATE_2. STATE_1 is set by mergeData for the label
     * row, free rows and bought rows, and no tap or the buy-all loop ever changes it.
     */
    public static int STATE_0 = 0;//可以选择
    public static int STATE_1 = 1;//不可选择
    public static int STATE_2 = 2;//已经选择
    private BuyArticlesAdapter adapter;
    private ListView lv_list;
    private ImageView iv_exit;
    private Button bt_buyAll, bt_buyChose;
    private TextView tv_chosecnt, tv_amountcoin;
    private TextView tv_title;
    /**
     * choseCount and amountCoin always equal the number and summed price of the STATE_2 rows.
     * amountCoin is in cents, since it is shown through formatCentsToYuan.
     */
    private int choseCount, amountCoin;
    /**
     * This is the balance from getAccount, in the same unit as amountCoin. It stays 0 until the
     * account response arrives, and each dialog reads it to compute remaining.
     */
    private int money;
    /**
     * This stays null until the first mergeData run, and each reload replaces it with a new list.
     */
    private List<ArticleItem> listData;
    private String columnsId, columnsName;//专栏id、名称
    private boolean isFinish;//专栏是否已经完结
    private int saleType;//售卖类型，为1时默认全选且不可单选
    private String payee;//收款人

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buyarticles;
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        iv_exit = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
       lv_list = (ListView) findViewById(R.id.articles_lv_listview);
        tv_amountcoin = (TextView) findViewById(R.id.buyarticles_amountcoin);
        tv_chosecnt = (TextView) findViewById(R.id.buyarticles_chosecnt);
        bt_buyAll = (Button) findViewById(R.id.buyarticles_bt_buyall);
        bt_buyChose = (Button) findViewById(R.id.buyarticles_bt_buychose);
    }

    @Override
    protected void initListener() {
        bt_buyAll.setOnClickListener(this);
        bt_buyChose.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
        //列表条目点击
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The ListView has no header views of its own, so position indexes listData directly. Row 0
            // of listData is the summary label row when articles exist.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //saleType为1时不可选择。
                if (saleType == 1) {

                } else if (listData.get(position).state == STATE_0) {//选中
                    // Selecting adds the row's price to the totals. For example, with 2 rows
                    // chosen for 300 and a tap on a 150-cent article, the totals become 3 and 450.
                    // Label and STATE_1 rows match neither branch, so tapping them does nothing.
                    listData.get(position).state = STATE_2;
                    choseCount++;
                    tv_chosecnt.setText(getResources().getString(R.string.buyArticles_choose,choseCount));
                    amountCoin = amountCoin + listData.get(position).price;
                    tv_amountcoin.setText(PriceFormat.formatCentsToYuan(amountCoin));
                    // The adapter is handed the list again and refreshed, so the tapped row
                    // redraws in its new state.
                    adapter.setItems(listData);
                    adapter.notifyDataSetChanged();
                } else if (listData.get(position).state == STATE_2) {

                    // Deselecting undoes exactly what selecting did, so the totals return to their
                    // earlier values. In the example above they go from 3 and 450 back to 2 and
                    // 300.
                    listData.get(position).state = STATE_0;
                    choseCount--;
                    tv_chosecnt.setText(getResources().getString(R.string.buyArticles_choose,choseCount));
                    amountCoin = amountCoin - listData.get(position).price;
                    tv_amountcoin.setText(PriceFormat.formatCentsToYuan(amountCoin));
                    adapter.setItems(listData);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    protected void initData() {

        tv_title.setText(getResources().getString(R.string.buyArticles_buyArticles_text));
        Intent it = getIntent();
        columnsId = it.getStringExtra("columnsid");
        columnsName = it.getStringExtra("columnsname");
        // The extra keys match the ones CourseCatalogueActivity puts. A missing saletype defaults
        // to 0, which allows picking rows one by one.
        saleType = it.getIntExtra("saletype", 0);
        isFinish = it.getBooleanExtra("columnsisfinish", false);

        // This shows a count of 0 until mergeData has rows to count.
        tv_chosecnt.setText(getResources().getString(R.string.buyArticles_choose, choseCount));

        getArticlesInfo();

        getAccount();
    }


    private void getArticlesInfo() {
        // Page 1 with a page size of 9999 asks for the column's articles in a single response. The
        // last two arguments are passed as they stand.
        App.apiService.getArticlesPage(App.accessToken, columnsId, 1, 9999, "at", 1).enqueue(new Callback<ArticlesPageBean>() {
            @Override
            public void onResponse(Call<ArticlesPageBean> call, Response<ArticlesPageBean> response) {
                // A non-200 code or an empty body leaves the current rows and payee as they were.
                // Only a network failure shows a toast.
                if (response.code() == 200) {
                    ArticlesPageBean articles = response.body();
                    if (articles != null) {
                        List<ArticlesPageBean.DataBean.DocsBean> list = articles.data.docs;
                        // The purchase is sent to this payee, which is the user field of the first
                        // article; a column with no articles has none.
                        payee = list.size() > 0 ? list.get(0).user : null;
                        // The purchase records are requested only after the articles arrive, so
                        // mergeData receives both lists together.
                        getBuyRecord(list);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArticlesPageBean> call, Throwable t) {
                ToastUtils.show(BuyArticlesActivity.this, getResources().getString(R.string.msg_default));
            }
        });

    }

    private void getBuyRecord(final List<ArticlesPageBean.DataBean.DocsBean> list) {
        // This asks for the user's purchase records of type column for this column id. Their
        // target ids mark which articles are already bought.
        App.apiService.getBuyRecords(App.accessToken, "column", columnsId).enqueue(new Callback<BuyRecordsBean>() {
            @Override
            public void onResponse(Call<BuyRecordsBean> call, Response<BuyRecordsBean> response) {
                if (response.code() == 200) {
                    BuyRecordsBean records = response.body();
                    if (records != null) {
                        List<BuyRecordsBean.DataBean> records_list = records.data;
                        // records.data may be null. mergeData treats a null list as no purchases.
                        mergeData(list, records_list);
                    }
                }
            }

            @Override
            public void onFailure(Call<BuyRecordsBean> call, Throwable t) {
                ToastUtils.show(BuyArticlesActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    //0 表示未选中
    //1 表示不可选（免费或已购买）
    //2 已选中
    private void mergeData(List<ArticlesPageBean.DataBean.DocsBean> list,
                           List<BuyRecordsBean.DataBean> records_list) {
        listData = new ArrayList<ArticleItem>();
        // The summary label row is added only when the column has articles. With no articles,
        // listData stays empty and both totals show 0.
        if (list.size() > 0) {
            String label;
            if (isFinish) {
                label = getResources().getString(R.string.buyArticles_total_over, list.size());
            } else {
                label = getResources().getString(R.string.buyArticles_total_noover, list.size());
            }
            ArticleItem head = new ArticleItem();
            head.label = label;
            head.state = STATE_1;//标签行不可选
            listData.add(head);
        }
        // These are the target ids from the purchase records. An article whose id appears here
        // becomes STATE_1.
        List<String> targets = new ArrayList<String>();
        if (records_list != null && records_list.size() > 0) {
            for (BuyRecordsBean.DataBean records : records_list) {
                targets.add(records.target);
            }
        }
        // Every row is rebuilt below, so the totals restart at zero to match the new states.
        choseCount = 0;
        amountCoin = 0;
        //saleType为1时默认全部选中
        for (ArticlesPageBean.DataBean.DocsBean docs : list) {
            ArticleItem item = new ArticleItem();
            item.id = docs.id;
            item.price = docs.price;
            item.title = docs.t;
            // The checks run in this order: a free article is STATE_1 even if it was bought, and
            // saleType matters only for paid, unbought articles. For example, with saleType 1 and
            // three such articles at 100 each, the totals start at 3 and 300.
            if (docs.price == 0) {//这一条免费，不可选
                item.state = STATE_1;
            } else if (targets.contains(item.id)) {
                item.state = STATE_1;   //包含之前购买过的课程,即不可选
            } else {

                if (saleType == 1) {
                    item.state = STATE_2;  //默认选中，不用选择
                    choseCount++;
                    amountCoin += item.price;
                } else {
                    item.state = STATE_0;  //可以选
                }
            }
            listData.add(item);
        }
        // The totals shown here are the ones just counted, so they match the rebuilt states.
        tv_amountcoin.setText(PriceFormat.formatCentsToYuan(amountCoin));
        tv_chosecnt.setText(getResources().getString(R.string.buyArticles_choose, choseCount));
        // The adapter is created on the first load only; later loads hand it the new rows.
        if (adapter == null) {
            adapter = new BuyArticlesAdapter(this, listData);
            lv_list.setAdapter(adapter);
        } else {
            adapter.setItems(listData);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * One list row. Only the head row sets label; article rows set id, title and price.
     */
    public static class ArticleItem {
        public int price;
        public String title;
        public String label;
        public int state;
        public String id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyarticles_bt_buyall:
                // Recounts from zero and selects every row that is not STATE_1, starting at 1 to
                // skip the label row. Running it twice gives the same totals. Before the articles
                // arrive there are no rows to select.
                if (listData == null) {
                    break;
                }
                choseCount = 0;
                amountCoin = 0;
                for (int i = 1; i < listData.size(); i++) {

                    if (listData.get(i).state != STATE_1) {
                        listData.get(i).state = STATE_2;
                        choseCount++;
                        amountCoin += listData.get(i).price;
                    }
                }
                tv_amountcoin.setText(PriceFormat.formatCentsToYuan(amountCoin));
                tv_chosecnt.setText(getResources().getString(R.string.buyArticles_choose, choseCount));
                adapter.setItems(listData);
                adapter.notifyDataSetChanged();
                // If every article is free or already bought, the count stays 0, so a notice is
                // shown instead of the confirm dialog.
                if (choseCount == 0) {
                    showNormalDialog(getResources().getString(R.string.buyArticles_buyAll_nochose));
                } else {
                    showBuyAllDialog();
                }
                break;
            case R.id.buyarticles_bt_buychose:
                // choseCount reflects taps and the selection mergeData made for saleType 1, so
                // this button works in both modes.
                if (choseCount == 0) {
                    showNormalDialog(getResources().getString(R.string.buyArticles_buy_nochose));
                } else {
                    showBuyChoseDialog();
                }
                break;
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
        }
    }

    /**
     * 购买已选择项的确认框
     */
    private void showBuyChoseDialog() {
        // The result is fixed when the dialog opens. For example, money 500 against amountCoin 800
        // gives -300, so confirming opens the top-up prompt instead of buying.
        final int remaining = money - amountCoin;
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(getResources().getString(R.string.buyArticles_buychose_text))
                .setCancelText(getResources().getString(R.string.buyArticles_cancel))
                .setConfirmText(getResources().getString(R.string.buyArticles_buy))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        if (remaining < 0) {
                            showNotEnoughDialog(getResources().getString(R.string.buyArticles_money_notenough));
                            sweetAlertDialog.dismiss();
                        } else {
                            buyArticles();
                            sweetAlertDialog.dismiss();
                        }

                    }
                })
                .show();
    }

    private void showBuyAllDialog() {
        final int remaining = money - amountCoin;
        // The dialog is given the column name, the total, the count and the remaining balance. The
        // last flag is passed as it stands.
        final BuyConfirmDialog dialog = new BuyConfirmDialog(this, columnsName, amountCoin, choseCount, remaining, false);
        Window dialogWindow = dialog.getWindow();
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        // The dialog window is sized from the display. On a 1920 by 1080 display this gives 864 px
        // high and 648 px wide, and lp.y moves it by -30dp.
        lp.height = (int) (d.getHeight() * 0.45); // 高度设置为屏幕的0.45
        lp.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
        lp.y = DensityUtils.dp2px(-30);
        dialogWindow.setAttributes(lp);
        dialog.setBuyDialogListener(new BuyConfirmDialog.BuyDialogListener() {
            @Override
            public void onBuyClick(View v) {
                // When the balance is short, this goes straight to the purse screen. On return,
                // onResume reloads the balance and the rows.
                if (remaining < 0) {
                    ActivityStarter.start(BuyArticlesActivity.this, MyPurseActivity.class);
                    dialog.dismiss();
                } else {
                    buyArticles();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void buyArticles() {
        // This collects the ids of the STATE_2 rows in list order, joined by commas with the
        // trailing comma cut off. For example, ids a1 and a3 give "a1,a3". The label row is never
        // STATE_2, so it is never included.
        String target = "";
        for (ArticleItem item : listData) {
            if (item.state == STATE_2) {
                target = target + item.id + ",";
            }
        }
        if (target.length() > 0) {
            target = target.substring(0, target.length() - 1);
        }
        // The ids are bought as type article, paid to payee. The last two arguments are passed as
        // they stand.
        App.apiService.buy(App.accessToken, "article", payee, target, 2, 1).enqueue(new Callback<BuyBean>() {
            @Override
            public void onResponse(Call<BuyBean> call, Response<BuyBean> response) {
                if (response.code() == 200) {
                    BuyBean result = response.body();
                    if (result != null) {
                        // The success flag in the body chooses between the success and failure
                        // dialogs. A non-200 code or an empty body shows neither.
                        if (result.data.success) {
                            showBuySuccessDialog();
                        } else {
                            showBuyFailureDialog();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<BuyBean> call, Throwable t) {
                Log.e("buyarticles", t.toString());
                ToastUtils.show(BuyArticlesActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    private void showBuyFailureDialog() {
        SweetAlertDialog failureDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        failureDialog.setTitleText(getResources().getString(R.string.buyArticles_buyfailure))
                .showCancelButton(false)
                .show();

    }

    private void showBuySuccessDialog() {
        SweetAlertDialog successDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        successDialog.setTitleText(getResources().getString(R.string.buyArticles_buySuccesed))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Confirming a successful purchase closes this screen.
                        finish();
                    }
                })
                .showCancelButton(false)
                .show();
    }

    private void showNormalDialog(String text) {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(text)
                .showCancelButton(false)
                .show();
    }

    private void showNotEnoughDialog(String text) {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(text)
                .setCancelText(getResources().getString(R.string.buyArticles_cancel))
                .setConfirmText(getResources().getString(R.string.myPurse_gototopup))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        ActivityStarter.start(BuyArticlesActivity.this, MyPurseActivity.class);
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 获取余额信息
     */
    private void getAccount() {
        App.apiService.getMyAccounts(App.accessToken).enqueue(new Callback<MyAccountsBean>() {
            @Override
            public void onResponse(Call<MyAccountsBean> call, Response<MyAccountsBean> response) {
                if (response.code() == 200) {
                    MyAccountsBean bean = response.body();
                    if (bean != null) {
                        MyAccountsBean.DataBean data = bean.data;
                        // Only the balance is kept, for the remaining check in the buy dialogs. On
                        // failure, money keeps its previous value.
                        money = data.money;
                    }
                }
            }

            @Override
            public void onFailure(Call<MyAccountsBean> call, Throwable t) {
                Log.e("buyarticles", t.toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both loads run again each time the screen resumes, for example after returning from
        // topping up. mergeData then resets the totals and any manual picks.
        getArticlesInfo();
        getAccount();
    }
}
