/*
 * Sends free-text feedback to the server. The submit button trims the text and refuses empty input
 * with a toast; otherwise it posts the text with App.accessToken. On success the field is cleared
 * and a confirmation is shown. The screen stays open for further messages.
 */
package cn.quaridor.rike.activity.myinfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.others.PostFeedbacksBean;
import cn.quaridor.rike.ui.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity {

    private EditText et_msg;
    private Button bt_submit;
    private TextView tv_title;
    private ImageView iv_exit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        et_msg = (EditText) findViewById(R.id.feedback_et_msg);
        bt_submit = (Button) findViewById(R.id.feedback_bt_submit);
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        iv_exit = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
    }

    @Override
    protected void initListener() {
        bt_submit.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Only the title is set up here; the field starts empty.
        tv_title.setText(getResources().getString(R.string.feedback_text));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.feedback_bt_submit:
                submit();
                break;
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
        }
    }

    private void submit() {
        final String msg = et_msg.getText().toString().trim();
        // Input that is only whitespace counts as empty because of the trim above, so no request
        // is made for it.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(FeedbackActivity.this,getResources().getString(R.string.msg_fedbk_nodata));
        }else {
            // The trimmed text is posted as is, so leading and trailing spaces never reach the
            // server.
            Call<PostFeedbacksBean> call = App.apiService.postFeedback(App.accessToken,msg);
            call.enqueue(new Callback<PostFeedbacksBean>() {
                @Override
                public void onResponse(Call<PostFeedbacksBean> call, Response<PostFeedbacksBean> response) {
                    // HTTP 200 with a body clears the field; a 200 without a body changes nothing
                    // and shows nothing. Other statuses and failures keep the text so it can be
                    // resent.
                    if (response.code() == 200){
                        PostFeedbacksBean body = response.body();
                        if (body !=null){
                            et_msg.setText("");
                            ToastUtils.show(FeedbackActivity.this,getResources().getString(R.string.msg_fedbk_succes));
                        }
                    }else {
                        ToastUtils.show(FeedbackActivity.this,getResources().getString(R.string.msg_default));
                    }
                }

                @Override
                public void onFailure(Call<PostFeedbacksBean> call, Throwable t) {
                    ToastUtils.show(FeedbackActivity.this,getResources().getString(R.string.msg_default));
                }
            });

        }

    }
}
