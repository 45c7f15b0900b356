package com.ixbevex.gipsi.ethnography;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.sangcomz.fishbun.define.Define;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * An ethnography mission as a user meets it: a signed-in user, the push delivered to the app's GCM
 * listener, its notification tapped, the question pages loaded from the server's stand-in.
 */
final class EthnographyMission {

    final String mobile;
    final Notification notification;
    final EthnographyQuestionActivity activity;
    final ViewPager pager;

    private EthnographyMission(String mobile, Notification notification, EthnographyQuestionActivity activity) {
        this.mobile = mobile;
        this.notification = notification;
        this.activity = activity;
        this.pager = (ViewPager) activity.findViewById(R.id.viewPager);
    }

    static EthnographyMission open(String mobile, String missionId) throws Exception {
        AppHost.signIn(mobile, true);
        // The user has granted what the media pages ask for (storage, camera, images).
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        AppHost.app().startService(new Intent(AppHost.app(), CustomGcmListenerService.class)
                .putExtra("from", "1234567890").putExtra("notification_type", "ethnography")
                .putExtra("missionId", missionId).putExtra("message", "A new mission for you"));
        AppHost.runServices();
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        final EthnographyQuestionActivity activity = (EthnographyQuestionActivity) AppHost.start(tap);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.adapter.getCount() > 0 && activity.adapter.getItem(0).getView() != null;
            }
        });
        return new EthnographyMission(mobile, notification, activity);
    }

    /** Swipes to the page and returns its view. */
    View page(int index) throws Exception {
        pager.setCurrentItem(index);
        AppHost.settle();
        return activity.adapter.getItem(index).getView();
    }

    static void click(View page, int id) throws Exception {
        page.findViewById(id).performClick();
        AppHost.settle();
    }

    /** Skips the last page, which posts the answers given so far; returns them as the server took them. */
    JSONArray finish() throws Exception {
        click(page(activity.adapter.getCount() - 1), R.id.skipText);
        return posted().getJSONArray("answers");
    }

    /** The one answer post of this user, waited for. */
    JSONObject posted() throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return posts().length() > 0;
            }
        });
        return posts().getJSONObject(0).getJSONObject("body");
    }

    JSONArray posts() throws Exception {
        JSONArray all = AppHost.SERVER.answers(), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("mobile").equals(mobile)) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    /** Answers the picker the page started (the album, or the audio/video picker) with these extras. */
    void pick(int resultCode, Intent data) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        AppHost.settle();
    }

    /** Waits until an upload has saved the page's answer and the pager moved on from it. */
    void waitPast(final int index) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() > index;
            }
        });
    }

    static File file(String name, byte[] content) throws Exception {
        File file = new File(AppHost.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** A small JPEG picture in the app's cache. */
    static File picture(String name) throws Exception {
        File file = new File(AppHost.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The album's answer with this one picture picked. */
    static Intent picked(File picture) {
        return new Intent().putStringArrayListExtra(Define.INTENT_PATH, new ArrayList<>(Arrays.asList(picture.getPath())));
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The view under root showing exactly this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
