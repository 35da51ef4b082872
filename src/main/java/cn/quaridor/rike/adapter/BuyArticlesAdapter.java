/*
 * Fills a two-type list for buying articles: position 0 is always a summary row that shows the
 * item's label, and every other position is an article row with title, price and a selection icon.
 * getViewTypeCount and getItemViewType let the list recycle views per type, so the tag read back
 * in getView always holds the holder class that matches that type. The items come from
 * BuyArticlesActivity as ArticleItem objects. The caller must put the summary entry first, because
 * position 0 is treated as the summary whatever it contains.
 */
package cn.quaridor.rike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.BuyArticlesActivity;
import cn.quaridor.rike.image.PriceFormat;

import java.util.List;

public class BuyArticlesAdapter extends BaseAdapter {

    private List<BuyArticlesActivity.ArticleItem> items;
    private Context context;

    public BuyArticlesAdapter(Context context, List<BuyArticlesActivity.ArticleItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Two types: 0 for article rows and 1 for the summary row at the top; the list keeps a
     * separate recycle pool for each.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public BuyArticlesActivity.ArticleItem getBuyItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getBuyItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder matching holderType is assigned below; the other one stays null and is
        // never read in the bind switch.
        ArticleViewHolder buyArticlesHolder = null;
        TotalViewHolder totalViewHolder = null;
        int holderType = getItemViewType(position);
        if (convertView == null) {

            switch (holderType) {
                case 0:
                    convertView = View.inflate(context, R.layout.item_list_buyarticles, null);

                    buyArticlesHolder = new ArticleViewHolder();

                    buyArticlesHolder.title = (TextView) convertView.findViewById(R.id.buyarticles_list_tv_title);
                    buyArticlesHolder.price = (TextView) convertView.findViewById(R.id.buyarticles_list_tv_price);
                    buyArticlesHolder.choseIcon = (ImageView) convertView.findViewById(R.id.buyarticles_list_iv_chose);

                    convertView.setTag(buyArticlesHolder);

                    break;
                case 1:
                    convertView = View.inflate(context, R.layout.item_list_total, null);

                    totalViewHolder = new TotalViewHolder();

                    totalViewHolder.totalText = (TextView) convertView.findViewById(R.id.buyarticles_list_tv_total);

                    convertView.setTag(totalViewHolder);

                    break;
            }


        } else {
            switch (holderType) {
                case 0:
                    buyArticlesHolder = (ArticleViewHolder) convertView.getTag();
                    break;
                case 1:
                    totalViewHolder = (TotalViewHolder) convertView.getTag();
                    break;
            }
        }

        // The item is read for both types; for the summary row only its label is used.
        BuyArticlesActivity.ArticleItem item = items.get(position);
        switch (holderType) {
            case 0:
                buyArticlesHolder.title.setText(item.title);

                // A price of 0 shows the free label together with the chosen icon, whatever the
                // item's state is.
                if (item.price == 0) {
                    buyArticlesHolder.price.setText("免费");
                    buyArticlesHolder.choseIcon.setImageResource(R.mipmap.buyarticles_choseed);
                } else {
                    // Nonzero prices go through PriceFormat.formatCentsToYuan. The icon then
                    // follows state: STATE_1 gives the chosen icon, STATE_2 the chose icon, and
                    // STATE_0 the chose_bg icon.
                    buyArticlesHolder.price.setText(PriceFormat.formatCentsToYuan(item.price));
                    if (item.state == BuyArticlesActivity.STATE_1) {
                        buyArticlesHolder.choseIcon.setImageResource(R.mipmap.buyarticles_choseed);
                    } else if (item.state == BuyArticlesActivity.STATE_2) {
                        buyArticlesHolder.choseIcon.setImageResource(R.mipmap.buyarticles_chose);
                    } else if (item.state == BuyArticlesActivity.STATE_0) {
                        buyArticlesHolder.choseIcon.setImageResource(R.mipmap.buyarticles_chose_bg);
                    }
                }

                break;
            case 1:
                totalViewHolder.totalText.setText(item.label);

                break;
        }

        return convertView;
    }

    /**
     * Replaces the list reference without notifying the view; the new list also needs its summary
     * entry at position 0.
     */
    public void setItems(List<BuyArticlesActivity.ArticleItem> items) {
        this.items = items;
    }

    static class ArticleViewHolder {
        public TextView title;
        public TextView price;
        public ImageView choseIcon;
    }

    static class TotalViewHolder {
        public TextView totalText;
    }
}
