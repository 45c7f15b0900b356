/*
 * Runs the onboarding step where the user links social accounts or skips ahead, then hands off to
 * registration or the home screen. initViews sets the title, which also hides each network button
 * whose connected flag is already stored in shared preferences, and sets up the Twitter SDK
 * through Fabric. Each network button opens its own connect fragment in the container and adds it
 * to the back stack, and back presses pop those fragments first. Skipping, or setFragment moving
 * past the last step, reads the stored "updated" flag to choose the next screen and finishes this
 * activity. Twitter login results arrive here and go on to the Twitter fragment.
 */
package com.ixbevex.gipsi.activities;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.adapters.ViewPagerAdapter;
import com.ixbevex.gipsi.customviews.CustomViewPager;
import com.ixbevex.gipsi.fragments.connect.ConnectFB;
import com.ixbevex.gipsi.fragments.connect.ConnectInstagram;
import com.ixbevex.gipsi.fragments.connect.ConnectTwitter;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

public class ActivityConnect extends BaseActivity {

    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    public View fbButton, twitterButton, instaButton, skipButton;
    /**
     * Static handle to the activity that last ran initViews; it stays null until then, so
     * getInstance returns null before that.
     */
    private static ActivityConnect connect;
    private CustomViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Highest step index setFragment may scroll to; at its initial -1 no index qualifies, so
     * setFragment always leaves the screen.
     */
    private int total = -1;
    /**
     * Current step index, starting at 0 and raised once per setFragment call.
     */
    int currentPosition;
    private String TAG = getClass().getSimpleName();

    public static ActivityConnect getInstance() {
        return connect;
    }

    /**
     * Sets the toolbar state and registers the Twitter key and secret from string resources with
     * Fabric, so the Twitter SDK is set up before the Twitter connect fragment can be opened.
     */
    @Override
    public void initViews() {
        hideCheckInIcon();
        connect = this;
        setToolbarTitle(R.string.welcome_to_gipsi);
        TwitterAuthConfig twitterAuthConfig = new TwitterAuthConfig(getResources().getString(R.string.twitter_key),
                getResources().getString(R.string.twitter_secret_key));
        Fabric.with(this, new TwitterCore(twitterAuthConfig));
    }

    private void showUsagePermissionAlertDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_finish, null);
        final Dialog dialog = AppController.getInstance().getUtility().getPopup(this, layout, true);
        Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
        Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
        textViewMessage.setText(R.string.app_usage_message);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAppsUsagePermission();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setAppsUsagePermission() {
        try {
            Log.e("WelcomeFragment", "initViews: getperm: isAccessGranted() = " + isAccessGranted());
            if (!isAccessGranted()) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = 0;
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Does more than set the title: it also binds the network buttons, skip and back, so initViews
     * must call it before any click can arrive.
     */
    @Override
    public void setToolbarTitle(int res) {
        TextView textView = (TextView) findViewById(R.id.toolbarTextView);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getString(res));
        textView.setTextColor(getResources().getColor(R.color.black_bg));
        hideCheckInIcon();
        twitterButton = findViewById(R.id.twitterButton);
        // A network whose connect status is stored as true loses its button (GONE), so only
        // unlinked accounts can be chosen.
        twitterButton.setVisibility(sharedPreferences.
                getConnectStatusTwitter() ? View.GONE : View.VISIBLE);
        fbButton = findViewById(R.id.fbButton);
        fbButton.setVisibility(sharedPreferences.
                getConnectStatusFB() ? View.GONE : View.VISIBLE);
        instaButton = findViewById(R.id.instaButton);
        instaButton.setVisibility(sharedPreferences.
                getConnectStatusInstagram() ? View.GONE : View.VISIBLE);
        skipButton = findViewById(R.id.skipButton);
        // Skip goes to this activity's onClick, which handles the skipButton id.
        skipButton.setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return new DrawerItemsAdapter(this, 8);
    }


    /**
     * Replaces whatever is in the container and records it on the back stack, so one back press
     * returns to the previous content instead of closing the activity.
     */
    public void addFragment(int id, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(id, fragment);
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Moves to the next step after a short pause, or leaves when no step is left.
     */
    public void setFragment() {
        // The index rises before the delayed check, so with total at -1 the first call makes it 1,
        // which is greater than -1 and takes the leaving branch.
        currentPosition += 1;

        Handler h = new Handler();
        // The 800 ms delay runs the check on the main thread after the current work finishes,
        // which gives the user a short pause before the page or screen changes.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPosition <= total) {
                    viewPager.setCurrentItem(currentPosition, true);
                } else if (currentPosition > total) {
                    // A false "updated" flag sends the user to registration, and otherwise to the
                    // home screen with a "bundle" extra.
                    if (!sharedPreferences.getUpdated()) {
                        startActivity(new Intent(ActivityConnect.this, ActivityRegistration.class));
                    } else {
                        Intent intent = new Intent(ActivityConnect.this, HomeScreenActivity.class);
                        intent.putExtra("bundle", "bundle");
                        startActivity(intent);
                    }

                    finish();
                }
            }
        }, 800);

    }


    @Override
    public void onNotificationReceived() {
        super.onNotificationReceived();
    }

    /**
     * Pops a connect fragment if one is on the back stack; only when the stack is empty, or
     * popping throws, does the default back action run.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack();
            } catch (Exception e) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Passes Twitter login results to the fragment shown in the container, since the Twitter SDK
     * returns its result to the hosting activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e(TAG, "onActivityResult: " + requestCode + "reqMode" + resultCode);
        ConnectTwitter connectTwitter;
        try {
            // The container may hold another connect fragment, so a failed cast sets the reference
            // to null and nothing is forwarded.
            connectTwitter = (ConnectTwitter) getSupportFragmentManager().findFragmentById(R.id.container);
        } catch (ClassCastException e) {
            connectTwitter = null;
            e.printStackTrace();
        }
        Log.e(TAG, "onActivityResult:connectTwitter " + connectTwitter);
        switch (requestCode) {
            // Twitter login request
            case 140:
                if (connectTwitter != null)
                    connectTwitter.onActivityResult(requestCode, resultCode, intent);

                break;
        }
    }

    /**
     * Opens the chosen network's connect fragment in the container, or, for skip, leaves the
     * onboarding the same way setFragment does at its end.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fbButton:
                addFragment(R.id.container, new ConnectFB());
                break;
            case R.id.twitterButton:
                addFragment(R.id.container, new ConnectTwitter());
                break;
            case R.id.instaButton:
                addFragment(R.id.container, new ConnectInstagram());
                break;
            case R.id.skipButton:
                Log.e(TAG, "onClick: ");
                if (!sharedPreferences.getUpdated()) {
                    startActivity(new Intent(this, ActivityRegistration.class));
                } else {
                    Intent intent = new Intent(this, HomeScreenActivity.class);
                    intent.putExtra("bundle", "bundle");
                    startActivity(intent);
                }

                // Finishing removes this screen from the task, so back from the next screen does
                // not return to onboarding.
                finish();
                break;

        }

    }

    @Override
    public int getContent() {
        return R.layout.activity_connect;
    }

    @Override
    public boolean hasDrawer() {
        return false;
    }

    @Override
    public boolean isMenuAvailable() {
        return true;
    }
}
