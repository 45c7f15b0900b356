/*
 * Hosts the help screen as a two-page ViewPager. Page 0 lists the questions and page 1 shows the
 * explanation of the one tapped. A tap travels from the list fragment to next(), which fills the
 * explanation fragment before turning the page. Back presses from the device or from either back
 * button step from page 1 to page 0 before they finish the activity.
 */
package com.ixbevex.gipsi.activities.helpmodule;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivity;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.adapters.ViewPagerAdapter;

/**
 * Activity for the help module main. This contains all other fragments
 */

public class ActivityHelp extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private int currentItem;

    @Override
    public void initViews() {
        hideCheckInIcon();
        TextView view = (TextView) toolbar.findViewById(R.id.toolbarTextView);
        view.setText(getString(R.string.help));
        view.setVisibility(View.VISIBLE);
        // A page limit of 1 keeps the page beside the visible one built, so the explanation page
        // has its views made while the list shows, which setModel() relies on.
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(1);
        setViewPager(viewPager);
        findViewById(R.id.backButton).setOnClickListener(this);
    }

    private void setViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Page order matters, because next() and onBackPressed() use index 0 for this list and
        // index 1 for the explanation.
        adapter.addFragment(FragmentHelpList.getInstance(), "Help");
        adapter.addFragment(new FragmentExplanation(), "Explanation");
        viewPager.setAdapter(adapter);
    }


    @Override
    public int getContent() {
        return R.layout.activity_how_to_use;
    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return new DrawerItemsAdapter(this, 14587);
    }

    @Override
    public boolean hasDrawer() {
        return true;
    }


    /**
     * function called on a particular question item click
     *
     * @param model - a particular model at the clicked item
     */
    public void next(HelpModel model) {
        // The answer is loaded before the page turns, so it is already built when the page slides
        // in.
        FragmentExplanation.getInstance().setModel(model);
        viewPager.setCurrentItem(1, true);
        currentItem = 1;
    }

    /**
     * Method to handle the onclicks of this activity
     *
     * @param v - view on which onclick will be performed
     */

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {


            case R.id.backButton:
                onBackPressed();
                break;

            default:
                break;

        }
    }


    @Override
    public void onBackPressed() {
        // On the explanation page a back press returns to the list; only on the list does it close
        // the activity.
        if (viewPager.getCurrentItem() != 0) {
            currentItem = 0;
            viewPager.setCurrentItem(0);
        } else {
            super.finish();
        }
    }
}
