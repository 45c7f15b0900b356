/*
 * The home screen of the survey app: it shows today's and pending missions in two horizontal lists
 * and keeps the user's profile, app version and location-tracking settings current. initViews
 * wires the views and builds the two lists and their adapters through init. onResume then fires
 * Volley requests for missions, profile details, the latest app version and location tracking.
 * Each reply comes back through onSuccess, onFailure, onJsonException or onInvalidAccessToken,
 * tagged with the request code it was sent with, and that code picks the branch. The mission
 * branch refills the same list objects the adapters hold. The location-tracking branch saves
 * settings to shared preferences and schedules a repeating alarm through static fields that the
 * static stop methods later cancel.
 */
package com.ixbevex.gipsi.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.AdapterSurveyProfile;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.greendao.Survey;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.receivers.CheckInNotification;
import com.ixbevex.gipsi.receivers.PendingNotification;
import com.ixbevex.gipsi.services.AlarmReceive;
import com.ixbevex.gipsi.services.AppsSyncService;
import com.ixbevex.gipsi.services.DownloadUpdatedVersion;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;
import com.ixbevex.gipsi.utils.GipsiAlert;
import com.ixbevex.gipsi.utils.PopUp;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class fetches and displays todays mission and pending
 * missions to the user
 */
public class HomeScreenActivity extends BaseActivity implements VolleyServerCallback {

    /**
     * Passed to each adapter and to setError to say which list is meant; setError treats any value
     * other than TODAYS_MISSION as the pending list.
     */
    public static int TODAYS_MISSION = 141, PENDING_MISSION = 142;
    /**
     * Request codes sent with each Volley call; the callbacks compare against them to decide which
     * branch handles a reply.
     */
    private final int GET_SURVEYS = 1240;
    private final int GET_DAILY_QUESTIONS = 1451;
    private static final String IS_EXIT = "isExist";
    public static final String REQUEST_MODE = "requestMode";
    private VolleyServerCall volley;
    /**
     * Both helpers are read from the AppController singleton when the activity object is
     * constructed, so that singleton must already exist by then.
     */
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private Utility utility = AppController.getInstance().getUtility();
    private GoogleApiClient client;
    private ProgressDialog dialog;
    private String TAG = getClass().getSimpleName();
    /**
     * Created once in init and handed to the adapters; onSuccess clears and refills these same
     * instances, so assigning new lists here would leave the adapters showing stale data.
     */
    private ArrayList<Survey> pendingSurveyList, todaySurveyList;
    private static boolean IS_EXIT_APP;
    private TextView notificationCount, numberSurveyTaken;
    private TextView errorTVTodaysMission, errorTvPendingMission, score;
    private AdapterSurveyProfile pendingSurveyAdapter, todaysSurveyAdapter;
    private LinearLayout layoutMissions;
    private RelativeLayout layoutError;
    private ImageView imageViewProfile;
    private TextView textViewUsername, textViewMail;
    /**
     * Dismissed in onPause when it is non-null, so a dialog stored here does not outlive the
     * paused screen.
     */
    Dialog popupDialog;
    private int GET_DETAILS = 14111;
    private int GET_LOCATION_TRACKING = 14333;
    private int GET_LOCATION_TYPE = 14222;
    private int APP_UPDATE = 1454;
    /**
     * Filled by the GET_LOCATION_TYPE reply and never cleared here, so each such reply appends its
     * type names again, duplicates included.
     */
    ArrayList<String> typeNames = new ArrayList<>();


    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    public int getContent() {
        return R.layout.homescreen_layout;
    }


    @Override
    public boolean hasDrawer() {
        return true;
    }

    @Override
    public boolean isMenuAvailable() {
        return true;
    }


    /**
     * Beyond the base behaviour this only logs; onResume calls it right after registering this
     * activity as the notification listener.
     */
    @Override
    public void onNotificationReceived() {
        super.onNotificationReceived();
        Log.e(TAG, "onNotificationReceived: HomeScreen");
    }

