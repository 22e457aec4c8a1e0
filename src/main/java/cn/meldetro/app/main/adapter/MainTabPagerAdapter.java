/*
 * A pager adapter that serves the given fragments in list order.
 */
package cn.meldetro.app.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页标签页Adapter：按顺序显示给定的Fragment
 */
public class MainTabPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The list is held by reference, so the page count follows any later changes to it.
	 */
	private List<Fragment> fragments;

	public MainTabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
}
