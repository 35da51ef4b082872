/*
 * Lets the user pick one of three sex options and saves the choice as a number. initData builds
 * the three SexOption rows from string resources and marks the one given by the "user_sex" extra.
 * Tapping a row leaves only that row checked. The save action turns the checked row back into a
 * number and sends it with updateMyInfoCounts. Options are numbered from 1, so row index i maps to
 * value i + 1.
 */
package cn.quaridor.rike.activity.myinfo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.adapter.SexOptionsAdapter;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.user.MyInfoBean;
import cn.quaridor.rike.ui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeSexActivity extends BaseActivity {
    private TextView tv_save;
    private TextView tv_title;
    private ImageView iv_return;
    private ListView lv_sex;
    private ArrayList<SexOption> sexList;
    private SexOptionsAdapter adapter;
    /**
     * Sex value as sent to the server: 1 to 3 for the rows, or whatever the intent carried (0 by
     * default) until a row is found checked on save.
     */
    private int mCheckedSex;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_changesex;
    }

    @Override
    protected void initView() {
        tv_save = (TextView) findViewById(R.id.myinfo_toolbar_tv_save);
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        iv_return = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
        lv_sex = (ListView) findViewById(R.id.changesex_lv_sex);
    }

    @Override
    protected void initListener() {
        tv_save.setOnClickListener(this);
        iv_return.setOnClickListener(this);

        lv_sex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row is rewritten, not only the tapped one, so the previous choice is
                // unchecked and at most one row stays checked; notifyDataSetChanged then redraws
                // the marks.
                for (int i = 0; i < adapter.getOptions().size(); i++) {
                    if (i == position) {
                        adapter.getOptions().get(i).checked = true;
                    } else {
                        adapter.getOptions().get(i).checked = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {
        // The row order here fixes the numbering: the first resource string is value 1, the second
        // 2 and the third 3.
        sexList = new ArrayList<>();
        sexList.add(new SexOption(getResources().getString(R.string.msg_sex_0), false));
        sexList.add(new SexOption(getResources().getString(R.string.msg_sex_1), false));
        sexList.add(new SexOption(getResources().getString(R.string.msg_sex_2), false));
        Intent intent = getIntent();
        mCheckedSex = intent.getIntExtra("user_sex", 0);
        // Only values 1 to 3 select a row. For example, "user_sex" 2 checks sexList index 1, while
        // the default 0 or any value outside the range leaves all rows unchecked.
        if (mCheckedSex > 0 && mCheckedSex < 4) {
            sexList.get(mCheckedSex - 1).checked = true;
        }

        adapter = new SexOptionsAdapter(this, sexList);
        lv_sex.setAdapter(adapter);
        tv_save.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.myinfo_toolbar_tv_save:
                postSex();
                break;
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
        }
    }

    private void postSex() {

        // Scans for the checked row. With the single-check rule above, this finds at most one: a
        // checked third row gives 3. If no row is checked, the value read from the intent is sent
        // unchanged.
        for (int i = 0; i < adapter.getOptions().size(); i++) {
            final SexOption option = adapter.getOptions().get(i);
            if (option.checked) {
                mCheckedSex = i + 1;
            }
        }
        HashMap<String, Integer> stringHashMap = new HashMap<>();
        stringHashMap.put("sex",mCheckedSex);
        // The value goes in a map of integers to updateMyInfoCounts. As with the nickname screen,
        // the activity closes only on HTTP 200 with a body, and otherwise shows the default
        // message.
        Call<MyInfoBean> call = App.apiService.updateMyInfoCounts(App.accessToken, stringHashMap);
        call.enqueue(new Callback<MyInfoBean>() {
            @Override
            public void onResponse(Call<MyInfoBean> call, Response<MyInfoBean> response) {
                if (response.code() == 200){
                    MyInfoBean body = response.body();
                    if (body != null){
                        finish();
                    }

                }else {
                    ToastUtils.show(ChangeSexActivity.this,getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<MyInfoBean> call, Throwable t) {
                ToastUtils.show(ChangeSexActivity.this,getResources().getString(R.string.msg_default));
            }
        });

    }


    /**
     * One row of the list: its display label and whether it is currently selected. The fields are
     * public so the item listener and postSex can flip and read them directly.
     */
    public static class SexOption {

        public String name;

        public boolean checked;

        public SexOption(String name, boolean checked) {
            this.name = name;
            this.checked = checked;
        }
    }
}
