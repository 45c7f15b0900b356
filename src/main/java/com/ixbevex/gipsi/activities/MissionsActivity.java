/*
 * Shows the pending missions fetched from the server in a RecyclerView, with an error panel for no
 * connection, failed requests or an empty result. When a connection is present, onResume shows a
 * progress dialog and sends a GET request tagged PENDING_MISSION. The VolleyServerCallback methods
 * hide that dialog, then either refill the list the adapter was built on in initViews or reveal
 * the error panel. The status read in getNavDrawer is passed to the adapter in initViews, so it
 * reaches the adapter only if BaseActivity calls getNavDrawer first. The mission count reported by
 * the server is also saved in shared preferences.
 */
package com.ixbevex.gipsi.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.adapters.QuestionListAdapter;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Survey;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionsActivity extends BaseActivity implements VolleyServerCallback {

    public static String DONE = "done";
    public static String PENDING = "pending";
    /**
     * Assigned only from the "status" extra in getNavDrawer and handed to QuestionListAdapter in
     * initViews; it stays null if the extra is absent.
     */
    private String status;
    private QuestionListAdapter adapter;
    private VolleyServerCall volley;
    private LinearLayout errorLayout;
    private ProgressDialog dialog;
    private TextView textViewNoMission;
    /**
     * Backs the adapter: onSuccess clears and refills this same instance, so reassigning it after
     * initViews would leave the adapter showing the old list.
     */
    private ArrayList<Survey> list;
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    // debug tag
    private String TAG = this.getClass().getSimpleName();
    private Utility utility = AppController.getInstance().getUtility();
    private int COMPLETED = 0x90;
    /**
     * Request code passed to getCall and checked in onSuccess; a response with any other code is
     * ignored there.
     */
    private int PENDING_MISSION = 0x93;

    @Override
    public int getContent() {
        return R.layout.activity_pending_done_missions;
    }

    @Override
    public boolean hasDrawer() {
        return true;
    }

    @Override
    public void onNotificationReceived() {
        super.onNotificationReceived();
    }

    @Override
    public void initViews() {
        volley = new VolleyServerCall(this);
        hideCheckInIcon();
        errorLayout = (LinearLayout) findViewById(R.id.errorLayout);
        textViewNoMission = (TextView) findViewById(R.id.textViewNoMission);
        Log.e(TAG, "initViews: " + status);
        // Created before the adapter so that the adapter holds the same list that onSuccess later
        // fills.
        list = new ArrayList<>();
        View backButton = toolbar.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Log.e(TAG, "list: " + list);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // status is set only in getNavDrawer; if that has not run yet, the adapter receives null.
        adapter = new QuestionListAdapter(this, list, status);
        recyclerView.setAdapter(adapter);
        setToolbarTitle(R.string.survey_list);
    }

    @Override
    public void setToolbarTitle(int value) {
        TextView textView = (TextView) findViewById(R.id.toolbarTextView);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getString(value));
        textView.setTextColor(getResources().getColor(R.color.black_bg));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, so returning to this screen refreshes it; without a
        // connection no request is sent and the error panel shows the no-internet text instead.
        if (utility.isConnectingToInternet()) {
            // Whichever callback answers the request hides this dialog.
            dialog = utility.showProgressDialog(MissionsActivity.this, "Please wait..");
            volley.getCall(URLs.URL_GET_SERVEYS, PENDING_MISSION);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            textViewNoMission.setText(getString(R.string.no_internet_connection));
            utility.showInternetToast();
        }
        // Registers this activity for incoming push messages, then calls onNotificationReceived
        // once straight away so the inherited handling also runs on resume.
        CustomGcmListenerService customGcmListenerService = new CustomGcmListenerService();
        customGcmListenerService.setNotificationListener(this);
        onNotificationReceived();
    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        Intent intent = getIntent();
        // status is read here rather than in initViews; see the note where the adapter is built.
        if (intent.hasExtra("status")) {
            status = intent.getStringExtra("status");
        }
        return new DrawerItemsAdapter(this, 1474);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageViewProfile:
                Intent intent = new Intent(this, ActivityProfile.class);
                startActivity(intent);
                break;

            default:
                Log.w("MissionsActivity", "onClick: switch default case is running");
                break;
        }
    }

    @Override
    public void onSuccess(JSONObject result, int requestCode) {
        Log.e(TAG, "onSuccess: " + result);
        utility.hideProgressDialog(dialog);
        // Only the PENDING_MISSION response is handled, and when "error" is true nothing else
        // changes, so the previous list stays on screen.
        if (requestCode == PENDING_MISSION) {
            try {
                if (!result.getBoolean("error")) {
                    JSONArray array = result.getJSONObject("data").getJSONArray("pendingMissions");
                    // The saved count is the array length reported by the server, taken before any
                    // row is parsed, so a row that later fails still counts.
                    AppController.getInstance().getSharedPreferences().setPendingMissionsCount(array.length());
                    // The list is cleared before refilling, so repeated resumes do not append
                    // duplicate rows.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    if (array.length() > 0) {
                        errorLayout.setVisibility(View.GONE);
                        for (int index = 0; index < array.length(); index++) {
                            Survey mission = new Survey();
                            JSONObject object = array.getJSONObject(index);
                            // id and points arrive as JSON strings and are parsed to int, so "7"
                            // becomes 7.
                            mission.setSurveyId(Integer.parseInt(object.getString("id")));
                            mission.setName(object.getString("name"));
                            // is_default is optional: a missing key is caught and the mission is
                            // still built.
                            try {
                                mission.setIsDefault(object.getString("is_default"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mission.setPoints(Integer.parseInt(object.getString("points")));
                            // Date and image are read in nested tries, so a bad or missing
                            // created_at still lets the image URL be read, and a missing image
                            // still keeps the mission.
                            try {
                                try {
                                    String date = object.getString("created_at");
                                    // Reformats the server timestamp from yyyy-MM-dd HH:mm:ss to
                                    // day, short month name and year; the time of day is dropped,
                                    // and the month text follows the default locale.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date parsedDate = format.parse(date);
                                    SimpleDateFormat desiredFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                    date = desiredFormat.format(parsedDate);
                                    mission.setSurveyDate(date);
                                } catch (JSONException | ParseException e) {
                                    e.printStackTrace();
                                }
                                mission.setImageUrl(object.getString("image"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            list.add(mission);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty array is a valid reply and shows the no-pending-missions text.
                        errorLayout.setVisibility(View.VISIBLE);
                        textViewNoMission.setText(getString(R.string.no_pending_missions));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(JSONObject result, int requestCode) {
        // Shows the first entry of the "message" array; if that entry is missing the toast is
        // skipped, but the error panel still appears.
        utility.hideProgressDialog(dialog);
        try {
            JSONArray message = result.getJSONArray("message");
            utility.showToast(message.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onJsonException(final String jsonError, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(jsonError.toString());
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInvalidAccessToken(String accessTokenError, int requestCode) {
        utility.hideProgressDialog(dialog);
        errorLayout.setVisibility(View.VISIBLE);
        utility.showToast(accessTokenError.toString());
    }

    /**
     * Plain holder of mission fields, all stored as strings; the list on this screen is built from
     * Survey objects instead.
     */
    public static class Mission {
        private String id, name, date;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        private String imageUrl;

        public String getPoints() {
            return points;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        private String points;

        public String getId() {
            return id;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
