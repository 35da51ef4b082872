/*
 * Lets the user write a text and post it either as a comment on a course or as a reply to an
 * earlier item, depending on a mode passed in the launching Intent. initData reads the course id,
 * mode, parent id and user id extras and sets the toolbar title. onClick checks the trimmed text
 * and sends it to postComment or postAnswer, which make asynchronous Retrofit calls carrying
 * App.accessToken. The screen closes only after a 200 response with a non-null body, so after any
 * other outcome the typed text stays on screen for another try.
 */
package cn.quaridor.rike.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.comments.AnswerforPlanBean;
import cn.quaridor.rike.bean.comments.CommentsBean;
import cn.quaridor.rike.ui.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateCommentsActivity extends BaseActivity {

    private EditText et_comment;
    private TextView tv_toolbar_title;
    private TextView tv_toolbar_save;
    private ImageView iv_toolbar_return;
    /**
     * Mode read from the "commenttoolbar" extra and compared against COMMENT and ANSWER; any other
     * value, including the default 0, keeps the generic title and makes the post button do nothing
     * for non-empty text.
     */
    private int toolbarType;
    private String courseid;
    /**
     * Values a caller puts in the "commenttoolbar" extra: 10 selects posting a comment, 20 selects
     * posting a reply.
     */
    public static int COMMENT = 10;
    public static int ANSWER = 20;
    private String parentid;//回复的ID 问了谁 回复了那个动态
    /**
     * Target user of a reply, from "comment_userid"; only postAnswer sends it.
     */
    private String userid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_createcomments;
    }

    @Override
    protected void initView() {
        et_comment = (EditText) findViewById(R.id.comments_et_comment);
        tv_toolbar_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        tv_toolbar_save = (TextView) findViewById(R.id.myinfo_toolbar_tv_save);
        iv_toolbar_return = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
    }

    @Override
    protected void initListener() {
        tv_toolbar_save.setOnClickListener(this);
        iv_toolbar_return.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        courseid = intent.getStringExtra("courseid");
        toolbarType = intent.getIntExtra("commenttoolbar", 0);//0判断默认
        parentid = intent.getStringExtra("comment_parentid");
        userid = intent.getStringExtra("comment_userid");

        // The generic title and the post label are set first so the toolbar has text even when the
        // mode matches neither constant; the branches below only replace the title.
        tv_toolbar_title.setText(getResources().getString(R.string.create_comment));
        tv_toolbar_save.setText(getResources().getString(R.string.postdata));
        tv_toolbar_save.setVisibility(View.VISIBLE);

        if (toolbarType == COMMENT) {
            tv_toolbar_title.setText(getResources().getString(R.string.comment_comment));
        } else if (toolbarType == ANSWER) {
            tv_toolbar_title.setText(getResources().getString(R.string.comment_answer));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
            case R.id.myinfo_toolbar_tv_save:
                // Because of trim, input made only of spaces counts as empty and shows the toast
                // instead of sending a request.
                String content = et_comment.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(this, getResources().getString(R.string.nullcontent));
                } else {
                    if (toolbarType == COMMENT) {//评论计划
                        postComment(content);
                    } else if (toolbarType == ANSWER) {//回答问题
                        postAnswer(content);
                    }
                }
                break;
        }
    }

    private void postAnswer(String content) {
        // A reply carries the fixed type "article" plus parentid, userid and courseid; each comes
        // straight from the extras and is null if the caller left it out.
        App.apiService.postReply(App.accessToken, content, "article", parentid, userid, courseid)
                .enqueue(new Callback<AnswerforPlanBean>() {
                    @Override
                    public void onResponse(Call<AnswerforPlanBean> call, Response<AnswerforPlanBean> response) {
                        // Only a 200 status with a parsed body closes the screen; other statuses
                        // do nothing, so the user sees no message for them.
                        if (response.code() == 200) {
                            AnswerforPlanBean body = response.body();
                            if (body != null) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AnswerforPlanBean> call, Throwable t) {
                        // Reached on network or conversion errors, not on non-200 statuses, which
                        // arrive in onResponse.
                        ToastUtils.show(CreateCommentsActivity.this, "error");
                    }
                });
    }

    private void postComment(String content) {
        // Unlike postAnswer, a comment needs only the course id, and success shows a toast before
        // finishing.
        App.apiService.postComment(App.accessToken, content, "article", courseid)
                .enqueue(new Callback<CommentsBean>() {
                    @Override
                    public void onResponse(Call<CommentsBean> call, Response<CommentsBean> response) {
                        if (response.code() == 200) {
                            CommentsBean body = response.body();
                            if (body != null) {
                                ToastUtils.show(CreateCommentsActivity.this, "评论成功");
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommentsBean> call, Throwable t) {
                        ToastUtils.show(CreateCommentsActivity.this, getResources().getString(R.string.msg_default));
                    }
                });
    }
}
