/*
 * Runs the registration flow: initViews records this activity in a static field that getInstance
 * returns, and shows KnowMoreFragment in the container. Other code can then swap steps in with
 * addFragment, change the title through either setToolbarTitle overload, and install a back-press
 * handler. The "update" intent extra is copied into UPDATE_ONLY. The registration values are
 * public static fields, so they outlive the activity and keep whatever the last run left in them.
 */
package com.ixbevex.gipsi.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.fragments.registration.KnowMoreFragment;
import com.ixbevex.gipsi.interfaces.BackPressedListener;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

/**
 * @desc UPDATE_ONLY flag indicates the user-request, if person want to update his personal information or edit
 */
public class ActivityRegistration extends BaseActivity {
    private static final String TAG = "ActivityRegistration";

    /**
     * Set in initViews and never cleared, so getInstance returns null before the first initViews
     * and the latest instance afterwards.
     */
    private static ActivityRegistration mActivity;
    // static fields are used to store the values entered during registration
    public static String name;
    public static String gender;
    public static String dob;
    /**
     * These two start with defaults until a step overwrites them; the other static fields start as
     * null.
     */
    public static String maritalStatus = "single";
    public static String occupation = "student";
    public static String income;
    public static String education;
    public static String email;
    public static String age;
    public static String city;
    public static String latitude, longitude;
    public static String placeId;
    //Update profile flag
    public int UPDATE_ONLY;
    /*
    * Receives back presses when set; otherwise the exit alert is shown
    * */
    private BackPressedListener backPressedListener;
    private Utility utility = AppController.getInstance().getUtility();

    private void initToolbar() {
        hideCheckInIcon();
        ImageView backIcon = (ImageView) ((Toolbar) findViewById(R.id.toolbar)).findViewById(R.id.backButton);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setToolbarTitle(getString(R.string.register_with_gipsi));
    }

    @Override
    public void setToolbarTitle(int resourceTitle) {
        // Resolves the resource and passes the text to the String overload, so both overloads
        // style the title the same way.
        setToolbarTitle(getString(resourceTitle));
    }

    public void setToolbarTitle(String value) {
        TextView tv = (TextView) findViewById(R.id.toolbarTextView);
        tv.setVisibility(View.VISIBLE);
        tv.setText(value);
        tv.setTextColor(getResources().getColor(R.color.black_bg));
    }

    @Override
    public int getContent() {
        // Colours the status bar as a side effect every time the layout id is requested.
        utility.setColorStatusBar(this);
        return R.layout.activity_registration;
    }


    @Override
    public void initViews() {
        mActivity = this;
        // Without the extra, UPDATE_ONLY stays at 0; with it, the int value is copied in.
        if (getIntent().hasExtra("update"))
            UPDATE_ONLY = getIntent().getExtras().getInt("update");
        initToolbar();
        // No back stack entry is added, so back presses never pop fragments and always go through
        // onBackPressed.
        addFragment(R.id.container, KnowMoreFragment.getInstance());

    }

    public void addFragment(int container, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Replace removes whatever fragment the container holds; commit schedules the change
        // rather than running it immediately.
        transaction.replace(container, fragment);
        transaction.commit();
    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return new DrawerItemsAdapter(ActivityRegistration.this, 20);
    }

    @Override
    public boolean hasDrawer() {
        return false;
    }

    public static ActivityRegistration getInstance() {
        return mActivity;
    }

    /**
     * With no listener set, ActivityTerms.alert is shown, so back never finishes the activity
     * directly from here.
     */
    @Override
    public void onBackPressed() {
        if (backPressedListener != null)
            backPressedListener.onBackPressed();
        else ActivityTerms.alert(this);
    }

    public void setBackPressedListener(BackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    @Override
    public boolean isMenuAvailable() {
        return super.isMenuAvailable();
    }

    @Override
    protected boolean isHomeEnabled() {
        return false;
    }
}
