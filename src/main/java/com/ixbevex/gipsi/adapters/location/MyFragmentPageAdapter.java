/*
 * Feeds a view pager with fragments from one list and page titles from a parallel list of
 * categories, matched by index. add appends to both lists together to keep them aligned, and
 * getCount follows the fragment list. A static pos holds the last position whose title was
 * requested and is shared by every instance.
 */
package com.ixbevex.gipsi.adapters.location;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPageAdapter extends FragmentPagerAdapter {

	private List<Fragment> myFragments;
	private ArrayList<String> categories;
	private Context context;
	public static int pos;

	public MyFragmentPageAdapter(Context context, FragmentManager fm, List<Fragment> myFragments, ArrayList<String> categories) {
		super(fm);

		this.myFragments = myFragments;
		this.categories = categories;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {

		return myFragments.get(position);
	}

	@Override
	public int getCount() {
		return myFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Stores the position in the shared static field before returning the title, so pos tracks
		// title requests.
		setPos(position);
		return categories.get(position);
	}

	public static int getPos() {
		return pos;
	}

	public void add(Class<Fragment> fragmentClass, String category, Bundle args) {
		// Creates the fragment by class name with the given arguments; the page count grows at
		// once.
		this.myFragments.add(Fragment.instantiate(context, fragmentClass.getName(), args));
		this.categories.add(category);
	}

	public static void setPos(int position) {
		MyFragmentPageAdapter.pos = position;
	}
}
