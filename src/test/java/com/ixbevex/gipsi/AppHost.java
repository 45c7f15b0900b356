package com.ixbevex.gipsi;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevex.gipsi.activities.loginmodule.interfaces.Login;
import com.ixbevex.gipsi.activities.loginmodule.loginImpl.LoginInteractorImpl;
import com.ixbevex.gipsi.stubserver.StubServer;
import com.ixbevex.gipsi.stubserver.StubState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start: the server's stand-in on a loopback port that the app is
 * pointed at, the launcher activity, the activities and intent services the app starts, and the
 * main looper run until what the app waits for has come.
 */
public final class AppHost {

    public static final StubServer SERVER;

    static {
        try {
            SERVER = StubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("gipsi.base_url", SERVER.baseUrl());
        System.setProperty("gipsi.google_base_url", SERVER.googleBaseUrl());
        // The stand-in also answers Instagram's OAuth pages (URLs.AUTH_URL, URLs.ACCESS_TOKEN_URL).
        System.setProperty("gipsi.instagram_auth_url", SERVER.googleBaseUrl() + "/oauth/authorize/?");
        System.setProperty("gipsi.instagram_token_url", SERVER.googleBaseUrl() + "/oauth/access_token");
    }

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Logs the mobile number in through the app's own login interactor, as the OTP page does. A
     * registered user first gets a filled, updated profile and all three accounts connected on the
     * server, so the app stores them as such.
     */
    public static void signIn(String mobile, boolean registered) throws Exception {
        login(mobile);
        if (registered) {
            StubState.User user = SERVER.state().user(mobile);
            user.profileUpdated = user.facebook = user.twitter = user.instagram = true;
            user.profile.put("name", "Asha Rao").put("email", mobile + "@mail.example").put("location", "Pune, India")
                    .put("gender", "female").put("dob", "1990-04-12 00:00:00");
            login(mobile);
        }
    }

    private static void login(String mobile) throws Exception {
        final String[] result = new String[2];
        final LoginInteractorImpl interactor = new LoginInteractorImpl(new Login.LoginInteractor.OnLoginFinishedListener() {
            @Override
            public void onLoginSuccess(String message) {
                result[1] = "ok";
            }

            @Override
            public void onLoginFailed(String message) {
                result[1] = message;
            }

            @Override
            public void onBlocked() {
                result[1] = "blocked";
            }
        });
        interactor.callForOtp(mobile, new Login.OTPGenrator() {
            @Override
            public void onOTPGenerated(String message) {
                // the user reads the OTP from the SMS the server sent
                interactor.callForLogin(mobile, SERVER.lastOtp(mobile), "");
            }

            @Override
            public void onOTPFailed(String message) {
                result[1] = message;
            }

            @Override
            public void otpReceived(String otp) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[1] != null;
            }
        });
        if (!"ok".equals(result[1])) {
            throw new AssertionError("login failed: " + result[1]);
        }
    }

    /** Starts the manifest's launcher activity and follows what it starts. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL).get(0);
        main.setComponent(new ComponentName(app(), info.activityInfo.name));
        return follow(start(main));
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Runs the intent services the app started and opens the activities it started, from the given
     * one on, until the last one started nothing more; returns the one in front.
     */
    public static Activity follow(Activity activity) throws Exception {
        while (true) {
            runServices();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app()).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                return activity;
            }
            activity = start(next);
        }
    }

    /** The user comes back to the activity: it is paused and resumed, and what it loads comes in. */
    public static void backTo(Activity activity) throws Exception {
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        settle();
    }

    public static void runServices() throws Exception {
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
            } else {
                Robolectric.buildService(type.asSubclass(android.app.Service.class), service).create()
                        .startCommand(0, 1);
            }
            settle();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until it stays idle for a while (network replies come in meanwhile), for
     * at most ten seconds.
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            step();
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** The view of the page the activity's pager holds at this index, once its questions have come. */
    public static View page(final FragmentActivity activity, final int index) throws Exception {
        final Fragment[] page = new Fragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
                page[0] = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && page[0] != null && page[0].getView() != null;
            }
        });
        return page[0].getView();
    }

    /** Moves the host's clock on by one 20 ms step, running what falls due (frames included). */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The texts of the visible TextViews (buttons and fields included) of the activity's window. */
    public static String visibleTexts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void savePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
