/*
 * Handles incoming GCM push messages by branching on the notification_type key of the data bundle.
 * Location status updates, user activation, user deletion and ethnography messages each act and
 * then return; any other message falls through to sendNotification. On that path, questionId,
 * missionId and type are first copied into instance fields. sendNotification then reads those
 * fields to store a Notifications row through the greenDAO session and to choose which activity
 * the notification opens. After each stored row, a static listener set through
 * setNotificationListener is called.
 */
package com.ixbevex.gipsi.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.activities.SplashScreen;
import com.ixbevex.gipsi.activities.ethnography.EthnographyNotification;
import com.ixbevex.gipsi.activities.loginmodule.ActivityLogin;
import com.ixbevex.gipsi.enums.QuestionType;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Notifications;
import com.ixbevex.gipsi.greendao.NotificationsDao;
import com.ixbevex.gipsi.interfaces.NotificationListener;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomGcmListenerService extends GcmListenerService {

    private static final String TAG = "GcmListenerService";
    /**
     * id, missionId and type are assigned only on the fall-through path of onMessageReceived and
     * read by sendNotification; being fields, they keep their values between messages handled by
     * the same service instance.
     */
    private String id;
    private String missionId;
    /**
     * Static, so a listener registered through any instance is seen by every instance; it stays
     * null until setNotificationListener is called.
     */
    private static NotificationListener notifListener;
    private List<Notifications> notificationsList;
    private String type;
    /**
     * These initialisers run when the service object is constructed, before onCreate.
     */
    private SavedSharedPreferences preferences = AppController.getInstance().getSharedPreferences();
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    /**
     * A new DAO session is opened per service instance, and sendNotification writes its rows
     * through it.
     */
    NotificationsDao notificationsDao = daoMaster.newSession().getNotificationsDao();
    private int GET_QUE = 1425;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.e(TAG, "onMessageReceived: from = "+from+" data = "+data);
        String message = data.getString("message");
        Log.e(TAG, "Message: " + message);
        Log.e(TAG, "onMessageReceived: missionId = "+missionId);
        // Any exception in the branching, such as one from equals when a listed key maps to null,
        // is caught and printed; the method then still reaches sendNotification with the fields as
        // they were.
        try {
            // The value "0" saves the status and stops the alarm through HomeScreenActivity. "1"
            // saves it and relaunches SplashScreen, and any other non-empty value is saved as "-1"
            // and also relaunches it. An empty or missing status skips this block and ends up on
            // the fall-through path below.
            if (data.containsKey("notification_type") && data.getString("notification_type").equals("location_notification_status")) {
                if (data.containsKey("location_notification_status") && !data.getString("location_notification_status").equals("")) {
                    Log.d("Status", data.getString("location_notification_status"));
                    if (data.getString("location_notification_status").equals("0")) {
                        preferences.setNotifStatus("statusNotif", data.getString("location_notification_status"));
                        HomeScreenActivity.stopAlarmService();
                    } else if (data.getString("location_notification_status").equals("1")) {
                        preferences.setNotifStatus("statusNotif", data.getString("location_notification_status"));
                        Intent intent = new Intent(this, SplashScreen.class);
                        // NEW_TASK is needed to start an activity from a service context, and
                        // CLEAR_TASK drops the existing task so the splash screen starts fresh.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        preferences.setNotifStatus("statusNotif", "-1");
                        Intent intent = new Intent(this, SplashScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    return;
                }

            }

            // User activation stores the mobile number when one is present, then posts a
            // notification that opens ActivityLogin; nothing is written to the notifications
            // table.
            if (data.containsKey("notification_type") && data.getString("notification_type").equals("activate_user")) {
                if (data.containsKey("mobile_number") && !data.getString("mobile_number").equals("")) {
                    preferences.setNotifString("notifMobile", data.getString("mobile_number"));
                }
                Intent intent = new Intent(this, ActivityLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // FLAG_ONE_SHOT lets the pending intent fire once, and FLAG_CANCEL_CURRENT
                // replaces any earlier pending intent with request code 0, so the newest target is
                // used.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.gypsi_icon)
                                .setContentTitle("Gipsi")
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification ID 0 is also used by sendNotification, so this notification and the
                // regular ones replace each other in the tray.
                notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
                return;
            }
            if (data.containsKey("notification_type") && data.getString("notification_type").equals("delete_user")) {
                // Only the deletion flag is recorded; no notification is shown and nothing is
                // stored.
                preferences.setDeleteUser(true);
                return;
            }

            // Ethnography messages save the mission id when it is non-empty and show their own
            // notification through EthnographyNotification instead of going through
            // sendNotification.
            if (data.containsKey("notification_type") && data.getString("notification_type").equals("ethnography")) {
                if (data.containsKey("missionId") && !data.getString("missionId").equals("")) {
                    preferences.setEthnographyMissionID(data.getString("missionId"));
                }
                EthnographyNotification notification = new EthnographyNotification(getApplicationContext());
                notification.build("Gipsi", message);
                return;
            } else {
                id = data.getString("questionId");
                String newMissionId  = data.getString("missionId");
                Log.e(TAG, "onMessageReceived: newMissionId = "+newMissionId);
                missionId = newMissionId;
                type = data.getString("type");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "onMessageReceived: iddd" + id);
        // Also reached after a caught exception, in which case the fields may hold values from an
        // earlier message.
        sendNotification(message);
    }

    // Stores the received message and shows a notification unless notifications are muted
    private void sendNotification(String message) {
        // The counter is incremented before the row is stored, and regardless of the mute setting.
        int notificationCount = preferences.getNotificationCount();
        preferences.setNotificationCount(notificationCount + 1);
        Notifications notification = new Notifications();
        notification.setNotificationText(message);
        notification.setStatus("unread");
        notification.setType(type);
        if (id != null) {
            notification.setQuestionId(id);
        }
        // When both ids are present, the missionId write comes second, so the stored questionId
        // holds the mission id.
        if (missionId != null) {
            notification.setQuestionId(missionId);
        }
        Date d = new Date();
        // Example: a time of 14:07 prints as 02:07 PM, because hh is the 12-hour hour and a adds
        // the AM/PM marker in the default locale.
        String text = (new SimpleDateFormat("dd/MM/yyyy hh:mm a")).format(d);
        notification.setTime(text);
        // The row is written before the listener is called, so a listener that reloads from the
        // DAO sees the new row.
        notificationsDao.insertOrReplace(notification);
        Log.e(TAG, "sendNotification: notifListener = "+notifListener);
        if (notifListener != null)
            notifListener.onNotificationReceived();

        // Muting only suppresses the system notification; the row, the counter and the listener
        // call above still happen.
        if (!preferences.isNotificationMuted()) {

            Intent intent = new Intent(this, HomeScreenActivity.class);
            // With type default_type and a non-blank missionId, the survey opens with surveyId;
            // with default_type and a blank missionId, HomeScreenActivity stays the target. For
            // any other type, a non-empty id opens the survey with questionId; for example, type
            // null and id "42" opens BaseActivitySurvey with questionId "42".
            if (type != null && type.equals(QuestionType.default_type.name())) {
                if (missionId != null && !missionId.trim().isEmpty()) {
                    intent = new Intent(this, BaseActivitySurvey.class);
                    intent.putExtra(Constants.surveyId, missionId);
                }
                
            } else if (id != null && !id.matches("")) {
                intent = new Intent(this, BaseActivitySurvey.class);
                intent.putExtra(Constants.questionId, id);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.gypsi_icon)
                            .setContentTitle("Gipsi")
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Sets the static listener shared by all instances; passing null stops the callbacks.
     */
    public void setNotificationListener(NotificationListener listener) {
        notifListener = listener;
    }
}
