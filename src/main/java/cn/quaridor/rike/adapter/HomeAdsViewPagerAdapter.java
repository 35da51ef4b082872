/*
 * Supplies ViewPager pages, one per TabBean, each a SimpleDraweeView created in code and loaded
 * from the bean's cover URL. instantiateItem returns the page view itself as the page key. That is
 * why isViewFromObject compares by identity and why destroyItem can cast the key back to a View to
 * remove it. Taps pass the page's bean to the listener registered through setOnItemClickListener,
 * which must be set before any page is tapped.
 */
package cn.quaridor.rike.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.quaridor.rike.bean.ads.ActiveTabBean;
import cn.quaridor.rike.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 *      Viewagerd的适配器
 */
public class HomeAdsViewPagerAdapter extends PagerAdapter {

    private Context context;

    private List<ActiveTabBean.TabBean> viewPagerData ;

    public HomeAdsViewPagerAdapter(Context context, List<ActiveTabBean.TabBean> viewPagerData) {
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
        ActiveTabBean.TabBean docsBean = viewPagerData.get(position);

        SimpleDraweeView itemView = new SimpleDraweeView(container.getContext());

        ImageLoader.display(itemView, docsBean.cover.url, "/content", 0);

        itemView.setClickable(true);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler captures the bean for this position, so the listener gets the data
                // of the page that was tapped.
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
        public void onItemClick(ActiveTabBean.TabBean data);
    }
}
