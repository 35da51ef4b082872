/*
 * Shows a swipeable intro of full-screen images and, from the last page, lets the user continue to
 * login. initData builds one ImageView per drawable in picture and gives the list to GuideAdapter.
 * initListener watches scrolling so the start button is visible only on the last page. Pressing it
 * stores the "isguide" flag in Preferences, then starts LoginActivity and finishes this screen.
 */
package cn.quaridor.rike.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quaridor.rike.R;
import cn.quaridor.rike.adapter.GuideAdapter;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.image.Preferences;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    /**
     * Array order is page order; picture.length sets both the page count and which index counts as
     * the last page.
     */
    private int[] picture = {R.mipmap.leadpage1, R.mipmap.leadpage2, R.mipmap.leadpage3, R.mipmap.leadpage4, R.mipmap.leadpage5};
    private ViewPager vp_guide;
    private Button bt_start;
    private List<View> list;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initListener() {
        bt_start.setOnClickListener(this);
        vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //pos 为pager编号 从左往右数 偏移量比例 偏移像素数
                if (position == (picture.length - 1)) {
                    // onPageScrolled reports the page on the left of a drag, so with five images
                    // the button shows while position is 4 and hides as soon as a drag back toward
                    // page 3 makes position 3.
                    bt_start.setVisibility(View.VISIBLE);
                } else {
                    bt_start.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //state 的状态有三个，0表示什么都没做，1正在滑动，2滑动完毕
            }
        });
    }

    @Override
    protected void initData() {
        list = new ArrayList<>();
        // One LayoutParams instance is shared by every ImageView; FIT_XY stretches each image to
        // fill the pager whatever its aspect ratio.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < picture.length; i++) {
            ImageView iv_guide = new ImageView(this);
            iv_guide.setLayoutParams(params);
            iv_guide.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_guide.setImageResource(picture[i]);
            list.add(iv_guide);
        }

        vp_guide.setAdapter(new GuideAdapter(list));
    }

    @Override
    protected void initView() {
        vp_guide = (ViewPager) findViewById(R.id.guide_ViewPager);
        bt_start = (Button) findViewById(R.id.guide_bt_start);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_bt_start:
                // The flag is stored before navigating away, so it is saved even though this
                // activity finishes right after.
                Preferences.putBoolean(this,"isguide",true);
                ActivityStarter.start(this, LoginActivity.class);
                finish();
                break;
        }
    }
}
