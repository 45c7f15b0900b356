/*
 * Lists the push notifications stored in the local greenDAO database in reverse of query order,
 * lets the user mute them, and opens the matching survey or question when one is tapped. initViews
 * resets the unread count, loads every row, and shows either the list or a no-notifications text.
 * onResume registers this activity so that onNotificationReceived can reload the rows on the UI
 * thread. notificationsList is shared state: the inner adapter reads it on every bind, so a
 * refresh either refills it in place or, after an empty start, replaces it and builds a new
 * adapter. Tapping a row marks it read in the database before navigating.
 */
package com.ixbevex.gipsi.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.customviews.RippleView;
import com.ixbevex.gipsi.enums.QuestionType;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Notifications;
import com.ixbevex.gipsi.greendao.NotificationsDao;
import com.ixbevex.gipsi.interfaces.NotificationListener;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.zcw.togglebutton.ToggleButton;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationsActivity extends BaseActivity implements NotificationListener{

    public static final String READ = "read";
    public static final String UNREAD = "unread";

    /**
     * Rows in display order; the adapter indexes into this field directly, so it must match what
     * the adapter was last notified about.
     */
    private List<Notifications> notificationsList;
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    /**
     * Used for the tap-to-read updates; reads elsewhere open a fresh session each time.
     */
    private NotificationsDao notificationsDao = daoMaster.newSession().getNotificationsDao();
    private NotificationsAdapter adapter;
    private String TAG = getClass().getSimpleName();
    private SavedSharedPreferences preferences = AppController.getInstance().getSharedPreferences();
    private TextView no_notification;
    /**
     * True while the screen started with no rows and has no adapter yet; onNotificationReceived
     * uses it to choose between building the list and refreshing it.
     */
    private boolean isError = false;


    @Override
    public int getContent() {
        return  R.layout.activity_notifications_with_drawer;
    }

    @Override
    public boolean hasDrawer() {
        return false;
    }

    @Override
    public void initViews() {

        // Opening this screen counts as seeing every notification, so the stored count is reset
        // and the badge is hidden.
        AppController.getInstance().getSharedPreferences().setNotificationCount(0);
        notificationCountTextView.setVisibility(View.GONE);
        hideCheckInIcon();
        no_notification = (TextView) findViewById(R.id.no_notification);

        notificationsList = daoMaster.newSession().getNotificationsDao().queryBuilder().list();
        Log.e(TAG, "onCreate: NotificationList"+notificationsList.size() );
        if(notificationsList.size()==0)
        {
            showError();
            isError = true;
        }
        else {
            // Reversed so that the last rows returned by the query are shown first.
            Collections.reverse(notificationsList);
            no_notification.setVisibility(View.GONE);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            adapter = new NotificationsAdapter();
            recyclerView.setAdapter(adapter);
        }


        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleMute);
        // The toggle starts from the saved mute flag, and each flip writes the new state straight
        // back to preferences.
        if(preferences.isNotificationMuted()){
            toggleButton.setToggleOn(true);
        }else {
            toggleButton.setToggleOff(true);
        }
        toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                Log.e(TAG, "onToggle: "+on );
                preferences.setNotificationsMuted(on);
            }
        });
        ImageView backButton = (ImageView)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so that new pushes refresh the list while it is visible.
        CustomGcmListenerService customGcmListenerService = new CustomGcmListenerService();
        customGcmListenerService.setNotificationListener(this);
    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return  new DrawerItemsAdapter(this, 15);
    }

    private void showError() {
        no_notification.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotificationReceived() {
        // Posted to the UI thread because the list and views may only be changed there, and the
        // callback is not guaranteed to arrive on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Reloads every row rather than adding only the new one, so the shown list mirrors
                // the database.
                List<Notifications> notifications = daoMaster.newSession().getNotificationsDao().queryBuilder().list();

                Collections.reverse(notifications);
                if (!isError) {
                    // Refilled in place because the existing adapter keeps reading this same list.
                    notificationsList.clear();
                    notificationsList.addAll(notifications);
                    adapter.notifyDataSetChanged();
                } else {
                    // the DAO's empty list can't grow, so the reloaded rows (newest first) take its place
                    notificationsList = notifications;
                    no_notification.setVisibility(View.GONE);
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(NotificationsActivity.this);
                    recyclerView.setLayoutManager(mLayoutManager);
                    adapter = new NotificationsAdapter();
                    recyclerView.setAdapter(adapter);
                    // the list is shown now, later refreshes replace its contents
                    isError = false;
                }
            }
        });
    }

    public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.CustomViewHolder> {

        public NotificationsAdapter() {
        }

        @Override
        public NotificationsAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(NotificationsActivity.this).inflate(R.layout.inner_notifications, parent, false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final NotificationsAdapter.CustomViewHolder holder, int position) {
            final Notifications notifications = notificationsList.get(position);
            // matches takes a regex, but "unread" has no special characters, so this is an exact
            // whole-string comparison.
            if (notifications.getStatus().matches(UNREAD)) {
                //unread notification
                holder.notificationTv.setTypeface(null, Typeface.BOLD);
            } else {
                holder.notificationTv.setTypeface(null, Typeface.NORMAL);
                //read notification
            }

            // The listener is set on every bind and replaces the one left on a recycled row, so
            // each tap acts on the item now shown.
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Log.e(TAG, "onClick: notifications = " + String.valueOf(notifications));
                    // Only an unread row is changed, and insertOrReplace saves the new status so
                    // it persists after the screen is reopened.
                    if (notifications.getStatus().matches(UNREAD)) {
                        notifications.setStatus(READ);
                        holder.notificationTv.setTypeface(null, Typeface.NORMAL);
                        notificationsDao.insertOrReplace(notifications);
                    }
                    // Manual notifications and rows with no type are only marked read; they open
                    // nothing.
                    if (notifications.getType() == null || notifications.getType().equals("manual_notification")) {
                        return;
                    }
                    String ID = notifications.getQuestionId();
                    Log.e(TAG, "onClick: ID = "+ID+" type = "+notifications.getType());
                    try {
                        // The question ID is stored as a JSON array string, e.g. ["17"] gives
                        // "17". If parsing fails, the raw string is used; a push without an ID
                        // leaves it null.
                        ID = (new JSONArray(ID)).getString(0);
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Falls back to the home screen when no usable ID was found, for example an
                    // empty string.
                    Intent intent = new Intent(NotificationsActivity.this, HomeScreenActivity.class);
                    if (ID != null && !ID.matches("")) {
                        intent = new Intent(NotificationsActivity.this, BaseActivitySurvey.class);
                        // Default-type and mission pushes carry a survey id; every other type
                        // carries a question id.
                        if (notifications.getType().equals(QuestionType.default_type.name())||notifications.getType().equals("mission")) {                           //Mission
                            intent.putExtra(Constants.surveyId, ID);
                            Log.e(TAG, "onClick: Mission");
                        } else {            //default Question
                            intent.putExtra(Constants.questionId, ID);
                            Log.e(TAG, "onClick: Not Mission");
                        }
                    }
                    startActivity(intent);
                }
            });
            holder.timing.setText(notifications.getTime());
            holder.notificationTv.setText(notifications.getNotificationText());
        }

        @Override
        public int getItemCount() {
            // Reads the field on each call, so a list that replaced the old one is picked up by
            // the adapter created alongside it.
            return notificationsList.size();
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private TextView timing;
            private TextView notificationTv;
            private LinearLayout layout;
            private RippleView rippleView;


            public CustomViewHolder(View view) {
                super(view);
                timing = (TextView) view.findViewById(R.id.timing);
                notificationTv = (TextView) view.findViewById(R.id.notifications);
                layout = (LinearLayout) view.findViewById(R.id.layout);
                rippleView = (RippleView) view.findViewById(R.id.rippleView);
            }
        }
    }
}
