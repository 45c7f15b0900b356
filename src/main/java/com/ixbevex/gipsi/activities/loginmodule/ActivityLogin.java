/*
 * Runs the login flow as a two-page ViewPager, with a row of hexagon dots that shows progress
 * through the pages. The first page is index 0 and the second is index 1. Page changes update the
 * title and the dots, and next() moves forward one page. On the last page, a stored access token
 * sends the user to HomeScreenActivity or ActivityConnect and closes this screen. The static
 * mInstance exposes the live activity to other code, and setMobile passes a string on to the
 * single registered UserMobile listener.
 */
package com.ixbevex.gipsi.activities.loginmodule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityConnect;
import com.ixbevex.gipsi.activities.ActivityTerms;
import com.ixbevex.gipsi.activities.BaseActivity;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.activities.loginmodule.loginfragments.FragmentMobile;
import com.ixbevex.gipsi.activities.loginmodule.loginfragments.FragmentOTP;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.adapters.ViewPagerAdapter;
import com.ixbevex.gipsi.customviews.CustomViewPager;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is extends {@link BaseActivity} and it is used as first and main screen for login.
 * it establish viewpage to handle fragment and each fragment handled the specific operation.
 */

public class ActivityLogin extends BaseActivity {

    /**
     * Holds both pages; its adapter count sizes the dots array and decides which page counts as
     * last in next().
     */
    private CustomViewPager viewPager;
    public LinearLayout indicatorLayout;
    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences( );
    /**
     * Index of the current page, starting at 0; onPageSelected and next() both update it.
     */
    private int position;
    /**
     * One indicator view per adapter page, built in setUpDotsLayout and restyled on every page
     * change.
     */
    private View[] dots;
    private TextView textViewTitle;
    /**
     * Read only by hideKeyBoard, whose toggle runs only while this is true.
     */
    private boolean isKeyboardVisible;

    /**
     * Returns the instance stored by the most recent initViews, or null before any has run.
     */
    public static ActivityLogin getInstance() {
        return mInstance;
    }

    /**
     * Reference of the current object
     */
    private static ActivityLogin mInstance;
    /**
     * Single slot, so a later setMobileListener call replaces the earlier listener.
     */
    private UserMobile mobileListener;

