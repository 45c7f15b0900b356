/*
 * Opens for a question named in a push notification. initViews wires the back and drawer buttons
 * and prepares a ViewPager and its adapter, then makeCall sends one GET request for that question
 * with the device's current date and time in the path. The question id comes from the launching
 * Intent's Constants.questionId extra, and the reply arrives through the VolleyServerCallback
 * methods tagged GET_QUE.
 */
package com.ixbevex.gipsi.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.adapters.ViewPagerAdapter;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.Constants;
import com.ixbevex.gipsi.utils.URLs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class NotificationMissions extends BaseActivity implements
        VolleyServerCallback {
    private String TAG = this.getClass().getSimpleName();
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private String id;
    /**
     * Request code that tags the question request, so its reply can be told apart in the
     * callbacks.
     */
    private int GET_QUE = 0x5b1;

    @Override
    public void onNotificationReceived() {
        super.onNotificationReceived();
    }

    @Override
    public void initViews() {
        ImageView imageView = (ImageView) findViewById(R.id.backButton);
        imageView.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.drawerIconImageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.END opens the drawer from the trailing edge, which is the right side in
                // left-to-right layouts.
                drawerLayout.openDrawer(Gravity.END);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The request is sent once, when the views are set up, not on every resume.
        makeCall();
    }

    private void makeCall() {
        Intent intent = getIntent();
        if (intent.hasExtra(Constants.questionId)) {
            id = intent.getStringExtra(Constants.questionId);
            Log.e(TAG, "extras " + id);
        }
        // Date and time are formatted separately from the local clock; at five past nine and three
        // seconds in the morning, the time part is 09:05:03.
        Date date = new Date();
        SimpleDateFormat mdyFormat = new SimpleDateFormat("yyyy:MM:dd");
        final String currentDate = mdyFormat.format(date);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        final String currentTime = format.format(calendar.getTime());
        VolleyServerCall volley = new VolleyServerCall(this);
        // The path ends with the formatted date, an encoded space and HH:mm:ss.
        volley.getCall(URLs.GET_QUESTION_ON_NOTIFY + id + "/" + currentDate
                + "%20" + currentTime, GET_QUE);
    }

    @Override
    public void onClick(View v) {
        // backButton is wired to this, and BaseActivity.onClick has no case for it.
        if (v.getId() == R.id.backButton) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return new DrawerItemsAdapter(this, 20);
    }

    @Override
    public int getContent() {
        return R.layout.activity_editprofile;
    }

    @Override
    public boolean hasDrawer() {
        return true;
    }

    @Override
    public void onSuccess(JSONObject result, int requestCode) {

    }

    @Override
    public void onFailure(JSONObject result, int requestCode) {

    }

    @Override
    public void onJsonException(String jsonError, int requestCode) {

    }

    @Override
    public void onInvalidAccessToken(String accessTokenError, int requestCode) {

    }
}
