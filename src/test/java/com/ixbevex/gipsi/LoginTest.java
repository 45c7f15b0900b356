/*
 * Drives login end to end through the launcher and the stub server reached via AppHost. It covers
 * the mobile page, OTP entry and resend, where each account state is routed after login,
 * back-press confirmation, the About screen, and how server errors reach the login callbacks. The
 * helpers open the OTP page, type an OTP and count the records the stub server holds for one user.
 * Each test launches or signs in through AppHost, then waits on the main looper until the screen
 * or toast it expects appears. Permissions are granted before every test, so the login screen's
 * requests find them already held.
 */
package com.ixbevex.gipsi;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevex.gipsi.activities.AboutActivity;
import com.ixbevex.gipsi.activities.ActivityConnect;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.activities.ApprovalPendingScreen;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.activities.loginmodule.ActivityLogin;
import com.ixbevex.gipsi.activities.loginmodule.interfaces.Login;
import com.ixbevex.gipsi.activities.loginmodule.loginImpl.LoginInteractorImpl;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.receivers.AppSyncReceiver;
import com.ixbevex.gipsi.stubserver.StubState;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: start, OTP login, account states, leaving, About. Mobiles 9876508xxx. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs before each test and grants these permissions on the application shadow, so the app's
     * permission checks pass without a prompt.
     */
    @Before
    public void grantPermissions() {
        // What the user grants when the login screen asks.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The running app's preferences, read after each step to see what login stored or cleared.
     */
    private static SavedSharedPreferences prefs() {
        return AppController.getInstance().getSharedPreferences();
    }

    /**
     * Page 0 of the login pager is the mobile number and page 1 is OTP entry, as the tests below
     * check.
     */
    private static int page(Activity login) {
        return ((ViewPager) login.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** From the launcher: types the number, taps Next and waits for the OTP page. */
    private static ActivityLogin toOtpPage(String mobile) throws Exception {
        // The cast holds only when no one is signed in, because the launcher then opens the login
        // screen.
        ActivityLogin login = (ActivityLogin) AppHost.launch();
        ((EditText) login.findViewById(R.id.editTextMobile)).setText(mobile);
        login.findViewById(R.id.nextButton).performClick();
        // Next waits on a server reply before the pager turns, so this polls the looper until page
        // 1 shows.
        AppHost.waitFor(() -> page(login) == 1);
        return login;
    }

    /**
     * No button is tapped after this: the tests wait for the verification toast right away, so the
     * screen reacts to the typed text itself.
     */
    private static void typeOtp(Activity login, String otp) throws Exception {
        ((EditText) login.findViewById(R.id.edittextOTP)).setText(otp);
    }

    /**
     * Counts the stub server's records for one endpoint whose user_id matches. For example,
     * records for users "a", "b" and "a" with userId "a" give 2.
     */
    private static int records(String endpoint, String userId) throws Exception {
        JSONArray all = AppHost.SERVER.records(endpoint);
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            n += all.getJSONObject(i).getString("user_id").equals(userId) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void mobilePageRefusesAShortNumberAndRequestsAnOtp() throws Exception {
        // Gives the telephony shadow a SIM number for the login screen to read once phone-state
        // access is granted.
        shadowOf((TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("9876508000");
        ActivityLogin login = (ActivityLogin) AppHost.launch();
        EditText mobile = login.findViewById(R.id.editTextMobile);
        // Granted, the SIM's number fills the field.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // Replays the activity's own last permission request as granted, which runs the callback
        // that fills the field from the SIM.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("9876508000", mobile.getText().toString());

        // Only eight digits, so Next must set the invalid-number error on the field and leave the
        // pager on page 0.
        mobile.setText("98765081");
        login.findViewById(R.id.nextButton).performClick();
        // Runs the queued main-thread work so any reaction to the click has happened before the
        // checks.
        AppHost.settle();
        assertEquals(login.getString(R.string.invalid_mobile_no), String.valueOf(mobile.getError()));
        assertEquals(0, page(login));

        mobile.setText("9876508001");
        login.findViewById(R.id.nextButton).performClick();
        AppHost.waitFor(() -> page(login) == 1);
        // The OTP reaches only the number's SMS: the page neither shows nor keeps it.
        assertEquals("OTP have succefully send to your register mobile number", ShadowToast.getTextOfLatestToast());
        // The stored OTP stays empty, so the test can get the code only from the stub server's
        // lastOtp.
        assertEquals("", prefs().getOTP());
    }

    @Test
    public void otpLogsInOnceStoresTheUserAndMovesToConnect() throws Exception {
        ActivityLogin login = toOtpPage("9876508002");
        // The registration id has to exist before login, because the server records it as the
        // user's gcmId at verification, as checked below.
        String regId = prefs().getRegistrationId();
        assertFalse(regId.isEmpty());

        typeOtp(login, AppHost.SERVER.lastOtp("9876508002"));
        AppHost.waitFor(() -> "OTP verification done".equals(ShadowToast.getTextOfLatestToast()));
        StubState.User user = AppHost.SERVER.state().user("9876508002");
        assertEquals(regId, user.gcmId);
        // The token is stored with its scheme prefix, and the user id and mobile match the stub
        // server's user.
        assertTrue(prefs().getUserAccessToken().startsWith("bearer "));
        assertEquals(user.id(), prefs().getUserId());
        assertEquals("9876508002", prefs().getMobile());
        // Collects the receiver class behind each scheduled alarm's pending intent, to show that
        // login scheduled the sync receiver.
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager)
                AppHost.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(alarms.contains(AppSyncReceiver.class.getName()));

        // The move to the next screen is delayed. Frames and timers advance only with the main
        // clock (the choreographer is paused in HostApp), so three seconds are run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // follow gives the activity the login screen started, and the login screen closes itself
        // as it hands over.
        assertTrue(AppHost.follow(login) instanceof ActivityConnect);
        assertTrue(login.isFinishing());
        // One entry of the OTP posts login once: one device-information post, one next screen.
        assertEquals(1, records("device-information", user.id()));
        // Apart from the one activity follow opened, nothing else was started, so a second login
        // reply would show up here.
        assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void wrongOtpShowsTheServerMessageAndResendSendsANewOne() throws Exception {
        ActivityLogin login = toOtpPage("9876508003");
        String otp = AppHost.SERVER.lastOtp("9876508003");

        // Picks a code that is sure to differ from the real one: "1000", or "1001" when "1000"
        // happens to be the real code.
        typeOtp(login, otp.equals("1000") ? "1001" : "1000");
        AppHost.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the pager on the OTP page with Next still enabled, and stores no
        // token.
        assertEquals(1, page(login));
        assertTrue(login.findViewById(R.id.nextButton).isEnabled());
        assertEquals("", prefs().getUserAccessToken());

        // Resend asks the server for a new code. The later lastOtp call returns the newer one,
        // which must then verify.
        login.findViewById(R.id.resendButton).performClick();
        AppHost.waitFor(() -> " OTP sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.resendButton).isEnabled());
        typeOtp(login, AppHost.SERVER.lastOtp("9876508003"));
        AppHost.waitFor(() -> "OTP verification done".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void blockedAndPendingLoginsShowTheApprovalScreenWhoseExitCloses() throws Exception {
        // Each row holds the mobile, the active value the stub server gives the account, and the
        // name of the string the approval screen must show: "0" gives the blocked text, "2" the
        // pending text.
        String[][] cases = {{"9876508004", "0", "block_approval"}, {"9876508005", "2", "pending_approval"}};
        for (String[] c : cases) {
            // The account is signed in first and then has its state changed on the stub server, so
            // the next login meets that state.
            AppHost.signIn(c[0], false);
            AppHost.SERVER.setActive(c[0], c[1]);
            // The same number on a fresh install.
            AppHost.app().getSharedPreferences("T-AppPreferences", Context.MODE_PRIVATE).edit().clear().commit();
            ActivityLogin login = toOtpPage(c[0]);
            typeOtp(login, AppHost.SERVER.lastOtp(c[0]));
            // Waits until the login screen closes, which happens as it hands over to the approval
            // screen.
            AppHost.waitFor(login::isFinishing);

            Activity screen = AppHost.follow(login);
            assertTrue(screen instanceof ApprovalPendingScreen);
            // Resolves the expected string by its name from the case row, so one loop checks both
            // messages.
            int text = login.getResources().getIdentifier(c[2], "string", login.getPackageName());
            assertEquals(login.getString(text), ((TextView) screen.findViewById(R.id.appVersion)).getText().toString());
            // A blocked or pending account keeps no access token.
            assertEquals("", prefs().getUserAccessToken());
            // Exit finishes the approval screen at once.
            screen.findViewById(R.id.exitBtn).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void deletedUserIsToldAndForgottenAtTheNextStart() throws Exception {
        AppHost.signIn("9876508006", false);
        Utility.accountFlag = -1; // a new process
        // A delete_user push sent as the GCM listener service receives it. runServices runs the
        // service so its effect is stored before the next launch.
        Intent push = new Intent(AppHost.app(), CustomGcmListenerService.class)
                .putExtra("from", "gipsi").putExtra("message", "Account deleted")
                .putExtra("notification_type", "delete_user");
        AppHost.app().startService(push);
        AppHost.runServices();

        // On launch the deletion is shown once: the approval screen shows the deleted-user text,
        // the token is cleared and the delete flag reset.
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof ApprovalPendingScreen);
        assertEquals(screen.getString(R.string.user_deleted),
                ((TextView) screen.findViewById(R.id.appVersion)).getText().toString());
        assertEquals("", prefs().getUserAccessToken());
        assertFalse(prefs().getDeleteUser());
        // With the flag reset, a second launch opens the login screen.
        assertTrue(AppHost.launch() instanceof ActivityLogin);
    }

    @Test
    public void startRoutesALoggedInUserToConnectThenRegistration() throws Exception {
        // A signed-in user with no linked networks starts on the Connect screen.
        AppHost.signIn("9876508007", false);
        assertTrue(AppHost.launch() instanceof ActivityConnect);

        StubState.User user = AppHost.SERVER.state().user("9876508007");
        // Once all three networks are linked on the stub user and the user signs in again, the
        // start screen moves on to Registration.
        user.facebook = user.twitter = user.instagram = true;
        AppHost.signIn("9876508007", false);
        assertTrue(AppHost.launch() instanceof ActivityRegistration);
    }

    @Test
    public void backOnLoginAndRegistrationAsksBeforeLeaving() throws Exception {
        // No one is signed in yet, so launch gives the login screen.
        Activity login = AppHost.launch();
        login.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog and leaves the screen open.
        dialog.findViewById(R.id.buttonNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());

        StubState.User user;
        AppHost.signIn("9876508008", false);
        user = AppHost.SERVER.state().user("9876508008");
        user.facebook = user.twitter = user.instagram = true;
        AppHost.signIn("9876508008", false);
        // Reuses the login screen from above, then a Registration screen from a fresh launch. On
        // both, Yes closes the dialog and finishes the screen.
        for (Activity host : new Activity[]{login, AppHost.launch()}) {
            host.onBackPressed();
            dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.buttonYes).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(host.isFinishing());
        }
    }

    @Test
    public void aboutFromTheDrawerShowsVersionTermsAndLinks() throws Exception {
        // Signing in with true reaches the home screen, as the assertion below checks.
        AppHost.signIn("9876508009", true);
        Activity home = AppHost.launch();
        assertTrue(home instanceof HomeScreenActivity);
        home.findViewById(R.id.drawerIconImageView).performClick();
        RecyclerView drawerList = home.findViewById(R.id.nav_view).findViewById(R.id.recyclerView);
        // Only rows that are laid out are children of the RecyclerView. The list is scrolled to
        // its end and the looper idled, then the About row is looked for by its text.
        drawerList.scrollToPosition(drawerList.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View about = null;
        for (int i = 0; i < drawerList.getChildCount(); i++) {
            View row = drawerList.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textViewName)).getText().toString().equals("About")) {
                about = row.findViewById(R.id.layout);
            }
        }
        assertNotNull(about);
        about.performClick();
        Activity screen = AppHost.follow(home);
        assertTrue(screen instanceof AboutActivity);
        assertEquals("Version 1.0.0", ((TextView) screen.findViewById(R.id.appVersion)).getText().toString());

        screen.findViewById(R.id.termsCondition).performClick();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(screen.findViewById(R.id.bottomSheetLayout));
        // At most 50 steps of 20 ms, one second in all, for the sheet to reach the expanded state.
        for (int frame = 0; frame < 50 && sheet.getState() != BottomSheetBehavior.STATE_EXPANDED; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the sheet slides up frame by frame
        }
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertTrue(((TextView) screen.findViewById(R.id.termsConditionTextView)).getText().length() > 0);

        // The first button starts a mail send intent to the admin address. The other two open
        // their web pages.
        screen.findViewById(R.id.facebook).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("admin@fieldtrack.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        screen.findViewById(R.id.twitter).performClick();
        assertEquals(Uri.parse("https://twitter.com/fieldtrackapp"), shadowOf(screen).getNextStartedActivity().getData());
        screen.findViewById(R.id.instagram).performClick();
        assertEquals(Uri.parse("https://www.instagram.com/fieldtrackapp/"),
                shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void replyThatIsNotJsonReachesOneCallback() throws Exception {
        // Records every callback, "success", "blocked" or the failure message, so the test can
        // count how many fired for one reply.
        final List<String> failures = new ArrayList<>();
        LoginInteractorImpl interactor = new LoginInteractorImpl(new Login.LoginInteractor.OnLoginFinishedListener() {
            @Override
            public void onLoginSuccess(String message) {
                failures.add("success");
            }

            @Override
            public void onLoginFailed(String message) {
                failures.add(message);
            }

            @Override
            public void onBlocked() {
                failures.add("blocked");
            }
        });
        // The login interactor as the callback of a reply that is an image, not JSON.
        new VolleyServerCall(interactor).postCall(AppHost.SERVER.googleBaseUrl() + "/files/pink.png",
                new HashMap<String, String>(), 2);
        // Waits for the first callback, then settles so any second callback for the same reply
        // would also land before the count.
        AppHost.waitFor(() -> !failures.isEmpty());
        AppHost.settle();

        assertEquals(1, failures.size());
        // A reply that cannot be parsed as JSON gives the app's internal-error text.
        assertEquals(AppHost.app().getString(R.string.internal_error), failures.get(0));

        // An error reply of an upload (no image) and of a JSON post (no mission) reaches onFailure.
        AppHost.signIn("9876526001", false);
        // An upload with no image and an empty answer post are both refused by the stub server.
        // Each failure message is that server's error array as raw JSON text.
        new VolleyServerCall(interactor).uploadImage(0, "", AppHost.SERVER.baseUrl() + "upload", 2);
        new VolleyServerCall(interactor).jsonRequest(AppHost.SERVER.baseUrl() + "answer", new JSONObject(), 2);
        // Three callbacks in all: the earlier one plus one for each refused request.
        AppHost.waitFor(() -> failures.size() == 3);
        AppHost.settle();
        assertEquals(3, failures.size());
        assertTrue(failures.contains("[\"The image must be a base64 encoded jpeg.\"]"));
        assertTrue(failures.contains("[\"Mission not found\"]"));
    }
}
