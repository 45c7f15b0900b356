package com.ixbevex.gipsi.survey;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A survey opened as the app opens it (a tap on a mission card at home, or the intent a question
 * push opens), with the taps a user makes on its pages and what the stand-in received.
 */
final class SurveyFixture {

    final String mobile;
    BaseActivitySurvey survey;

    private SurveyFixture(String mobile) {
        this.mobile = mobile;
        // The host's media player plays any sound (the mission's completion sound) for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Signs a registered user in, starts the app and taps the mission's card on the home screen. */
    static SurveyFixture fromHome(String mobile, String missionName) throws Exception {
        SurveyFixture f = new SurveyFixture(mobile);
        AppHost.signIn(mobile, true);
        Activity home = AppHost.launch();
        assertTrue(home instanceof HomeScreenActivity);
        View card = card(home, missionName);
        assertNotNull(missionName + " is not listed", card);
        card.findViewById(R.id.linearLayout).performClick();
        f.survey = f.loaded(AppHost.follow(home));
        return f;
    }

    /** The survey a push opens: only the extra (Constants.questionId or surveyId) and its id. */
    static SurveyFixture fromPush(String mobile, String extra, String id) throws Exception {
        SurveyFixture f = new SurveyFixture(mobile);
        AppHost.signIn(mobile, true);
        Intent intent = new Intent(AppHost.app(), BaseActivitySurvey.class).putExtra(extra, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        f.survey = f.loaded(AppHost.start(intent));
        return f;
    }

    /** A single question, opened as its question push opens it. */
    static SurveyFixture question(String mobile, String questionId) throws Exception {
        return fromPush(mobile, Constants.questionId, questionId);
    }

    /** The mission card with this name in home's today's or pending list, or null. */
    static View card(Activity home, String name) {
        for (int list : new int[]{R.id.recyclerViewTodaysSurvey, R.id.recyclerViewPendingSurvey}) {
            RecyclerView recycler = (RecyclerView) home.findViewById(list);
            for (int i = 0; i < recycler.getChildCount(); i++) {
                if (find(recycler.getChildAt(i), name) != null) {
                    return recycler.getChildAt(i);
                }
            }
        }
        return null;
    }

    private BaseActivitySurvey loaded(Activity activity) throws Exception {
        assertTrue(activity instanceof BaseActivitySurvey);
        final BaseActivitySurvey s = (BaseActivitySurvey) activity;
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager(s).getAdapter() != null;
            }
        });
        AppHost.settle();
        return s;
    }

    static ViewPager pager(BaseActivitySurvey s) {
        return (ViewPager) s.findViewById(R.id.viewPager);
    }

    int pageIndex() {
        return pager(survey).getCurrentItem();
    }

    /** The view of the page on screen (the pager's fragment at that place). */
    View page() {
        return survey.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pageIndex()).getView();
    }

    /** The system re-creates the survey (the device is turned): its state is saved, it goes, a new one comes from that state. */
    void recreate() throws Exception {
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        Bundle state = new Bundle();
        instrumentation.callActivityOnPause(survey);
        instrumentation.callActivityOnSaveInstanceState(survey, state);
        instrumentation.callActivityOnStop(survey);
        instrumentation.callActivityOnDestroy(survey);
        survey = loaded(Robolectric.buildActivity(BaseActivitySurvey.class, survey.getIntent()).setup(state).get());
    }

    String question() {
        return ((TextView) page().findViewById(R.id.textViewMessage)).getText().toString();
    }

    void next() throws InterruptedException {
        page().findViewById(R.id.nextButton).performClick();
        AppHost.settle();
    }

    void prev() throws InterruptedException {
        page().findViewById(R.id.prevButton).performClick();
        AppHost.settle();
    }

    /** Taps the option showing this text on the page on screen. */
    void tap(String text) throws InterruptedException {
        tap(page(), text);
    }

    /** Taps what shows the text: the view itself, or the clickable view next to it in its item. */
    static void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\"", view);
        View target = view instanceof CompoundButton || view.hasOnClickListeners() ? view : null;
        for (View up = view; target == null && up.getParent() instanceof ViewGroup && up != root; ) {
            up = (View) up.getParent();
            target = clickable(up);
        }
        assertNotNull("nothing to tap at \"" + text + "\"", target);
        target.performClick();
        AppHost.settle();
    }

    /** The row (the parent of the heading) that shows this heading, e.g. a feedback parameter. */
    View row(String heading) {
        return (View) find(page(), heading).getParent();
    }

    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View root) {
        if (root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A touch on the bar where it shows this progress (of its max). */
    static void slide(SeekBar bar, int progress) throws InterruptedException {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + width * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        AppHost.settle();
    }

    /**
     * A long press on the row at from, moved a row at a time (half a row past each, which is where
     * rows swap) to the place of the row at to, and let go.
     */
    static void drag(RecyclerView list, int from, int to) throws InterruptedException {
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        float x = row.getWidth() / 2f, start = row.getTop() + row.getHeight() / 2f, y = start;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        for (int step = 0; step <= Math.abs(to - from); step++) { // the first move only takes the touch
            y = step == 0 ? start : start + Math.signum(to - from) * (step + 0.5f) * row.getHeight();
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            frames(500);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        frames(1000);
    }

    /** A long press on the card showing the text, dragged over the page and dropped on the target. */
    static void dragInto(View page, String text, View target) throws InterruptedException {
        View card = find(page, text);
        while (!card.isLongClickable()) {
            card = (View) card.getParent();
        }
        card.performLongClick();
        int[] pageAt = new int[2], targetAt = new int[2];
        page.getLocationInWindow(pageAt);
        target.getLocationInWindow(targetAt);
        float x = targetAt[0] - pageAt[0] + target.getWidth() / 2f, y = targetAt[1] - pageAt[1] + target.getHeight() / 2f;
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            page.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, null, null, null, null, null, true));
        }
        frames(500);
    }

    /** Runs the main looper on for the given time (its clock moves only so). */
    static void frames(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.settle();
    }

    // ---- media: the files on the device, the permissions, the pickers and the camera ----

    /** A small PNG picture. */
    static final byte[] PICTURE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGklEQVR42mP4f5D9PyWYYdSAUQNGDRguBgAA5Y7GH2uzuQUAAAAASUVORK5CYII=");

    /** The storage permissions (and the camera) granted, as a user does when asked. */
    static void grantMedia() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** A touch on the page's upload area. */
    void touchUpload() throws InterruptedException {
        View upload = page().findViewById(R.id.layoutUpload);
        long now = SystemClock.uptimeMillis();
        upload.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        upload.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.settle();
    }

    /**
     * The picker the survey started (FishBun's album or GalleryVideoPicker) is run; the user picks
     * the item in the system picker it opens, and the picker's answer goes back to the survey.
     */
    void pickWith(Uri item) throws Exception {
        Intent started = shadowOf(survey).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
        assertTrue(picker.isFinishing());
        shadowOf(survey).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.settle();
    }

    /**
     * A file in the device's media store (kind "images", "audio" or "video"), as the system's
     * pickers hand it out: content://media/external/KIND/media/ID.
     */
    static Uri mediaFile(String kind, String name, byte[] content) throws IOException {
        File file = new File(AppHost.app().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        MediaStoreStandIn.files.add(file);
        Uri item = Uri.parse("content://media/external/" + kind + "/media/" + MediaStoreStandIn.files.size());
        shadowOf(AppHost.app().getContentResolver()).registerInputStream(item, new ByteArrayInputStream(content));
        return item;
    }

    /**
     * The media store: an item's first column is its id; by id it gives the file's path (_data).
     * Its items' content is registered with the host's content resolver.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        private static File file(String id) {
            return files.get(Integer.parseInt(id) - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            String id = selectionArgs != null ? selectionArgs[0] : uri.getLastPathSegment();
            cursor.addRow(new Object[]{id, file(id).getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return uri.getPath().contains("/images/") ? "image/png" : null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The answer posts of this user the stand-in has received. */
    JSONArray posts() throws Exception {
        JSONArray mine = new JSONArray();
        JSONArray all = AppHost.SERVER.answers();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("mobile").equals(mobile)
                    && all.getJSONObject(i).getString("kind").equals("mission")) {
                mine.put(all.getJSONObject(i).getJSONObject("body"));
            }
        }
        return mine;
    }

    /** Taps Next on the last page and waits for the post and the completion popup; returns the post. */
    JSONObject submit() throws Exception {
        final int before = posts().length();
        next();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return posts().length() > before && popup() != null;
            }
        });
        return posts().getJSONObject(before);
    }

    /** The answer of this question in a post. */
    static JSONObject answer(JSONObject post, String questionId) throws Exception {
        JSONArray answers = post.getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).getString("survey_question_id").equals(questionId)) {
                return answers.getJSONObject(i);
            }
        }
        return null;
    }

    /** Submits the single question on screen and returns its posted answer value. */
    Object submitted(String questionId) throws Exception {
        return answer(submit(), questionId).get("answer");
    }

    /** The mission completion popup on screen, or null. */
    static Dialog popup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.countTv) != null ? dialog : null;
    }
}