    /**
     * Request codes for the single-permission requests made in checkPermission;
     * checkAndRequestPermissions uses code 1 instead.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_SMS = 1245;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION_COARSE = 1246;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION_FINE = 1247;

    @Override
    public int getContent() {
        utility.setColorStatusBar(this);
        return R.layout.activity_editprofile;
    }

    @Override
    public void initViews() {
        hideCheckInIcon();
        //Application's safe permission
        checkAndRequestPermissions(this);

        // Must be assigned before setUpDotsLayout, which passes getInstance() as the Context for
        // each dot view; moving this line lower would hand those views a null Context on first
        // launch.
        mInstance = this;
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
        setUpToolbar();
        // setupViewPager must run before setUpDotsLayout, because the dots array is sized from the
        // adapter that this call installs.
        setupViewPager();
        setUpDotsLayout();
    }

    private void setUpToolbar() {
        hideBackButton();
    }

    @Override
    public void setToolbarTitle(int resourceID) {
        // Looks up the title view and stores it in textViewTitle; onPageSelected writes through
        // this field, so this method must have run before the first page change.
        textViewTitle = (TextView) findViewById(R.id.toolbarTextView);
        textViewTitle.setVisibility(View.VISIBLE);
        textViewTitle.setText(getString(resourceID));
        textViewTitle.setTextColor(getResources().getColor(R.color.black_bg));
    }

    /**
     * This function is used for initializing the viewpagerAdapter object .It is used for setting the fragments in viewpager
     */
    private void setupViewPager() {
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // A limit of 4 is larger than the two pages, so both fragments stay in memory while the
        // user swipes between them.
        viewPager.setOffscreenPageLimit(4);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of addFragment calls sets the page indexes used by onPageSelected and next().
        adapter.addFragment(new FragmentMobile(), "Mobile");
        adapter.addFragment(new FragmentOTP(), "OTP");
        viewPager.setAdapter(adapter);

        /**
         * set the page change listener to change the color of dots.
         */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 0 shows the terms title and every other index shows the welcome title, so
                // the case 1, case 2 and default branches all give the same result.
                switch (position) {
                    case 0:
                        textViewTitle.setText(getResources().getString(R.string.terms_n_conditions));
                        break;
                    case 1:
                    case 2:
                        textViewTitle.setText(getResources().getString(R.string.welcome_to_gipsi));
                        break;
                    default:
                        textViewTitle.setText(getResources().getString(R.string.welcome_to_gipsi));
                        break;
                }
                // Only the selected dot and the dots after it are restyled; dots before it keep
                // their style. Going from 0 to 1 activates dots[1] while dots[0] stays active, and
                // going back to 0 empties dots[1].
                dots[position].setBackgroundResource(R.drawable.hexagon_activate);
                for (int i = position + 1; i < dots.length; i++)
                    dots[i].setBackgroundResource(R.drawable.hexagon_empty);
                // Keeps the field in step after a manual swipe, so next() advances from the page
                // actually on screen.
                ActivityLogin.this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * this method is used for set and initialize the dots into the layout(indicatorLayout)
     *
     */
    private void setUpDotsLayout() {

        // With the two fragments added above, this creates two dots.
        dots = new View[viewPager.getAdapter().getCount()];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new View(ActivityLogin.this.getInstance());
            dots[i].setBackgroundResource(R.drawable.hexagon_empty);

            // getDimensionPixelSize converts the dimension resource to whole pixels, so both
            // values are pixel sizes despite their names.
            int widthInDP = getResources().getDimensionPixelSize(R.dimen.hexagon_size);
            int heightInDP = getResources().getDimensionPixelSize(R.dimen.hexagon_height);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthInDP, heightInDP);
            // The margins are raw pixels, not dp, so the gap between dots changes with screen
            // density.
            lp.setMargins(2, 0, 2, 0);
            indicatorLayout.addView(dots[i], lp);
        }
        // The listener is not called for the page shown at start, so the first dot is marked
        // active here.
        dots[0].setBackgroundResource(R.drawable.hexagon_activate);
    }

    @Override
    public DrawerItemsAdapter getNavDrawer( ) {
        return new DrawerItemsAdapter( ActivityLogin.this,0);
    }

    @Override
    public boolean hasDrawer() {
        return false;
    }

    @Override
    public boolean isMenuAvailable() {
        return true;
    }

    @Override
    protected boolean isHomeEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back presses always go to ActivityTerms.alert, and super is not called, so the default
        // back behaviour never runs.
        ActivityTerms.alert(ActivityLogin.this);
    }

    /**
     * This method is used for changing the position of the viewpager
     */
    public void next() {
        // On a page before the last, the pre-increment updates position and moves the pager in one
        // step; with two pages, 0 becomes 1.
        if (position < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(++position);
        } else {
            // TextUtils.isEmpty is true for null or empty strings, so without a token next() does
            // nothing on the last page.
            if (!TextUtils.isEmpty(sharedPreferences.getUserAccessToken())) {
                // HomeScreenActivity is opened only when all three connect flags are true; if any
                // one is false, ActivityConnect opens instead.
                if (sharedPreferences.getConnectStatusFB() && sharedPreferences.getConnectStatusInstagram()
                        && sharedPreferences.getConnectStatusTwitter()) {
                    startActivity(new Intent(this, HomeScreenActivity.class));
                } else {
                    startActivity(new Intent(this, ActivityConnect.class));
                }
                // Finishing removes the login screen, so back from the next screen does not return
                // here.
                finish();
            }
        }
    }

    /**
     * This method is used for set the interface to receive the mobile. this interface will receive the mobile no.
     *
     * @param listener Object of the interface .
     */
    public void setMobileListener(UserMobile listener) {
        this.mobileListener = listener;
    }

    /**
     * This method is used for resend mobile number to the interface.
     *
     * @param mobile Mobile number send to the interface
     */
    public void setMobile(String mobile) {
        // A mobile number sent before any listener registers is dropped.
        if (mobileListener != null)
            mobileListener.userMobile(mobile);
    }

    /**
     * This method is toggles to hide or show the keyboard
     */
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than forcing it hidden, and it runs only
        // when isKeyboardVisible is true.
        if (isKeyboardVisible)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Callback used to pass the mobile number received.
     */
    public interface UserMobile {
        /**
         * Receives the string passed to setMobile.
         */
        void userMobile(String mobile);
    }

    /**
     * When READ_SMS is missing, this requests READ_SMS and then coarse and fine location, each in
     * its own call with its own code. The later checks can request the location permissions again,
     * and displaySmsLog runs only when fine location is already granted.
     */
    private void checkPermission() {
        int locationPermissioncoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int locationPermissionfine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int smsreceivePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);

        if (smsreceivePermission != PackageManager.PERMISSION_GRANTED) { // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_SMS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, MY_PERMISSIONS_REQUEST_READ_SMS);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, MY_PERMISSIONS_REQUEST_READ_SMS);
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION_COARSE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION_COARSE);
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION_FINE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION_FINE);
            }
        }
        if (locationPermissioncoarse != PackageManager.PERMISSION_GRANTED){ // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION_COARSE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION_COARSE);
            }
        }
        if (locationPermissionfine!= PackageManager.PERMISSION_GRANTED){ // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION_FINE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION_FINE);
            }
        } else { // Permission has already been granted
            displaySmsLog();
        }
    }

    private void displaySmsLog() {

        Uri uri = Uri.parse("content://sms/");
        getContentResolver().query(uri, null, null, null, null);
    }

    /**
     * Checks four permissions and gathers every missing one into a single request with code 1. It
     * returns true only when all four were already granted. False means a request was started and
     * the result will arrive later through the permission callback. For example, if storage and
     * SMS are missing, the request array is WRITE_EXTERNAL_STORAGE then READ_SMS.
     */
    public static boolean checkAndRequestPermissions(final Activity context) {
        int locationPermissioncoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int locationPermissionfine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int smsreceivePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);
        int storagePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        List<String> listPermissionsNeeded = new ArrayList<>();

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (smsreceivePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (locationPermissionfine != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationPermissioncoarse != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The array is sized exactly to the list, so toArray fills it in place and keeps the
            // order in which the permissions were added.
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }
}
