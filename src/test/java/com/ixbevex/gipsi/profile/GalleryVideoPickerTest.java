/*
 * Tests the media picker activity, which is started with a type extra. On start it launches
 * ACTION_PICK, or a chooser when audio has no picker activity, and each test answers that request
 * with a result. A stub provider registered under the MediaStore authority maps item ids to file
 * paths, so the picker can turn the picked URI into a file. The tests check that the picker
 * finishes, its result code, and the path it hands back. A zero-byte file returns EMPTY_FILE as
 * the result code in place of RESULT_OK.
 */
package com.ixbevex.gipsi.profile;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.activities.GalleryVideoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryVideoPickerTest {

    /** The media store: each item's id and file path (_data), by id. */
    public static class MediaStoreFiles extends ContentProvider {
        /**
         * Filled by each test after registration; keys are ids as strings and values are absolute
         * file paths.
         */
        final Map<String, String> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /** An item's own URI gives its row; a collection with "_id = ?" gives the matching row. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection args take precedence over the URI: a collection query with "_id = ?"
            // carries the id in args[0], while an item URI such as .../media/7 carries it as its
            // last segment. An unknown id gives an empty cursor, not null.
            String id = args != null ? args[0] : uri.getLastPathSegment();
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            if (files.containsKey(id)) {
                rows.addRow(new Object[]{id, files.get(id)});
            }
            return rows;
        }

        /**
         * The stub accepts no writes: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Starts the picker as the question screens do, picks the item and returns the picker. */
    private static GalleryVideoPicker pick(String type, Uri item) {
        // The type extra selects the kind of media to pick, as the question screens pass it.
        Intent start = new Intent(AppHost.app(), GalleryVideoPicker.class).putExtra("type", type);
        GalleryVideoPicker picker = Robolectric.buildActivity(GalleryVideoPicker.class, start).setup().get();
        // The pick request must be the first activity started for a result, or the ACTION_PICK
        // check fails.
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers RESULT_OK with the item URI as data, which is what drives the picker to resolve
        // the file and finish.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(item));
        return picker;
    }

    /**
     * Writes size zero bytes into the app's files directory; a size of 0 gives the empty-file
     * case.
     */
    private static File file(String name, int size) throws Exception {
        File file = new File(AppHost.app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void pickedVideosPathIsHandedBack() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the picker's media queries to this stub.
        MediaStoreFiles media = Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
        File video = file("clip.mp4", 2048);
        media.files.put("7", video.getAbsolutePath());

        // External video collection plus "/7", so the query finds id 7 from either the last path
        // segment or the args.
        GalleryVideoPicker picker = pick("video", Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7"));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(video.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void withNoAudioPickerTheSystemChooserIsOffered() throws Exception {
        // With checkActivities on, a start fails unless some activity resolves the intent; only
        // the chooser is registered, so there is no audio picker.
        shadowOf(AppHost.app()).checkActivities(true);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(chooser, choose);

        Intent start = new Intent(AppHost.app(), GalleryVideoPicker.class).putExtra("type", "audio");
        GalleryVideoPicker picker = Robolectric.buildActivity(GalleryVideoPicker.class, start).setup().get();

        Intent offered = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, offered.getAction());
        // Cancelling the chooser yields no item, and the picker must still finish.
        shadowOf(picker).receiveResult(offered, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickedEmptyAudioFileComesBackAsEmpty() throws Exception {
        MediaStoreFiles media = Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
        // Zero bytes, so the picked audio is an empty file.
        File audio = file("silence.mp3", 0);
        media.files.put("3", audio.getAbsolutePath());

        GalleryVideoPicker picker = pick("audio", Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "3"));

        // The empty file's path still comes back, with EMPTY_FILE as the result code instead of
        // RESULT_OK.
        assertEquals(GalleryVideoPicker.EMPTY_FILE, shadowOf(picker).getResultCode());
        assertEquals(audio.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
    }
}
