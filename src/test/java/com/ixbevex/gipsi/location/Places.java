package com.ixbevex.gipsi.location;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** Fixtures of the location tests: the device's position, the seeded places, views by text. */
final class Places {

    static final double[] PHOENIX_MALL = {19.0004, 72.8265};
    static final double[] FIT_GYM = {19.01, 72.82};
    static final double[] NOWHERE = {0.5, 0.5};

    private Places() {
    }

    /** Location permission granted and both providers on with their last fix at the given place. */
    static void deviceAt(double[] place) {
        deviceAt(place, true);
    }

    /** As deviceAt, with the network provider off unless withNetwork (GPS alone has the fix then). */
    static void deviceAt(double[] place, boolean withNetwork) {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setProviderEnabled(provider, withNetwork || provider.equals(LocationManager.GPS_PROVIDER));
            Location location = new Location(provider);
            location.setLatitude(place[0]);
            location.setLongitude(place[1]);
            location.setTime(System.currentTimeMillis());
            locations.setLastKnownLocation(provider, location);
        }
    }

    /** "HH:00" of the hour that is the given number of hours from now. */
    static String hourFromNow(int hours) {
        return String.format("%02d:00", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 24 + hours) % 24);
    }

    /** A locationInsights data array: tracking on or off, do-not-disturb from..to. */
    static JSONArray insights(int enable, String dndFrom, String dndTo) throws Exception {
        return new JSONArray().put(new JSONObject().put("locationEnable", enable).put("isDnd", 1).put("scanInterval", 60)
                .put("scanfor", 5).put("pauseTime", 30).put("isDndFrom", dndFrom).put("isDndTO", dndTo));
    }

    static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    static Intent contentIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The first visible view showing exactly this text, or null. */
    static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    static TextView text(View view, String text) {
        return text(view, text, true);
    }

    /** The first view showing exactly this text, the hidden ones too unless visibleOnly. */
    static TextView text(View view, String text, boolean visibleOnly) {
        if (visibleOnly && view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text, visibleOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