    /**
     * Sets up the screen in a fixed order: Volley first, so later requests have a client; then
     * background sync, alarms and the cached-version check; then the optional popup; then views;
     * and last init, which must run before any mission reply reaches onSuccess.
     */
    @Override
    public void initViews() {
        hideCheckInIcon();
        // This shared client serves getSurveys and the profile request; the other calls each build
        // a fresh VolleyServerCall.
        volley = new VolleyServerCall(this);
        startService(new Intent(this, AppsSyncService.class));

        PendingNotification.setAlarm(this);
        CheckInNotification.setCheckInNotifications(getApplicationContext());
        // Compares against a version cached earlier, so the outdated-app alert can appear before
        // any network reply.
        checkUpdate();

        // A popup passed in as a Parcelable extra is shown once, and isFirstAfterLaunch is cleared
        // so the mission reply does not show the regular login popup on top of it.
        if (getIntent().hasExtra("popup")) {
            PopUp.HomeScreen homeScreenPopUp = (PopUp.HomeScreen) getIntent().getExtras().getParcelable("popup");
            if (homeScreenPopUp != null) {
                homeScreenPopUp.show(this).show();
                AppController.isFirstAfterLaunch = false;
            }
        }

        RelativeLayout bell = (RelativeLayout) this.toolbar.findViewById(R.id.notification);
        // Looked up on the base class toolbar, while the back button below comes from the toolbar
        // returned by utility.initToolbar.
        notificationCount = (TextView) this.toolbar.findViewById(R.id.notificationCount);

        Toolbar toolbar = utility.initToolbar(findViewById(android.R.id.content));
        imageViewProfile = (ImageView) findViewById(R.id.imageViewProfile);

        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(HomeScreenActivity.this, ActivityProfile.class);
                startActivity(profileIntent);
            }
        });
        layoutMissions = (LinearLayout) findViewById(R.id.layoutMissions);
        layoutError = (RelativeLayout) findViewById(R.id.layoutError);

        textViewUsername = (TextView) findViewById(R.id.textViewUsername);
        textViewMail = (TextView) findViewById(R.id.textViewMail);
        score = (TextView) findViewById(R.id.score);
        numberSurveyTaken = (TextView) findViewById(R.id.numberSurveyTaken);

        // Shows the cached score and mission count right away; the GET_DETAILS reply overwrites
        // them with fresh values.
        score.setText(sharedPreferences.getUserScore());
        numberSurveyTaken.setText(String.valueOf(sharedPreferences.getNoOfMissionsTaken()));

        TextView todaysTextView = (TextView) findViewById(R.id.textViewTodaysSurvey);
        TextView pendingTextView = (TextView) findViewById(R.id.textViewPending);

        // Stays hidden until a successful GET_SURVEYS reply makes it visible, so the empty lists
        // never show while loading.
        layoutMissions.setVisibility(View.INVISIBLE);

        ImageView backButton = (ImageView) toolbar.findViewById(R.id.backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert(HomeScreenActivity.this);
            }
        });
        // Runs only when the intent has no "bundle" extra and notifications are not muted;
        // checkConnection changes no state and only logs.
        if (!getIntent().hasExtra("bundle") && !sharedPreferences.isNotificationMuted()) {
            checkConnection();
        }
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSurveys();
            }
        });

        // The same missions string gets a bold prefix for each header, for example "<b>Pending</b>
        // " followed by that text, rendered through Html.fromHtml.
        String todaysMissions = getResources().getString(R.string.missions);
        String todaysStartHtml = "<b>Today's</b>  ";
        String pendingStartHtml = "<b>Pending</b> ";

        todaysTextView.setText(Html.fromHtml(todaysStartHtml + todaysMissions));
        pendingTextView.setText(Html.fromHtml(pendingStartHtml + todaysMissions));
        // Must run before the first mission reply, because onSuccess writes into the lists and
        // adapters created there.
        init();
        setToolbarTitle(R.string.home);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps a stored popup from staying attached to a window that is being
        // paused.
        if (popupDialog != null) popupDialog.dismiss();
    }

    @Override
    public void setToolbarTitle(int title) {
        TextView textView = (TextView) findViewById(R.id.toolbarTextView);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getString(title));
        textView.setTextColor(ContextCompat.getColor(this, R.color.black_bg));
        hideBackButton();
    }

    /**
     * The reply is handled in the APP_UPDATE branch of onSuccess, which may start the download
     * service.
     */
    private void checkApkVersion(){
        new VolleyServerCall(this).getCall(URLs.CHECK_APP_UPDATES, APP_UPDATE);
    }

    /**
     * Shows the update alert when the installed version number is below the cached one; an empty
     * cache counts as 0, so no alert. Example: installed "12", cached "13" gives 12 < 13, so the
     * alert shows. A non-numeric value on either side throws inside the try and is only logged.
     */
    private void checkUpdate(){
        try {
            final String version = utility.getCurrentAppVersion(this);
            final int currentVersionNumber =
                    !sharedPreferences.getCachedAppVersion().isEmpty() ?
                            Integer.parseInt(sharedPreferences.getCachedAppVersion()) : 0;
            if (Integer.parseInt(version) < currentVersionNumber){
                GipsiAlert.showAlertDialog(this);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        textViewUsername.setText(sharedPreferences.getUserName());
        textViewMail.setText(sharedPreferences.getEmail());
        String imageUrl = sharedPreferences.getProfileImageUrl();
        // matches("") is true only for an empty string, so any non-empty URL is loaded, with the
        // placeholder shown while it loads.
        if (imageUrl != null && !imageUrl.matches("")) {
            Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.no_profile_pic)
                    .dontAnimate()
                    .into(imageViewProfile);
        } else {
            Glide.with(this)
                    .load(R.drawable.no_profile_pic)
                    .dontAnimate()
                    .into(imageViewProfile);
        }

        // The requests below run independently, so their replies can arrive in any order; each one
        // is routed by its own request code.
        if (utility.isConnectingToInternet()) {
            getSurveys();
            volley.getCall(URLs.GET_PROFILE_DETAILS, GET_DETAILS);
            checkApkVersion();
            // onCreate makes the same request, so the first start of the activity sends location
            // tracking twice.
            if (!sharedPreferences.getNotifStatus("statusNotif").equals("0"))
                checkLocationTracking();
        }
        else {
            utility.showInternetToast();
            layoutError.setVisibility(View.VISIBLE);
            layoutMissions.setVisibility(View.GONE);

        }
        // Registers this activity through a new service instance so incoming notifications can
        // reach onNotificationReceived.
        new CustomGcmListenerService().setNotificationListener(this);
        onNotificationReceived();
    }

    //Getting data from server for location Tracking
    private void checkLocationTracking() {
        // The reply saves the tracking settings and schedules the repeating scan alarm in
        // onSuccess.
        new VolleyServerCall(this).getCall(URLs.GET_LOCATION_TRAKCING, GET_LOCATION_TRACKING);
    }

    /**
     * Reads the three social connection statuses without using the results and logs the current
     * hour; it changes no state.
     */
    private void checkConnection() {
        Log.e(TAG, "checkConnection: ");
        sharedPreferences.getConnectStatusFB();
        sharedPreferences.getConnectStatusInstagram();
        sharedPreferences.getConnectStatusTwitter();
        Calendar calendar = Calendar.getInstance();
        int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
        Log.e(TAG, "checkConnection: " + hour24hrs);
    }

    /**
     * isEmpty true shows the "no missions" text for the chosen list and false hides it; the
     * visibility of the lists themselves is left unchanged.
     */
    private void setError(int mission, boolean isEmpty) {
        if (isEmpty) {
            if (mission == TODAYS_MISSION) {
                errorTVTodaysMission.setVisibility(View.VISIBLE);
            } else {
                errorTvPendingMission.setVisibility(View.VISIBLE);
            }
        } else {
            if (mission == TODAYS_MISSION) {
                errorTVTodaysMission.setVisibility(View.GONE);
            } else {
                errorTvPendingMission.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Finishes the activity, brings up the device home screen in a new cleared task, then ends the
     * process with System.exit(0), so nothing after that call runs.
     */
    private void finishActivity(Context context) {
        ((Activity) context).finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        System.exit(0);

    }


    /**
     * Exit confirmation used by the back button and onBackPressed: No only dismisses, and Yes
     * dismisses and then shuts the app down through finishActivity.
     */
    public void alert(final Context context) {
        final LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflator.inflate(R.layout.alert_finish, null);
        final Dialog popup = utility.getPopup(context, customView, true);
        Button buttonYes = (Button) popup.findViewById(R.id.buttonYes);
        Button buttonNo = (Button) popup.findViewById(R.id.buttonNo);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                popup.dismiss();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
                finishActivity(context);
            }
        });

        popup.show();
    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return new DrawerItemsAdapter(this, 0);
    }

    /**
     * Binds the empty-message views, creates both lists and their adapters on horizontal
     * RecyclerViews, and makes the retry view in the error layout request missions again.
     */
    private void init() {
        errorTVTodaysMission = (TextView) findViewById(R.id.errorTVTodaysMission);
        errorTvPendingMission = (TextView) findViewById(R.id.errorTvPendingMission);

        errorTVTodaysMission.setText(getResources().getString(R.string.no_today_missions));
        errorTvPendingMission.setText(getResources().getString(R.string.no_pending_missions));

        // These are the instances the adapters keep; onSuccess mutates them in place and then
        // notifies the adapters.
        todaySurveyList = new ArrayList<Survey>();
        pendingSurveyList = new ArrayList<Survey>();

        // Each RecyclerView needs its own LayoutManager, since one LayoutManager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager todaysLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager pendingLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        RecyclerView recyclerViewTodaysSurvey = (RecyclerView) findViewById(R.id.recyclerViewTodaysSurvey);
        RecyclerView recyclerViewPendingSurvey = (RecyclerView) findViewById(R.id.recyclerViewPendingSurvey);

        recyclerViewTodaysSurvey.setLayoutManager(todaysLayoutManager);
        recyclerViewPendingSurvey.setLayoutManager(pendingLayoutManager);

        todaysSurveyAdapter = new AdapterSurveyProfile(this, todaySurveyList, TODAYS_MISSION, recyclerViewTodaysSurvey);
        pendingSurveyAdapter = new AdapterSurveyProfile(this, pendingSurveyList, PENDING_MISSION, recyclerViewPendingSurvey);

        recyclerViewTodaysSurvey.setAdapter(todaysSurveyAdapter);
        recyclerViewPendingSurvey.setAdapter(pendingSurveyAdapter);

        findViewById(R.id.tap_to_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: ");
                getSurveys();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            alert(this);
        }
    }

    /**
     * When online, shows a progress dialog kept in the dialog field and requests missions. When
     * offline, it goes through onJsonException with GET_SURVEYS so the error layout appears, just
     * as for a failed reply.
     */
    private void getSurveys() {
        if (utility.isConnectingToInternet()) {
            dialog = utility.showProgressDialog(this, getResources().getString(R.string.please_wait));
            volley.getCall(URLs.URL_GET_SERVEYS, GET_SURVEYS);
        } else {
            utility.showInternetToast();
            onJsonException(getResources().getString(R.string.no_internet_connection), GET_SURVEYS);
        }

    }

    /**
     * when a survey is Clicked a Call back is passed and it has all the necessary details of the selected mission
     */

    public void onClickSurvey(Survey survey, int requestCode) {
        Log.e(TAG, "onClickSurvey: requestMode = " + survey.getStatus());

        // The request code is passed on as the REQUEST_MODE extra, together with the survey object
        // and its id as a string, for BaseActivitySurvey to read.
        Intent intentSurveyStart = new Intent(this, BaseActivitySurvey.class);
        intentSurveyStart.putExtra(REQUEST_MODE, requestCode);
        intentSurveyStart.putExtra(Constants.survey, survey);
        intentSurveyStart.putExtra(Constants.surveyId, String.valueOf(survey.getSurveyId()));
        startActivity(intentSurveyStart);
    }

    /**
     * Posts to the UI thread so the network callbacks can call it whatever thread they run on.
     */
    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utility.hideProgressDialog(dialog);
            }
        });
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        hideProgressBar();
        // only the missions reply decides between the lists and the error view
        if (requestCode == GET_SURVEYS) {
            layoutMissions.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.GONE);
        }
        Log.e(TAG, "onSuccess: " + jsonObject);
        // Appends each entry's type_name. Any exception is swallowed, so names added before a bad
        // entry are kept.
        if (requestCode == GET_LOCATION_TYPE) {
            try {
                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                for (int j = 0; j < dataJsonArray.length(); j++) {
                    JSONObject locationTypeData = dataJsonArray.getJSONObject(j);
                    String typeName = locationTypeData.getString("type_name");
                    typeNames.add(typeName);

                }
                Log.d("typeNameArrayList", typeNames.toString());
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // Every entry writes the same preference keys, so with several entries the last one wins.
        if (requestCode == GET_LOCATION_TRACKING) {
            try {
                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                for (int j = 0; j < dataJsonArray.length(); j++) {

                    JSONObject locationTrackerData = dataJsonArray.getJSONObject(j);
                    Log.d("data", "" + locationTrackerData.toString());

                    int isLocationEnable = locationTrackerData.getInt("locationEnable");
                    sharedPreferences.saveLocationTrackingDataInteger("locationEnable", isLocationEnable);

                    int isdnd = locationTrackerData.getInt("isDnd");
                    sharedPreferences.saveLocationTrackingDataInteger("isDnd", isdnd);

                    int scaninterval = locationTrackerData.getInt("scanInterval");
                    sharedPreferences.saveLocationTrackingDataInteger("scanInterval", scaninterval);

                    int scanfor = locationTrackerData.getInt("scanfor");
                    sharedPreferences.saveLocationTrackingDataInteger("scanfor", scanfor);

                    int pauseTime = locationTrackerData.getInt("pauseTime");
                    sharedPreferences.saveLocationTrackingDataInteger("pauseTime", pauseTime);

                    String dndFromTime = locationTrackerData.getString("isDndFrom");
                    sharedPreferences.saveLocationTrackingDataString("isDndFrom", dndFromTime);

                    String dndEndTime = locationTrackerData.getString("isDndTO");
                    sharedPreferences.saveLocationTrackingDataString("isDndTO", dndEndTime);

                }
                //getting Current time to store in sharedPrefs
                Calendar calendar = Calendar.getInstance();
                // The current hour and minute are saved next to the tracking settings when the
                // reply arrives.
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                sharedPreferences.saveLocationTrackingDataInteger("hours", hours);
                sharedPreferences.saveLocationTrackingDataInteger("minutes", minutes);

                //set repeating alarm manager at the saved scan interval, given in minutes
                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                // Converts the saved interval from minutes: for example 15 becomes 900 seconds,
                // which becomes 900000 ms.
                long intervalSeconds = sharedPreferences.getSavedScanInterval() * 60;
                long intervalMillis = TimeUnit.SECONDS.toMillis(intervalSeconds);
                Intent intent = new Intent(this, AlarmReceive.class);
                // Kept in the static field so stopAlarmService can cancel it; the broadcast has
                // request code 0 and no flags.
                alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
                Calendar firingCal = Calendar.getInstance();
                long intendedTime = firingCal.getTimeInMillis();
                // The first trigger is now, then it repeats every interval; setRepeating with the
                // same PendingIntent replaces an alarm already scheduled for it.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, intendedTime, intervalMillis, alarmIntent);
            } catch (Exception e) {
                // A missing key or any other error skips the alarm scheduling, while the
                // preferences saved before the error stay saved.
                e.getCause();
            }
        }

        // Both lists are cleared first, so a refresh replaces their contents. Pending missions are
        // inserted at index 0, so server order [A,B,C] shows as [C,B,A]. Today's missions keep
        // server order, and default missions are appended after them.
        if (requestCode == GET_SURVEYS) {
            todaySurveyList.clear();
            pendingSurveyList.clear();

            try {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray pendingMissions = data.getJSONArray("pendingMissions");
                JSONArray todaysMissions = data.getJSONArray("todaysMissions");

                // The regular login popup shows only on the first successful load after launch. If
                // the reply has no popup object, a default HomeScreen popup is shown instead, and
                // the flag is cleared in both cases.
                if (AppController.isFirstAfterLaunch) {
                    try {
                        JSONObject popup = data.getJSONObject("regularLoginPopUp");
                        Dialog dialog = new PopUp.HomeScreen().map(popup).show(this);
                        dialog.show();
                        AppController.isFirstAfterLaunch = false;
                    } catch (Exception e) {
                        Dialog dialog = new PopUp.HomeScreen().show(this);
                        if (!dialog.isShowing())
                            dialog.show();
                        e.printStackTrace();
                        AppController.isFirstAfterLaunch = false;
                    }
                }

                Log.e(TAG, "onSuccess: todaysMissions = " + todaysMissions);
                // Stores the raw count of entries, including any that later fail to parse and are
                // skipped.
                sharedPreferences.setPendingMissionsCount(pendingMissions.length());

                if (pendingMissions.length() > 0) {
                    setError(PENDING_MISSION, false);
                    for (int i = 0; i < pendingMissions.length(); i++) {
                        try {

                            JSONObject missionJson = pendingMissions.getJSONObject(i);
                            int surveyId = missionJson.getInt("id");
                            // is_routine arrives as a string; each routine mission triggers its
                            // own question request, and every reply comes back as
                            // GET_DAILY_QUESTIONS.
                            int isRoutine = Integer.parseInt(missionJson.getString("is_routine"));
                            Survey survey = new Survey();

                            survey.setSurveyId(missionJson.getInt("id"));

                            try {
                                // is_default is optional; its absence is logged and the mission is
                                // still kept.
                                survey.setIsDefault(missionJson.getString("is_default"));
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            survey.setIsActive(missionJson.getInt("is_active"));
                            survey.setUserId(missionJson.getInt("user_id"));
                            survey.setImageUrl(missionJson.getString("image"));
                            survey.setName(missionJson.getString("name"));
                            survey.setDescription(missionJson.getString("description"));
                            // For pending missions a missing or non-numeric points value throws to
                            // the outer per-mission catch, so the whole mission is dropped.
                            survey.setPoints(Integer.parseInt(missionJson.getString("points")));
                            survey.setStatus(Utility.PENDING);
                            Log.e(TAG, "surveyId " + survey.getSurveyId());
                            pendingSurveyList.add(0, survey);

                            if (isRoutine == 1)
                                new VolleyServerCall(this).getCall(URLs.URL_GET_SERVEY_QUESTION + surveyId, GET_DAILY_QUESTIONS);

                            Log.e(TAG, "onSuccess: " + pendingSurveyList.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The pending adapter is notified directly here, while the today adapter is
                    // notified later through runOnUiThread.
                    pendingSurveyAdapter.notifyDataSetChanged();
                } else {
                    setError(PENDING_MISSION, true);
                    pendingSurveyAdapter.notifyDataSetChanged();
                }

                if (todaysMissions.length() > 0) {
                    setError(TODAYS_MISSION, false);
                    for (int i = 0; i < todaysMissions.length(); i++) {
                        try {

                            JSONObject missionJson = todaysMissions.getJSONObject(i);
                            int surveyId = missionJson.getInt("id");
                            int isRoutine = Integer.parseInt(missionJson.getString("is_routine"));

                            Survey survey = new Survey();

                            survey.setSurveyId(surveyId);
                            try {
                                survey.setIsDefault(missionJson.getString("is_default"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            survey.setIsActive(missionJson.getInt("is_active"));
                            survey.setUserId(missionJson.getInt("user_id"));
                            survey.setImageUrl(missionJson.getString("image"));
                            survey.setName(missionJson.getString("name"));
                            try {
                                // Unlike the pending loop, a bad points value here keeps the
                                // mission and only leaves its points unset.
                                survey.setPoints(Integer.parseInt(missionJson.getString("points")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            survey.setDescription(missionJson.getString("description"));
                            survey.setStatus(Utility.DONE);
                            Log.e(TAG, "surveyId " + survey.getSurveyId());
                            todaySurveyList.add(survey);

                            if (isRoutine == 1)
                                new VolleyServerCall(this).getCall(URLs.URL_GET_SERVEY_QUESTION + surveyId, GET_DAILY_QUESTIONS);

                            Log.e(TAG, "onSuccess: " + todaySurveyList.size());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    setError(TODAYS_MISSION, true);
                }

                // A missing defaultMissions key throws after both lists are already filled; the
                // catch below then shows the error layout even though the lists hold data.
                JSONArray defaultMissions = data.getJSONArray("defaultMissions");
                Log.e(TAG, "onSuccess: defaultMissions = " + defaultMissions);
                // Non-empty defaults hide the "no today missions" text even when todaysMissions
                // was empty.
                if (defaultMissions != null && defaultMissions.length() > 0) {
                    setError(TODAYS_MISSION, false);
                    for (int i = 0; i < defaultMissions.length(); i++) {
                        try {
                            JSONObject missionJson = defaultMissions.getJSONObject(i);
                            Survey survey = new Survey();
                            survey.setSurveyId(missionJson.getInt("id"));
                            try {
                                survey.setIsDefault(missionJson.getString("is_default"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            survey.setImageUrl(missionJson.getString("image"));
                            survey.setIsActive(missionJson.getInt("is_active"));
                            survey.setUserId(missionJson.getInt("user_id"));
                            survey.setName(missionJson.getString("name"));

                            String pointString = missionJson.getString("points");
                            // An empty points string gives 0 points, while a non-numeric one
                            // throws and drops that default mission.
                            if (pointString != null && !pointString.matches("")) {
                                survey.setPoints(Integer.parseInt(pointString));
                            } else {
                                survey.setPoints(0);
                            }

                            survey.setDescription(missionJson.getString("description"));
                            survey.setStatus(Utility.DONE);
                            todaySurveyList.add(survey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.e(TAG, "onSuccess: todaySurveyList" + todaySurveyList);

            } catch (JSONException e) {
                hideProgressBar();
                e.printStackTrace();
                onJsonException(getResources().getString(R.string.internal_error), GET_SURVEYS);
            }

            // Runs even after the catch above, so the today adapter is notified with whatever was
            // parsed before the failure.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    todaysSurveyAdapter.notifyDataSetChanged();
                }
            });

        } else if (requestCode == GET_DETAILS) {
            // is_active "0" or "2" shows the blocked screen with that code and skips every update
            // below. Otherwise it prompts for usage access if needed, stores the score ("0" when
            // empty) and the missions count and expired points (0 when missing), and stores the
            // connected media when present.
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                String scoreString = data.getString("points");
                String userStatus = data.getString("is_active");

                if (userStatus.matches("0"))
                    utility.showBlocked(this, 0);
                else if (userStatus.matches("2"))
                    utility.showBlocked(this, 2);
                else {
                    if (!isAccessGranted()) {
                        showUsagePermissionAlertDialog();
                    }

                    if (scoreString != null && !scoreString.matches("")) {
                        score.setText(scoreString);
                    } else {
                        scoreString = "0";
                        score.setText("0");
                    }
                    sharedPreferences.setUserScore(scoreString);
                    int surveyTaken = 0;
                    try {
                        surveyTaken = data.getInt("noOfMissionsTaken");
                        numberSurveyTaken.setText(String.valueOf(surveyTaken));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        numberSurveyTaken.setText(String.valueOf(0));
                    }
                    sharedPreferences.setNoOfMissionsTaken(surveyTaken);

                    try {
                        sharedPreferences.setMedia(data.getString("connected_media"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    int expiredPoint = 0;
                    try {
                        expiredPoint = data.getInt("expiredPoints");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sharedPreferences.setExpiredPoints(expiredPoint);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == GET_DAILY_QUESTIONS) {
            // Only questions of type daily_routine are read; each option is split on ":", so
            // "08:30" gives hours 8 and minutes 30, which are only logged and not stored.
            Log.e(TAG, "onSuccess:get daily que json " + jsonObject);
            try {
                JSONArray dataArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject json = dataArray.getJSONObject(i);
                    String surveyQuestionId = String.valueOf(json.getInt("id"));
                    String questionType = json.getString("question_type");
                    int surveyID = json.getInt("survey_id");

                    if (questionType.matches("daily_routine")) {
                        JSONArray jsonArray = json.getJSONArray("survey_question_options");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject options = jsonArray.getJSONObject(j);

                            if (questionType.matches("daily_routine")) {
                                try {
                                    String routineTime = options.getString("option");
                                    String[] routineTimeArray = routineTime.split(":");
                                    int hours = Integer.parseInt(routineTimeArray[0]);
                                    int minutes = Integer.parseInt(routineTimeArray[1]);
                                    Log.e(TAG, "onSuccess: splitted hour" + hours + "minutes" + minutes);

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (requestCode == APP_UPDATE){
            // Strips the dots from the server version, for example "1.2.3" to "123", and compares
            // it as an integer with the installed version. The download service is started only
            // when the cache is empty or differs from the fetched number, the installed version is
            // lower, and no download is already marked as running.
            try {

                JSONObject data = jsonObject.getJSONObject("data");
                String fetchedAppVersion = data.getString("app_version");

                // Each pass removes the first remaining dot, so the loop ends once the string has
                // none.
                while (fetchedAppVersion.contains(".")){
                    StringBuilder sbl = new StringBuilder(fetchedAppVersion);
                    int index = fetchedAppVersion.indexOf(".");
                    sbl.deleteCharAt(index);
                    fetchedAppVersion = sbl.toString();
                }

                final int fetchedAppVersionNumber = Integer.parseInt(fetchedAppVersion);
                final String currentVersion = utility.getCurrentAppVersion(this);
                final int currentVersionNumber = Integer.parseInt(currentVersion);

                Log.e(TAG, "onSuccess: LatestAppVersion"+fetchedAppVersionNumber+"Current"+currentVersionNumber);


                String appCachedVersionNumber = sharedPreferences.getCachedAppVersion();


                if (appCachedVersionNumber.matches("") ||
                        (fetchedAppVersionNumber != Integer.parseInt(appCachedVersionNumber))) {

                    if (currentVersionNumber < fetchedAppVersionNumber){ //start downloading the update
                        Intent appServiceIntent = new Intent(HomeScreenActivity.this, DownloadUpdatedVersion.class);
                        String apkDownloadUrl = data.getString("app_link");
                        appServiceIntent.putExtra("url", apkDownloadUrl);
                        // The version is passed on without dots, in the same digit form that
                        // checkUpdate and the cache comparison parse as an integer.
                        appServiceIntent.putExtra("version", fetchedAppVersion);
                        Log.e(TAG, "onSuccess: isDownloadingUpdate"+sharedPreferences.isDownloadingUpdate());
                        if (!sharedPreferences.isDownloadingUpdate()) {
                            Log.e(TAG, "onSuccess:downloading startService");
                            startService(appServiceIntent);
                        }
                    }

                }

            }catch (JSONException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

        }


    }

    @Override
    public void onFailure(JSONObject jsonObject, int requestCode) {
        hideProgressBar();
        if (requestCode == GET_SURVEYS) {
            layoutMissions.setVisibility(View.GONE);
            layoutError.setVisibility(View.VISIBLE);
        }

        Log.e(TAG, "onFailure: " + jsonObject);
    }

    @Override
    public void onJsonException(String message, int requestCode) {
        Log.e(TAG, "onJsonException: " + message);
        hideProgressBar();
        if (requestCode == GET_SURVEYS) {
            layoutError.setVisibility(View.VISIBLE);
            layoutMissions.setVisibility(View.GONE);
        }

    }

    @Override
    public void onInvalidAccessToken(String message, int requestCode) {
        Log.e(TAG, "onInvalidAccessToken: " + message);
        hideProgressBar();
        if (requestCode == GET_SURVEYS) {
            layoutError.setVisibility(View.VISIBLE);
            layoutMissions.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the App Indexing client that onStart connects and onStop disconnects.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Together with the same call in onResume, this requests location tracking twice when the
        // activity first starts.
        if (!sharedPreferences.getNotifStatus("statusNotif").equals("0"))
            checkLocationTracking();
    }

    /**
     * Builds a new view Action on each call; onStart and onStop each call it to start and end the
     * same indexed page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("HomeScreenSurvey Page") // TODO: Define a title for the content shown.
                // TODO: Make sure this URL is correct.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * Static so the static stop methods can reach them without an activity instance; alarmManager
     * and alarmIntent are set in the location-tracking branch of onSuccess.
     */
    static AlarmManager alarmManager, customAlarmManager;
    static PendingIntent alarmIntent, customAlarmIntent;

    /**
     * Does nothing until a tracking alarm has been scheduled; otherwise it sets alarmStopCode to
     * 10 and cancels the stored PendingIntent.
     */
    public static void stopAlarmService() {
        if (alarmManager != null) {
            alarmStopCode = 10;
            alarmManager.cancel(alarmIntent);
        }
    }
    static int alarmStopCode;
    /**
     * The null check makes this a no-op while customAlarmManager is unset.
     */
    public static void stopCustomAlarmService() {
        if (customAlarmManager != null) {
            customAlarmManager.cancel(customAlarmIntent);
        }
    }

    /**
     * Reuses the exit layout with the usage-access message; Yes opens the usage access settings
     * and No only dismisses.
     */
    private void showUsagePermissionAlertDialog() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.alert_finish, null);
        final Dialog popUp = AppController.getInstance().getUtility().getPopup(this, customView, true);
        Button buttonYes = (Button) popUp.findViewById(R.id.buttonYes);
        Button buttonNo = (Button) popUp.findViewById(R.id.buttonNo);
        TextView message = (TextView) popUp.findViewById(R.id.textViewMessage);
        message.setText(R.string.app_usage_message);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                popUp.dismiss();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setAppsUsagePermission();
                popUp.dismiss();
            }
        });
        popUp.show();
    }

    /**
     * setAppsUsagePermission is for opening settings activity
     */
    private void setAppsUsagePermission() {
        // Rechecks access before opening settings, so nothing opens if access was granted in the
        // meantime.
        try {
            Log.e("WelcomeFragment", "initViews: getperm: isAccessGranted() = " + isAccessGranted());
            if (!isAccessGranted()) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isAccessGranted function is used to check USAGE_STATS and return true and false
     *
     * @return true if usage stats access is allowed
     */
    private boolean isAccessGranted() {
        // mode starts at 0, which equals AppOpsManager.MODE_ALLOWED. Below API 20 the check is
        // skipped, so on KitKat and earlier this returns true. NameNotFoundException returns
        // false, and any other exception returns true.
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = null;
            // The service is fetched from KitKat on, but it is only queried above KitKat, so on
            // KitKat the fetched manager is never used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            }
            int mode = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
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
}
