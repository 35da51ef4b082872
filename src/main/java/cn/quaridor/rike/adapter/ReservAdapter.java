/*
 * Binds invitation documents into list rows with the same holder-recycling pattern as
 * ColumnArticlesAdapter: a holder is inflated and tagged once, then cover, name, sign and
 * formatted date are rebound on each call. The list is held by reference, and getItems hands out
 * that same list for callers to change in place.
 */
package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.bookings.InvitationsListBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 描述: 预约列表，每行显示封面、名称、简介和日期（与专栏条目同一行布局）
 */
public class ReservAdapter extends BaseAdapter {

    private Context context;
    private List<InvitationsListBean.DataBean.DocsBean> items;

    public ReservAdapter(Context context, List<InvitationsListBean.DataBean.DocsBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 返回适配器正在显示的列表本身
     */
    public List<InvitationsListBean.DataBean.DocsBean> getItems() {
        return items;
    }

    /**
     * Only swaps the reference; rows keep showing the old data until notifyDataSetChanged is
     * called.
     */
    public void setItems(List<InvitationsListBean.DataBean.DocsBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ReservViewHolder viewHolder;
        // A recycled row already holds a ReservViewHolder in its tag, set when it was first
        // inflated.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_columnsinfo_simple, null);
            viewHolder = new ReservViewHolder();
            viewHolder.cover = view.findViewById(R.id.columnsinfo_item_unsub_cover);
            viewHolder.name = view.findViewById(R.id.columnsinfo_item_unsub_title);
            viewHolder.sign = view.findViewById(R.id.columnsinfo_item_unsub_sign);
            viewHolder.date = view.findViewById(R.id.columnsinfo_item_unsub_date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ReservViewHolder) convertView.getTag();
        }
        InvitationsListBean.DataBean.DocsBean item = items.get(position);
        // Each doc needs a non-null cover, because cover.url is read here without a check.
        ImageLoader.display(viewHolder.cover, item.cover.url, "/thumb", 2);
        viewHolder.name.setText(item.name);
        viewHolder.sign.setText(item.sign);
        viewHolder.date.setText(DateUtils.formatDate(item.at, "MM月dd日"));
        return view;
    }

    static class ReservViewHolder {
        public SimpleDraweeView cover;
        public TextView name;
        public TextView sign;
        public TextView date;
    }
}
