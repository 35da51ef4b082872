package cn.quaridor.rike.activity.myinfo;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.CourseDetailsActivity;
import cn.quaridor.rike.adapter.UnreadMessagesAdapter;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.notices.ReadAllBean;
import cn.quaridor.rike.bean.notices.UnReadBean;
import cn.quaridor.rike.ui.ToastUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * MyMsg activity
 * <br />
 *
 */

public class MyMsgActivity extends BaseActivity {

    private ListView lv_msg;
    private TextView tv_clearAll, tv_title;
    private ImageView iv_exit;
    private LinearLayout ll_nodata;
    private UnreadMessagesAdapter myMsgAdapter;
    /**
     * The same list instance is handed to the adapter, so clearing it in clearAll empties the
     * visible list.
     */
    private List<UnReadBean.DataBeanX> data;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_mymsg;
    }

    @Override
    protected void initView() {
        lv_msg = (ListView) findViewById(R.id.mymsg_lv_msg);
        tv_clearAll = (TextView) findViewById(R.id.myinfo_toolbar_tv_save);
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        iv_exit = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
    }

    @Override
    protected void initListener() {
        tv_clearAll.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (data != null && data.size() != 0) {
                    Intent intent = new Intent(MyMsgActivity.this, CourseDetailsActivity.class);
                    // position indexes data directly. The course id comes from the comment target
                    // of that message.
                    intent.putExtra("courseid", data.get(position).data.comment.target);
                    intent.putExtra("acctoken", App.accessToken);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 清空消息
     */
    private void clearAll() {
        App.apiService.markAllNoticesRead(App.accessToken).enqueue(new Callback<ReadAllBean>() {
            @Override
            public void onResponse(Call<ReadAllBean> call, Response<ReadAllBean> response) {
                if (response.code() != 200) {
                    ToastUtils.show(MyMsgActivity.this, "清空通知异常");
                    Log.e("debuglog", String.valueOf(response.body()));
                } else if (myMsgAdapter != null) {
                    // Clearing in place, then notifying, lets the ListView fall back to ll_nodata
                    // through setEmptyView. With no list loaded, the empty view already shows.
                    data.clear();
                    myMsgAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ReadAllBean> call, Throwable t) {
                ToastUtils.show(MyMsgActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    @Override
    protected void initData() {
        tv_clearAll.setVisibility(View.VISIBLE);
        tv_title.setText("消息");
        tv_clearAll.setText("清空");
        // ListView shows this view whenever its adapter is null or empty, which covers the case
        // where getData never sets an adapter.
        lv_msg.setEmptyView(ll_nodata);
        getData();
    }

    /**
     * 获取未读消息列表
     */
    private void getData() {
        App.apiService.getUnreadNotices(App.accessToken).enqueue(new Callback<UnReadBean>() {
            @Override
            public void onResponse(Call<UnReadBean> call, Response<UnReadBean> response) {
                if (response.code() == 200) {
                    UnReadBean unReadBean = response.body();
                    if (unReadBean != null) {
                        // Replaced on every successful fetch. A non-200 response or a failure
                        // leaves the previous list and adapter in place.
                        data = unReadBean.data;
                        if (data != null && data.size() > 0) {
                            myMsgAdapter = new UnreadMessagesAdapter(MyMsgActivity.this, data);
                            lv_msg.setAdapter(myMsgAdapter);
                        } else {
                            // With nothing to clear, the clear button is made unclickable. The
                            // adapter stays unset, so the empty view shows.
                            tv_clearAll.setClickable(false);
                        }
                    } else {
                        tv_clearAll.setClickable(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<UnReadBean> call, Throwable t) {
                ToastUtils.show(MyMsgActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
            // This toolbar id is reused from the shared layout as the "清空" button.
            case R.id.myinfo_toolbar_tv_save:
                clearAll();
                break;
        }
    }
}
