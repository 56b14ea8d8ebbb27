/*
 * Supplies the two pages of the search screen: the search history page at position 0 and the
 * recently viewed page at position 1, both built once and held for the adapter's life.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltelio.view.SearchFragment_Recent_Viewed;
import com.raltelio.view.SearchFragment_Search_History;

import java.util.ArrayList;

public class SearchFragmentAdapter extends FragmentPagerAdapter {

	//搜索历史记录和最近浏览页面
	private ArrayList<Fragment> searchFragments;

	private Context ctx;

	public SearchFragmentAdapter(FragmentManager fm) {
		super(fm);

	}
	public SearchFragmentAdapter(Context ctx,FragmentManager fm) {
		super(fm);
		this.ctx = ctx;
		initFragments();
	}


	@Override
	public Fragment getItem(int position) {

		return searchFragments.get(position);
	}

	@Override
	public int getCount() {

		return searchFragments.size();
	}


	/**
	 * 初始化fragment
	 */
	private void initFragments() {
		// getItem and getCount read this list, which only the two-argument constructor fills; each
		// fragment receives the adapter's context.
		searchFragments = new ArrayList<Fragment>();
		//搜索历史
		searchFragments.add(new SearchFragment_Search_History(ctx));
		//最近浏览
		searchFragments.add(new SearchFragment_Recent_Viewed(ctx));
	}

}
