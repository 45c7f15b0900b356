/*
 * Shows a two-page pager, with goodies/gifts first and occasions second, under the inherited
 * toolbar and drawer. The toolbar back button and the system back key both go through prevClick,
 * which steps the pager back one page or closes the activity from the first page; an open drawer
 * is closed first instead. onPageSelected rewrites the toolbar title for the page shown. Each
 * resume registers this activity for notifications again and runs the notification handling once.
 */
package com.ixbevex.gipsi.activities;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.adapters.ViewPagerAdapter;
import com.ixbevex.gipsi.customviews.CustomViewPager;
import com.ixbevex.gipsi.customviews.RippleView;
import com.ixbevex.gipsi.fragments.FragmentGoodiesGift;
import com.ixbevex.gipsi.fragments.FragmentOccasions;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

public class ActivityGoodies extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final int GOODIES = 0;
    private static final int REDEMPTION = 1;
    private static final int OCASSION = 2;
    private CustomViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Page index this activity tracks; prevClick and next change it, but onPageSelected does not,
     * so swiping leaves it unchanged.
     */
    private int currentScreen;
    /**
     * Upper bound for next: with total at 1, next moves from page 0 to page 1 and then does
     * nothing.
     */
    private int total = 1;

    public TextView toolbarTextView;
    private Utility utility = AppController.getInstance().getUtility();

    @Override
    public void initViews() {
        init();
    }

    private void init() {
        initToolbar();
        // Runs after initToolbar has made the check-in icon visible, so this call sets the icon's
        // final state.
        hideCheckInIcon();
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        setupViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity on a new service instance each resume, then runs the inherited
        // notification handling once straight away.
        new CustomGcmListenerService().setNotificationListener(this);
        onNotificationReceived();
    }

    @Override
    public void onNotificationReceived() {
        super.onNotificationReceived();
    }

    private void initToolbar() {
        ImageView backButton = (ImageView) toolbar.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        toolbarTextView = (TextView) toolbar.findViewById(R.id.toolbarTextView);
        toolbarTextView.setVisibility(View.VISIBLE);
        RippleView checkInIcon = (RippleView) toolbar.findViewById(R.id.checkInIcon);
        checkInIcon.setVisibility(View.VISIBLE);
        setToolbarTitle(R.string.goodies_gifts);

    }

    @Override
    public void setToolbarTitle(int stringId) {
        TextView tv = (TextView) findViewById(R.id.toolbarTextView);
        tv.setVisibility(View.VISIBLE);
        tv.setText(getString(stringId));
        tv.setTextColor(getResources().getColor(R.color.black_bg));
    }

    private void setupViewPager(ViewPager viewPager) {
        // Keeps up to four pages on each side alive, so with two pages neither fragment is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);


        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The order of addFragment calls fixes the page indices: 0 is goodies and 1 is occasions,
        // and prevClick, next and onPageSelected rely on that.
        adapter.addFragment(new FragmentGoodiesGift(), "goodies");

        adapter.addFragment(new FragmentOccasions(), "ocassions");


        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return new DrawerItemsAdapter(this, 6);
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; only the back button is handled here, and any
        // other id is just logged.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.backButton:
                prevClick();
                break;
            default:
                Log.w("ActivityGoodies", "onClick: switch default case is running");
        }
    }

    private void prevClick() {
        // Example: on page 1, back moves the pager to page 0; on page 0 it finishes the activity.
        if (currentScreen != 0) {
            currentScreen--;
            viewPager.setCurrentItem(currentScreen);

        } else {
            finish();
        }
    }

    public void next() {
        if (currentScreen != total) {
            currentScreen++;
            viewPager.setCurrentItem(currentScreen);
        }
    }

    @Override
    public void onBackPressed() {
        // An open end-side drawer takes the back press and is closed; only a closed drawer lets
        // back step through the pages.
        if (drawerLayout.isDrawerOpen(Gravity.END))
            drawerLayout.closeDrawer(Gravity.END);
        else
            prevClick();


    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Titles here are fixed strings, unlike the string resource that initToolbar uses for the
        // first title.
        switch (i) {
            case 0:
                toolbarTextView.setText("Goodies/gifts");
                break;
            case 1:
                toolbarTextView.setText("Points Redemption");
                break;
            case 2:
                toolbarTextView.setText("Bonus points");
                break;
            default:
                Log.w("ActivityGoodies", "onPageSelected: switch default case is running");
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public int getContent() {
        return R.layout.activity_incentive;
    }

    @Override
    public boolean hasDrawer() {
        return true;
    }
}
