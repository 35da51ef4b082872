package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.notices.UnReadBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 描述: 未读消息
 */
public class UnreadMessagesAdapter extends BaseAdapter {

    /**
     * Lists unread notices: the commenter's avatar, the message text and a time.
     */
    private List<UnReadBean.DataBeanX> messages;
    private Context context;

    public UnreadMessagesAdapter(Context context, List<UnReadBean.DataBeanX> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * This is a typed accessor for the same element getItem returns.
     */
    public UnReadBean.DataBeanX getMessage(int pos){
        return messages.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MessageViewHolder viewHolder = null;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_mymsg, null);
            viewHolder = new MessageViewHolder();
            viewHolder.avatar = view.findViewById(R.id.mymsg_iv_head);
            viewHolder.message = view.findViewById(R.id.mymsg_tv_msg);
            viewHolder.date = view.findViewById(R.id.mymsy_tv_date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        UnReadBean.DataBeanX item = messages.get(position);
        // item.data, its comment and that comment's user must all be non-null. The avatar shown
        // belongs to the commenting user.
        ImageLoader.display(viewHolder.avatar, item.data.comment.user.avatar, "/thumb", 1);
        viewHolder.message.setText(item.data.message);
        // Unlike the day-only dates elsewhere, notices also show hour and minute.
        viewHolder.date.setText(DateUtils.formatDate(item.at,"MM-dd HH:mm"));
        return view;
    }

    static class MessageViewHolder{
        SimpleDraweeView avatar;
        TextView message;
        TextView date;
    }
}
