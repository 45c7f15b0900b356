/*
 * Abstract base for screens that share a toolbar and an optional right-side (END) navigation
 * drawer. onCreate colours the status bar and inflates the subclass layout from getContent. It
 * then builds the toolbar, with its notification badge and check-in icon, and either builds the
 * drawer or hides the drawer icon, depending on hasDrawer. After that it calls the subclass's
 * initViews and registers this activity for notification callbacks. Drawer taps arrive in
 * onClickItem and are routed by item name. The check-in icon and the "Check In" item both ask for
 * fine-location permission, start the check-in screen for a result, and show any badge popup that
 * screen returns. The badge number comes from the stored notification count.
 */
package com.ixbevex.gipsi.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.helpmodule.ActivityHelp;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.customviews.RippleView;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.interfaces.NotificationListener;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.PopUp;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener, NotificationListener {

    /**
     * Both fields are read from the AppController singleton when the activity object is
     * constructed, so that singleton must already exist by then.
     */
    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences preferences = AppController.getInstance().getSharedPreferences();
    protected DrawerLayout drawerLayout;
    private DrawerItemsAdapter adapter;
    private ImageView imageViewProfile;
    protected Toolbar toolbar;
    protected TextView notificationCountTextView;
    private TextView textViewUsername, textViewAddress;
    private ImageView imageViewFb, imageViewInstagram, imageViewTwitter;

    /**
     * LOCATION is the permission request code and CHECK_IN is the activity result code. They are
     * matched again in onRequestPermissionsResult and onActivityResult.
     */
    private static final int LOCATION = 121;
    private final static int CHECK_IN = 14580;

    private static String TAG = "BaseActivity";
    private TextView toolbarTextView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: " + getClass().getSimpleName());
        utility.setColorStatusBar(this);
        // The subclass layout must contain the toolbar, notification and drawer-icon views looked
        // up below, or the lookups return null and setup throws.
        setContentView(getContent());
        // The toolbar is built before initViews, so subclasses can use toolbar and
        // notificationCountTextView there.
        setUpToolbar();
        if (hasDrawer()) {
            initDrawer();
        } else {
            findViewById(R.id.drawerIconImageView).setVisibility(View.GONE);
        }
        initViews();
        new CustomGcmListenerService().setNotificationListener(BaseActivity.this);
    }

    public void hideBackButton() {
        ImageView imageView = (ImageView) findViewById(R.id.backButton);
        imageView.setVisibility(View.GONE);
        ImageView imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        // Converts a 10dp left margin to pixels; at density 2.0 it becomes 20px. Replacing the
        // layout params drops the rules set in the XML, so vertical centring is added again.
        float density = (getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (10 * density), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        imageViewLogo.setLayoutParams(params);
    }

    public void hideCheckInIcon() {
        RippleView rippleView = (RippleView) toolbar.findViewById(R.id.checkInIcon);
        rippleView.setVisibility(View.GONE);
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        RippleView checkInIcon = (RippleView) toolbar.findViewById(R.id.checkInIcon);
        RippleView rippleView = (RippleView) toolbar.findViewById(R.id.notification);

        rippleView.setOnRippleCompleteListener(this);

        View notificationLayout = findViewById(R.id.notificationLayout);

        // The notification layout is shown only when the stored updated flag is true. INVISIBLE
        // still keeps its space in the toolbar.
        if (preferences.getUpdated()) {
            notificationLayout.setVisibility(View.VISIBLE);
        } else {
            notificationLayout.setVisibility(View.INVISIBLE);
        }

        View mDrawerToggle = toolbar.findViewById(R.id.drawerIconImageView);

        toolbarTextView = (TextView) toolbar.findViewById(R.id.toolbarTextView);
        isMenuAvailable();
        // The drawer toggle is shown here in all cases; onCreate hides it again after this method
        // returns when hasDrawer is false.
        mDrawerToggle.setVisibility(View.VISIBLE);
        isHomeEnabled();
        checkInIcon.setVisibility(View.VISIBLE);


        // The notifications screen is recognised by its layout id and hides its own notification
        // button.
        if (getContent() == R.layout.activity_notifications_with_drawer) {
            rippleView.setVisibility(View.GONE);
        }
        checkInIcon.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                checkMapPermission();
            }
        });

        // Runs last, so the badge view is found only after the toolbar has been set.
        setNotifications();
    }

    /**
     * Needs setUpToolbar to have run first, since that is where toolbarTextView is assigned.
     */
    protected void setToolbarTitle(int stringId) {
        toolbarTextView.setText(stringId);
    }

    private void setNotifications() {
        int notificationCount = preferences.getNotificationCount();
        notificationCountTextView = (TextView) toolbar.findViewById(R.id.notificationCount);
        // A count of zero hides the badge. Any other count leaves the badge as the layout defines
        // it and shows the number.
        if (notificationCount == 0) {
            notificationCountTextView.setVisibility(View.GONE);
        }
        notificationCountTextView.setText(String.valueOf(notificationCount));

    }

    public abstract int getContent();

    public abstract boolean hasDrawer();

    public void initDrawer() {
        try {
            drawerLayout = (DrawerLayout) findViewById(R.id.navig);
            // LOCKED_CLOSED stops swipe gestures from opening the drawer, so it opens only through
            // openDrawer from the toolbar icon.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout layoutHeader = (LinearLayout) findViewById(R.id.layoutHeader);
        layoutHeader.setOnClickListener(this);
        imageViewProfile = (ImageView) findViewById(R.id.profile_image);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        textViewUsername = (TextView) findViewById(R.id.textViewNavUsername);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        imageViewFb = (ImageView) findViewById(R.id.facebook);
        imageViewTwitter = (ImageView) findViewById(R.id.twitter);
        imageViewInstagram = (ImageView) findViewById(R.id.instagram);

        LinearLayout connectButtonLayout = (LinearLayout) findViewById(R.id.layoutConnect);

        connectButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasDrawer())
                    drawerLayout.closeDrawer(GravityCompat.END);
                // The 100 ms delay lets the drawer start closing before ActivityConnect is
                // launched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(BaseActivity.this, ActivityConnect.class);
                        intent.putExtra("bundle", "notification");
                        startActivity(intent);
                    }
                }, 100);
            }
        });


        if (imageViewProfile != null) {

            Glide.with(this).load(preferences.getProfileImageUrl()).placeholder(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfile);
        }
        Log.e(TAG, "username " + preferences.getUserName());
        Log.e(TAG, "Address " + preferences.getAddress());

        textViewAddress.setText(preferences.getAddress());
        textViewUsername.setText(preferences.getUserName());
        setItemsInDrawer(navigationView);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The background thread only posts this Picasso load back to the UI thread,
                // because view loading must run there. It targets the same view that Glide loaded
                // just above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Picasso.with(BaseActivity.this).load(preferences.getProfileImageUrl()).placeholder(R.drawable.no_profile_pic).into(imageViewProfile);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();

        ImageView drawerIcon = (ImageView) toolbar.findViewById(R.id.drawerIconImageView);
        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasDrawer())
                    drawerLayout.openDrawer(GravityCompat.END);
            }
        });

    }

    /**
     * Called from onResume whenever there is a drawer, so name, address and photo changes stored
     * elsewhere appear when the user returns.
     */
    public void setDrawerHeader() {
        Log.e(TAG, "setDrawerHeader: " + "Adrress = " + preferences.getAddress() + " Name = " + preferences.getUserName());
        textViewAddress.setText(preferences.getAddress());
        textViewUsername.setText(preferences.getUserName());

        try {
            if (imageViewProfile != null) {
                Glide.with(this).load(preferences.getProfileImageUrl()).placeholder(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Each social icon is shown while its account is not connected and hidden once it is
            // connected.
            if (!preferences.getConnectStatusFB()) {
                imageViewFb.setVisibility(View.VISIBLE);
            } else {
                imageViewFb.setVisibility(View.GONE);
            }
            if (!preferences.getConnectStatusInstagram()) {
                imageViewInstagram.setVisibility(View.VISIBLE);
            } else {
                imageViewInstagram.setVisibility(View.GONE);
            }
            if (!preferences.getConnectStatusTwitter()) {
                imageViewTwitter.setVisibility(View.VISIBLE);
            } else {
                imageViewTwitter.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setItemsInDrawer(NavigationView navigationView) {

        RecyclerView recyclerView = (RecyclerView) navigationView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The drawer items and their adapter come from the subclass; taps are expected to come
        // back through onClickItem.
        adapter = getNavDrawer();
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasDrawer())
            setDrawerHeader();
    }


    /**
     * Routes by the item's display name, so a name must match one of these strings exactly; any
     * other name only logs a warning.
     */
    public void onClickItem(DrawerItemsAdapter.NavItems item) {
        if (hasDrawer())
            drawerLayout.closeDrawer(GravityCompat.END);
        switch (item.getName()) {
            case "Home":
                Intent intent = new Intent(this, HomeScreenActivity.class);
                startActivity(intent);
                try {
                    // Sleeps 500 ms on the calling thread after starting Home, then closes the
                    // drawer again.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (hasDrawer())
                    drawerLayout.closeDrawer(GravityCompat.END);
                break;

            case "Check In":
                drawerLayout.closeDrawer(GravityCompat.END);
                checkMapPermission();
                break;

            case "My Goodies":
                // Starts the goodies screen 100 ms later; CLEAR_TOP reuses an existing instance by
                // removing the activities above it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent goodiesIntent = new Intent(BaseActivity.this, ActivityGoodies.class);
                        goodiesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BaseActivity.this.startActivity(goodiesIntent);
                    }
                }, 100);

                if (hasDrawer())
                    drawerLayout.closeDrawer(GravityCompat.END);
                break;

            case "About":
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

            case "Exit":
                // The exit confirmation is delegated to HomeScreenActivity's alert, with this
                // activity passed as the context.
                new HomeScreenActivity().alert(this);
                break;

            case "How To Use":
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                intent = new Intent(this, ActivityHelp.class);
                startActivity(intent);
                break;

            case "Invite":
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent inviteIntent = new Intent(this, ActivityInvite.class);
                startActivity(inviteIntent);
                break;

            case "Missions":
                Intent missionsIntent = new Intent(this, MissionsActivity.class);
                // Missions and Done open the same screen, which is told apart only by the "status"
                // extra, "pending" or "done".
                missionsIntent.putExtra("status", "pending");
                startActivity(missionsIntent);
                break;

            case "Done":
                Intent completeTaskIntent = new Intent(this, MissionsActivity.class);
                completeTaskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                completeTaskIntent.putExtra("status", "done");
                startActivity(completeTaskIntent);
                break;

            case "Gamification":
                Intent activityGamification = new Intent(this, ActivityGamifications.class);
                activityGamification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(activityGamification);
                break;

            default:
                Log.w("BaseActivity", "onClickItem: switch default case is running");
                break;


        }
    }

    public abstract DrawerItemsAdapter getNavDrawer();

    public abstract void initViews();

    public String getToolbarTitle() {
        return this.getString(R.string.app_name);
    }


    protected boolean isHomeEnabled() {
        return true;
    }

    public boolean isMenuAvailable() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void checkMapPermission() {

        // Check-in opens directly only when fine location is already granted. Otherwise both
        // branches send the same request, and its result arrives in onRequestPermissionsResult
        // under LOCATION.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION);
            }
        } else {

            openCheckIn();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {


            case LOCATION: {
                // Android gives an empty grantResults when the request is interrupted; that case
                // is handled as a denial and shows the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openCheckIn();

                } else {

                    Log.e(TAG, "onRequestPermissionsResult: " + "not granted");
                    utility.showToast("Permission denied..!");
                }
                return;
            }

            default:
                Log.w("BaseActivity", "onRequestPermissionsResult: switch default case is running");
                // A fragment's own request is handed on to it.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    private void openCheckIn() {
        Intent checkInIntent = new Intent(this, CheckInActivity.class);
        // CLEAR_TOP brings an existing CheckInActivity to the front instead of stacking a second
        // one. Its result returns under CHECK_IN.
        checkInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(checkInIntent, CHECK_IN);
    }

    @Override
    public void onClick(View v) {
        // Tapping the drawer header closes the drawer and opens the profile screen.
        switch (v.getId()) {
            case R.id.layoutHeader:
                if (hasDrawer())
                    drawerLayout.closeDrawer(GravityCompat.END);
                startActivity(new Intent(BaseActivity.this, ActivityProfile.class));
                break;
            case R.id.drawerIconImageView:
                if (hasDrawer())
                    drawerLayout.openDrawer(GravityCompat.END);
                break;
            default:
                Log.w("BaseActivity", "onClick: switch default case is running");
        }

    }

    @Override
    public void onBackPressed() {
        // With a drawer, Back first closes an open drawer. If the drawer is already closed, this
        // activity finishes directly rather than through the default Back handling.
        if (hasDrawer()) {
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else
                BaseActivity.this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNotificationReceived() {
        Log.e(TAG, "onNotificationReceived: BaseActivity");
        // The count is read once and captured as final for the posted runnables. Posting through
        // runOnUiThread keeps the view updates on the UI thread whichever thread delivers the
        // callback. Nothing happens while the badge view has not been looked up yet.
        final int notificationCount = preferences.getNotificationCount();
        if (notificationCount != 0) {
            if (notificationCountTextView != null)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notificationCountTextView.setVisibility(View.VISIBLE);
                        notificationCountTextView.setText(String.valueOf(notificationCount));
                    }
                });
            else return;
        } else {
            if (notificationCountTextView != null)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notificationCountTextView.setVisibility(View.GONE);
                        notificationCountTextView.setText(String.valueOf(notificationCount));
                    }
                });
        }

    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {


            case R.id.notification:
                // Opening notifications resets the stored count to zero and hides the badge before
                // the list screen starts.
                preferences.setNotificationCount(0);
                notificationCountTextView.setVisibility(View.GONE);
                startActivity(new Intent(BaseActivity.this, NotificationsActivity.class));
                break;

            default:
                Log.w("BaseActivity", "onComplete: switch default case is running");
        }
    }

    protected void loadProfileImage() {

        // Needs initDrawer to have assigned imageViewProfile, so this is only for screens that
        // have a drawer.
        Glide.with(this).load(preferences.getProfileImageUrl()).placeholder(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CHECK_IN:

                // When the check-in screen returns no data, this breaks out of the switch and only
                // the log line runs.
                if (data == null) {
                    break;
                }
                // Expects a parcelable "popUp" extra. If it is missing, this returns instead of
                // breaking, so no badge popup is shown and the log line below is skipped.
                PopUp.HomeScreen homeScreen = (PopUp.HomeScreen) data.getExtras().getParcelable("popUp");
                if (homeScreen == null) {
                    return;
                }
                // The popup returned by the check-in screen is shown with this activity as its
                // host.
                homeScreen.showBadgePopUp(this);

                break;
        }
        Log.e(TAG, "onActivityResult: " + requestCode + "  " + resultCode);
    }
}
