/*
 * Receives geofence transition intents from Location Services on a worker thread and posts one
 * notification per triggering geofence for enter or dwell transitions. Each geofence id is
 * resolved to a display name by scanning the JSON-encoded NamedGeofence entries in the preferences
 * file named in GEO_Fence_Constants. The stored name and date_to_save fill the notification text.
 * Exit transitions are recognised but produce no notification, and errors are only logged.
 */
package com.ixbevex.gipsi.geo_fence;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.SplashScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Service designed to receive Geofence events from Location Services
 *
 */
public class GEOFenceIntentService extends IntentService {
    // region Fields
    private final String TAG = GEOFenceIntentService.class.getName();
    private SharedPreferences prefs;
    private Gson gson;
    // endregion

    // region Constructors
    public GEOFenceIntentService() {
        super("GEOFenceIntentService");
    }
    // endregion

    @Override
    protected void onHandleIntent(Intent intent) {
        // The preferences and Gson objects are set here on each intent, and onEnteredGeofences
        // relies on this setup having run first.
        prefs = getApplicationContext().getSharedPreferences(GEO_Fence_Constants.SharedPrefs.Geofences, Context.MODE_PRIVATE);
        gson = new Gson();

        GeofencingEvent geoFenceEvent = GeofencingEvent.fromIntent(intent);

        if (geoFenceEvent != null) {
            if (geoFenceEvent.hasError()) {
                onError(geoFenceEvent.getErrorCode());
            } else {
                int transitionType = geoFenceEvent.getGeofenceTransition();
               if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER ||
                        transitionType == Geofence.GEOFENCE_TRANSITION_DWELL ||
                        transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                   
                    List<String> triggeringIDs = new ArrayList<>();
                    // Request ids are collected for all three accepted transition types, but only
                    // enter and dwell pass them on.
                    for (Geofence geofence : geoFenceEvent.getTriggeringGeofences()) {
                        triggeringIDs.add(geofence.getRequestId());
                    }
                    if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER ||
                            transitionType == Geofence.GEOFENCE_TRANSITION_DWELL)
                        onEnteredGeofences(triggeringIDs);
                }
            }
        }
        
    }

    // region Private methods

    private void onEnteredGeofences(List<String> geofenceIds) {
        String geofenceTransitionDetails="";


        // For each id, the whole preferences file is parsed until a matching entry is found, so
        // the work grows with ids times stored geofences. If no entry matches, name stays empty
        // and the text is formatted with an empty name.
        for (String fenceId : geofenceIds) {
            String name = "";

            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // Each value in this file is read as a NamedGeofence JSON string; the key is used
                // only to read the value back.
                String geofenceJSON = prefs.getString(entry.getKey(), null);
                NamedGeofence namedGeofence = gson.fromJson(geofenceJSON, NamedGeofence.class);
                if (namedGeofence.id.equals(fenceId)) {
                    name = namedGeofence.name;
                    // Example: name "Office" with date_to_save "Monday" gives "Office on Monday",
                    // which fills the placeholder of Notification_Text.
                    name=name+" on "+namedGeofence.date_to_save;
                    Log.e("Location value",name);
                    break;
                }
            }

            geofenceTransitionDetails = String.format(getResources().getString(R.string.Notification_Text), name);
            NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            Intent mainIntent = new Intent(this, SplashScreen.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for all geofence
            // notifications. CLEAR_TOP with SINGLE_TOP brings an existing SplashScreen forward
            // instead of stacking another.
            PendingIntent piMain = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(this).setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.gypsi_icon)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(geofenceTransitionDetails)
                    .setContentIntent(piMain)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(geofenceTransitionDetails))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true).build();
            // Sound and vibration are added to the defaults of the already built Notification
            // object.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Every geofence notification uses ID 12, so when several fences trigger together each
            // one replaces the previous and only the last stays visible.
            mNotificationManager.notify(12, notification);

        }
    }

    private void onError(int errorCode) {
        Log.e(TAG, "Geofencing Error: " + errorCode);
    }
    // endregion
}
