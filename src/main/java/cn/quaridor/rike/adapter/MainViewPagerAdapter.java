/*
 * Serves a fixed list of fragments to a ViewPager and takes each tab title from the fragment's
 * title(). getPageTitle casts every entry to BaseFragment, so a fragment of any other type throws
 * ClassCastException when titles are read.
 */
package cn.quaridor.rike.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.quaridor.rike.base.BaseFragment;

import java.util.ArrayList;

/**
 * 主页 ViewPager 的适配器：标签标题取自各 Fragment 的 title()
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public MainViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((BaseFragment) fragments.get(position)).title();
    }
}
