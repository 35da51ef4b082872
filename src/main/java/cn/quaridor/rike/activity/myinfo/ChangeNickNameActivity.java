/*
 * Edits the user's nickname. initData fills the field from the "user_name" extra passed by the
 * caller. The clear icon empties the field, and the toolbar save action sends the text to the
 * server through App.apiService with App.accessToken. The screen closes only once the server
 * accepts the change; any other outcome leaves the user here with the typed text intact.
 */
package cn.quaridor.rike.activity.myinfo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.user.MyInfoBean;
import cn.quaridor.rike.ui.ToastUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeNickNameActivity extends BaseActivity {

    private ImageView iv_clear;
    private EditText et_nickname;
    private TextView tv_save;
    private TextView tv_title;
    private ImageView iv_exit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changenickname;
    }

    @Override
    protected void initView() {
        iv_clear = (ImageView) findViewById(R.id.changenickname_iv_clear);
        et_nickname = (EditText) findViewById(R.id.changenickname_et_nickname);
        tv_save = (TextView) findViewById(R.id.myinfo_toolbar_tv_save);
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        iv_exit = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
    }

    @Override
    protected void initListener() {
        iv_clear.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // initData reads et_nickname and tv_save, so it relies on initView having already looked
        // them up.
        Intent intent = getIntent();
        String nickname = intent.getStringExtra("user_name");
        et_nickname.setText(nickname);
        // The save action belongs to the shared toolbar layout and is shown here because this
        // screen submits through it.
        tv_save.setVisibility(View.VISIBLE);
        tv_title.setText("昵称");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changenickname_iv_clear:
                // Only the field is cleared; nothing is sent until save is tapped.
                et_nickname.setText("");
                break;
            case R.id.myinfo_toolbar_tv_save:
                postNickname();
                break;
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
        }
    }

    /**
     * 上传修改后的昵称
     */
    private void postNickname() {
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        // The text is trimmed before sending, and there is no emptiness check, so an all-blank
        // field is sent as an empty string under the "nickname" key.
        stringStringHashMap.put("nickname", et_nickname.getText().toString().trim());

        Call<MyInfoBean> call = App.apiService.updateMyInfo(App.accessToken, stringStringHashMap);
        call.enqueue(new Callback<MyInfoBean>() {

            @Override
            public void onResponse(Call<MyInfoBean> call, Response<MyInfoBean> response) {
                // Success needs both HTTP 200 and a parsed body. A 200 with no body neither closes
                // the screen nor shows a toast, while any other status shows the default message.
                if (response.code() == 200){
                    MyInfoBean body = response.body();
                    if (body !=null){
                        finish();
                    }
                }else {
                    ToastUtils.show(ChangeNickNameActivity.this,
                            getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<MyInfoBean> call, Throwable t) {
                // Network or parsing failures show the same default message and keep the typed
                // nickname, so the user can try again.
                ToastUtils.show(ChangeNickNameActivity.this,
                        getResources().getString(R.string.msg_default));
            }
        });

    }
}
