/*
 * Builds ViewPager pages for ads, one per DocsBean, from the item_mainads_viewpager layout. Each
 * page is the SimpleDraweeView that has the id imageview. That same view is added to the container
 * and returned as the page key, so isViewFromObject matches it by identity and destroyItem removes
 * exactly that view. A tap passes the page's bean to the OnItemClickListener set through
 * setOnItemClickListener, which has to be registered before the first tap.
 */
package cn.quaridor.rike.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.ads.MainAdsBean;
import cn.quaridor.rike.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 *      首页广告栏目的viewpager适配器
 */
public class MainAdsViewPagerAdapter extends PagerAdapter {

    private Context context;

    private List<MainAdsBean.DataBean.DocsBean> viewPagerData ;

    public MainAdsViewPagerAdapter(Context context, List<MainAdsBean.DataBean.DocsBean> viewPagerData) {
        this.context = context;
        this.viewPagerData = viewPagerData;
    }


    // 返回ViewPager中有几页
    @Override
    public int getCount() {
        return viewPagerData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // 需要显示的数据
        MainAdsBean.DataBean.DocsBean docsBean = viewPagerData.get(position);

        // The view found by R.id.imageview is what gets loaded, added to the container and
        // returned, so it must be a SimpleDraweeView for the cast to succeed.
        SimpleDraweeView itemView = (SimpleDraweeView) View.inflate(container.getContext(), R.layout.item_mainads_viewpager, null).findViewById(R.id.imageview);

        ImageLoader.display(itemView, docsBean.cover.url, "/content", 0);

        itemView.setClickable(true);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(docsBean);
            }
        });

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(MainAdsBean.DataBean.DocsBean data);
    }
}
