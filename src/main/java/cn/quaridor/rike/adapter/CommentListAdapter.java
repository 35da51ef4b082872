/*
 * Shows a comment thread in which each entry is either a plain comment or a reply, depending on
 * whether its to field is null. Plain comments get a row with avatar, nickname, a date formatted
 * as MM-dd HH:mm, and the text from c. Replies get a single line built as HTML, with the replier's
 * and the replied-to user's nicknames in bold. Two view types keep a recycled row of one layout
 * from being handed to the other, so each tag cast matches its layout.
 */
package cn.quaridor.rike.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.comments.CommentListBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private List<CommentListBean.DataBean.DocsBean> comments;
    private Context context;


    public CommentListAdapter(Context context, List<CommentListBean.DataBean.DocsBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A null to gives type 0 (plain comment) and any non-null to gives type 1 (reply). The type is
     * read from the list on every call, so it follows the data currently at that position.
     */
    @Override
    public int getItemViewType(int position) {
        if (comments.get(position).to == null) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder that matches holderType is set; the other stays null and is not used in
        // the bind switch.
        CommentViewHolder commentHolder = null;
        AnswerViewHolder answerHolder = null;
        int holderType = getItemViewType(position);
        if (convertView == null) {

            switch (holderType) {
                case 0:
                    convertView = View.inflate(context, R.layout.item_commentlist, null);

                    commentHolder = new CommentViewHolder();

                    commentHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.commentlist_iv_head);
                    commentHolder.name = (TextView) convertView.findViewById(R.id.commentlist_tv_name);
                    commentHolder.date = (TextView) convertView.findViewById(R.id.commentlist_tv_date);
                    commentHolder.content = (TextView) convertView.findViewById(R.id.commentlist_tv_comment);

                    convertView.setTag(commentHolder);

                    break;
                case 1:
                    convertView = View.inflate(context, R.layout.item_commentlist_answer, null);

                    answerHolder = new AnswerViewHolder();
                    answerHolder.answerText = (TextView) convertView.findViewById(R.id.commentlist_tv_answer);

                    convertView.setTag(answerHolder);
                    break;
            }


        } else {
            switch (holderType) {
                case 0:
                    commentHolder = (CommentViewHolder) convertView.getTag();
                    break;
                case 1:
                    answerHolder = (AnswerViewHolder) convertView.getTag();
                    break;
            }
        }

        CommentListBean.DataBean.DocsBean docsBean = comments.get(position);
        switch (holderType) {
            case 0:
                // docsBean.user is dereferenced for plain comments here and for replies below, and
                // replies also dereference docsBean.to.
                ImageLoader.display(commentHolder.avatar, docsBean.user.avatar, new String(), 1);

                commentHolder.name.setText(docsBean.user.nickname);

                commentHolder.date.setText(DateUtils.formatDate(docsBean.at, "MM-dd HH:mm"));

                commentHolder.content.setText(docsBean.c);

                break;
            case 1:
                // 用户输入的内容先转义，再拼进HTML
                String answerText = "<B>" + TextUtils.htmlEncode(String.valueOf(docsBean.user.nickname)) + " 回复 "
                        + TextUtils.htmlEncode(String.valueOf(docsBean.to.nickname)) + " : " + "</B>"
                        + TextUtils.htmlEncode(String.valueOf(docsBean.c));

                // String.valueOf turns a null nickname or c into the text null instead of
                // throwing. Because each part was escaped, a nickname such as A<b> becomes
                // A&lt;b&gt; and Html.fromHtml shows it literally as A<b>. Only the surrounding B
                // tag is read as markup, which makes the prefix bold.
                answerHolder.answerText.setText(Html.fromHtml(answerText));
                break;
        }

        return convertView;
    }


    static class CommentViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView date;
        public TextView content;
    }

    static class AnswerViewHolder {
        public TextView answerText;
    }
}
