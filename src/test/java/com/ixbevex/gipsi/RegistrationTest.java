/*
 * Robolectric tests drive the app after login: the connect-accounts screen, its Skip button, the
 * registration wizard and the welcome screen. Each test signs in its own mobile against the test
 * server held by AppHost. Helpers find a wizard page's fragment inside the host activity's
 * container fragment and click through it, with AppHost.settle and waitFor letting main-looper
 * work and server replies finish before each assertion. Each test then reads back what the server
 * recorded (a user's request bodies through records, the stored user flags and the saved profile)
 * to check that the app sent only what its screens accepted. The wizard helpers need host, so
 * openWizard must run first.
 */
package com.ixbevex.gipsi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixbevex.gipsi.activities.ActivityConnect;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.activities.loginmodule.ActivityLogin;
import com.ixbevex.gipsi.fragments.registration.TellUsCityFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsDOBFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsEducationFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsEmailFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsGenderFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsMaritalStatusFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsNameFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsOccupationFragment;
import com.ixbevex.gipsi.fragments.registration.WelcomeFragment;
import com.ixbevex.gipsi.fragments.user_details.FillUserDetailsFragment;
import com.ixbevex.gipsi.stubserver.StubState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: connect accounts, the registration wizard, welcome. Mobiles 9876509xxx. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Activity hosting the wizard, set only by openWizard; container, page, on and tap all read
     * it.
     */
    private Activity host;

    /**
     * Keeps only this user's requests to one endpoint, in recorded order, and returns just their
     * bodies, so index 2 in the connect test is that user's third post. A record without a user_id
     * makes getString throw.
     */
    private static JSONArray records(String endpoint, String userId) throws Exception {
        JSONArray all = AppHost.SERVER.records(endpoint), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user_id").equals(userId)) {
                mine.put(all.getJSONObject(i).getJSONObject("body"));
            }
        }
        return mine;
    }

    /** Instagram's page in the WebView: the test plays the browser and follows its redirect. */
    private static void signInOnInstagramPage(Activity connect) throws Exception {
        WebView web = connect.findViewById(R.id.instagramWebView);
        // Opens the URL the WebView last loaded straight against the server, as a browser would.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read rather than
        // fetched.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // Handing the redirect target to the app's WebViewClient is how the app sees the sign-in
        // complete, as if the WebView had navigated there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
    }

    /**
     * Launches the connect screen three times for one user, clicking one more provider each round;
     * buttons connected in earlier rounds must be gone and the rest visible, e.g. in round 2 the
     * first two are GONE and the third VISIBLE.
     */
    @Test
    public void eachConnectPagePostsTheAccountAndHidesItsButton() throws Exception {
        AppHost.signIn("9876509001", false);
        int[] buttons = {R.id.fbButton, R.id.twitterButton, R.id.instaButton};
        for (int i = 0; i < buttons.length; i++) {
            final Activity connect = AppHost.launch();
            assertTrue(connect instanceof ActivityConnect);
            for (int j = 0; j < buttons.length; j++) {
                assertEquals(j < i ? View.GONE : View.VISIBLE, connect.findViewById(buttons[j]).getVisibility());
            }
            final View button = connect.findViewById(buttons[i]);
            button.performClick();
            AppHost.settle();
            if (buttons[i] == R.id.instaButton) {
                signInOnInstagramPage(connect);
            }
            // The clicked button only disappears once the account has been handled, so this wait
            // orders the test after the post.
            AppHost.waitFor(() -> button.getVisibility() == View.GONE);
            // Advancing the main looper 800 ms lets the delayed move to registration fire before
            // follow reads the started activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            assertTrue(AppHost.follow(connect) instanceof ActivityRegistration);
        }
        // After three rounds the server must hold all three provider flags and exactly three
        // connect posts, the last one the Instagram post with a non-empty token.
        StubState.User user = AppHost.SERVER.state().user("9876509001");
        assertTrue(user.facebook && user.twitter && user.instagram);
        JSONArray posts = records("connect", user.id());
        assertEquals(3, posts.length());
        assertEquals("instagram", posts.getJSONObject(2).getString("provider"));
        assertTrue(posts.getJSONObject(2).getString("access_token").length() > 0);
    }

    /**
     * Skip opens registration while the server has the profile as not updated; once profileUpdated
     * is set on the server and the user signs in again, the same Skip leads home.
     */
    @Test
    public void skipGoesToRegistrationUntilTheProfileIsUpdatedThenHome() throws Exception {
        AppHost.signIn("9876509002", false);
        Activity connect = AppHost.launch();
        connect.findViewById(R.id.skipButton).performClick();
        assertTrue(connect.isFinishing());
        assertTrue(AppHost.follow(connect) instanceof ActivityRegistration);

        // Changes server state directly, not through the app, so only the next launch can see it.
        AppHost.SERVER.state().user("9876509002").profileUpdated = true;
        AppHost.signIn("9876509002", false);
        connect = AppHost.launch();
        connect.findViewById(R.id.skipButton).performClick();
        assertTrue(AppHost.follow(connect) instanceof HomeScreenActivity);
    }

    // ---- the wizard ----

    /** From a fresh login: connect screen, Skip, the know-more page's Next. */
    private void openWizard(String mobile) throws Exception {
        AppHost.signIn(mobile, false);
        Activity connect = AppHost.launch();
        connect.findViewById(R.id.skipButton).performClick();
        // follow returns the activity that the connect screen started; this is the only place host
        // is assigned.
        host = AppHost.follow(connect);
        // Next on the know-more page opens the wizard at page 0.
        host.findViewById(R.id.nextButton).performClick();
        AppHost.settle();
    }

    /**
     * The wizard is the fragment in R.id.container; when it is replaced, answerTheLastPages
     * detects that through this lookup returning a WelcomeFragment.
     */
    private Fragment container() {
        return ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Pager index as the tests use it: 0 gender, 1 name, 2 email, 3 city, 4 date of birth, 5
     * marital status, 6 occupation, 7 education.
     */
    private int page() {
        return ((ViewPager) container().getView().findViewById(R.id.viewPager)).getCurrentItem();
    }

    /**
     * Returns the view from the first child fragment of the given class; when no such fragment is
     * attached, the AssertionError names the class.
     */
    private <T extends View> T on(Class<? extends Fragment> page, int id) {
        for (Fragment f : container().getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError(page.getSimpleName());
    }

    /**
     * Every tap settles afterwards, so page() and toast() read the result of the click.
     */
    private void tap(Class<? extends Fragment> page, int id) throws Exception {
        on(page, id).performClick();
        AppHost.settle();
    }

    /**
     * Returns the latest toast of the test, which may come from an earlier step, so tests read it
     * right after the action expected to raise it.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void typeEmail(String email) throws Exception {
        ((EditText) on(TellUsEmailFragment.class, R.id.editTextMail)).setText(email);
        // Next answers "checking" until the live check has replied.
        AppHost.waitFor(() -> {
            // Next is pressed again on each poll until the pager reaches 3, the city page.
            on(TellUsEmailFragment.class, R.id.nextButton).performClick();
            return page() == 3;
        });
    }

    private void pickCity(String typed) throws Exception {
        AutoCompleteTextView field = on(TellUsCityFragment.class, R.id.autoComplete);
        field.requestFocus();
        field.setText(typed);
        // Suggestions arrive from the server, so the dropdown is opened only after the adapter has
        // rows.
        AppHost.waitFor(() -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
        field.onCommitCompletion(new CompletionInfo(0, 0, null)); // taps the first suggestion
        AppHost.settle();
    }

    /**
     * Opens the picker by tapping the field, sets the date, confirms it, then presses the page's
     * Next.
     */
    private void pickDob(Calendar date) throws Exception {
        tap(TellUsDOBFragment.class, R.id.editTextDob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        tap(TellUsDOBFragment.class, R.id.nextButton);
    }

    /**
     * Calendar.getInstance keeps the current time of day and only year, month and day are set; the
     * profile still expects "1995-06-15 00:00:00" for date(1995, JUNE, 15), month index 5.
     */
    private static Calendar date(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        return date;
    }

    /** Education is clicked and confirmed, or (click false) the saved one is sent with Next. */
    private void answerTheLastPages(boolean click) throws Exception {
        // Marital status and occupation advance on their own when tapped, taking the pager from 5
        // to 7 without Next.
        assertEquals(5, page());
        tap(TellUsMaritalStatusFragment.class, R.id.marriedWithoutChild);
        tap(TellUsOccupationFragment.class, R.id.buttonSelfEmployed);
        assertEquals(7, page());
        tap(TellUsEducationFragment.class, click ? R.id.graduate : R.id.nextButton);
        if (click) {
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(host.getString(R.string.registration_confirmation),
                    ((TextView) confirm.findViewById(R.id.textViewMessage)).getText().toString());
            confirm.findViewById(R.id.buttonNo).performClick(); // labelled "Confirm"
        }
        // The wizard ends when the container fragment is replaced by WelcomeFragment.
        AppHost.waitFor(() -> container() instanceof WelcomeFragment);
    }

    /**
     * Every page first gets a bad answer that must keep the pager still, then a good one; at the
     * end exactly one profile/update post must exist, carrying all nine fields.
     */
    @Test
    public void wizardRefusesEachBadAnswerThenPostsTheProfileOnce() throws Exception {
        // A different user is given this email first, so the live check later reports it as taken.
        AppHost.signIn("9876509003", false);
        AppHost.SERVER.state().user("9876509003").profile.put("email", "taken.509@example.com");
        ActivityRegistration.gender = null; // a new process: the answers live in static fields
        openWizard("9876509004");

        // Next with no gender picked raises a toast and stays on page 0.
        tap(TellUsGenderFragment.class, R.id.nextButton);
        assertEquals(host.getString(R.string.invalid_answer), toast());
        assertEquals(0, page());
        tap(TellUsGenderFragment.class, R.id.imageViewFemale);
        tap(TellUsGenderFragment.class, R.id.nextButton);

        EditText name = on(TellUsNameFragment.class, R.id.enterNameEditText);
        tap(TellUsNameFragment.class, R.id.nextButton);
        assertEquals(host.getString(R.string.invalid_name), String.valueOf(name.getError()));
        name.setText("Asha Rao Venkataraman Iyer"); // 26 characters
        // The too-long error shows as soon as the text is set, before Next is pressed.
        assertEquals(host.getString(R.string.too_long), String.valueOf(name.getError()));
        tap(TellUsNameFragment.class, R.id.nextButton);
        assertEquals(1, page());
        name.setText("Asha Rao");
        tap(TellUsNameFragment.class, R.id.nextButton);

        EditText mail = on(TellUsEmailFragment.class, R.id.editTextMail);
        mail.setText("asha.rao");
        tap(TellUsEmailFragment.class, R.id.nextButton);
        assertEquals(host.getString(R.string.invalid_email), String.valueOf(mail.getError()));
        mail.setText("asha.rao.509@example.com"); // its check is on its way when the address changes offline
        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is taken away while the address changes to the taken one and then restored;
        // Next must still keep page 2 afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mail.setText("taken.509@example.com");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppHost.settle();
        tap(TellUsEmailFragment.class, R.id.nextButton);
        assertEquals(2, page());
        // Setting the same text again with the network back starts a new check, which ends in the
        // email_exist error; Next then shows a dialog and stays on page 2.
        mail.setText("taken.509@example.com");
        AppHost.waitFor(() -> host.getString(R.string.email_exist).equals(String.valueOf(mail.getError())));
        tap(TellUsEmailFragment.class, R.id.nextButton);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, page());
        typeEmail("asha.rao.509@example.com");

        ((EditText) on(TellUsCityFragment.class, R.id.autoComplete)).setText("Pune");
        // A typed city that was not picked from the suggestions is refused with a toast.
        tap(TellUsCityFragment.class, R.id.nextButton);
        assertEquals(host.getString(R.string.select_city_from_dropdown), toast());
        // The first suggestion for "Benga" is what the profile later holds as Bengaluru with its
        // place id.
        pickCity("Benga");
        tap(TellUsCityFragment.class, R.id.nextButton);

        tap(TellUsDOBFragment.class, R.id.nextButton);
        assertEquals(host.getString(R.string.invalid_dob), toast());
        // Today minus 18 years plus one day is one day short of 18, so the app computes age "17",
        // shows the limit toast and stays on page 4.
        Calendar seventeen = Calendar.getInstance();
        seventeen.add(Calendar.YEAR, -18);
        seventeen.add(Calendar.DAY_OF_MONTH, 1); // a day short of 18
        pickDob(seventeen);
        assertEquals(host.getString(R.string.invalid_dob_limit), toast());
        assertEquals("17", ActivityRegistration.age);
        assertEquals(4, page());
        pickDob(date(1995, Calendar.JUNE, 15));
        answerTheLastPages(true);

        StubState.User user = AppHost.SERVER.state().user("9876509004");
        JSONArray posts = records("profile/update", user.id());
        // Exactly one post, so none of the refused attempts reached the server.
        assertEquals(1, posts.length());
        JSONObject profile = AppHost.SERVER.profile("9876509004");
        String[][] expected = {{"name", "Asha Rao"}, {"gender", "female"}, {"email", "asha.rao.509@example.com"},
                {"location", "Bengaluru"}, {"place_id", "city-in-bengaluru"}, {"dob", "1995-06-15 00:00:00"},
                {"marital_status", "marriedWithoutChildren"}, {"occupation", "selfEmployed"}, {"education", "graduate"}};
        // The field name is the assertion message, so a failure names the field.
        for (String[] field : expected) {
            assertEquals(field[0], field[1], profile.getString(field[0]));
        }
        assertTrue(user.profileUpdated);
    }

    /**
     * At xhdpi one dp is two pixels, so a 20×24 px dot is 10×12 dp; the login screen is launched
     * first so that both its dots and the wizard's can be checked in one test.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void loginAndWizardPageDotsAreTheirSizeInDp() throws Exception {
        ActivityLogin login = (ActivityLogin) AppHost.launch();
        openWizard("9876509006");
        for (ViewGroup dots : new ViewGroup[]{login.indicatorLayout, ((FillUserDetailsFragment) container()).indicatorLayout}) {
            assertEquals(20, dots.getChildAt(0).getLayoutParams().width); // 10dp at twice the density
            assertEquals(24, dots.getChildAt(0).getLayoutParams().height);
        }
    }

    @Test
    public void welcomeShowsTheServerPopupAndOkOpensHomeWithTheFirstLoginPopup() throws Exception {
        // Signing in first creates the server user, so a saved education can be put in place
        // before the wizard opens.
        AppHost.signIn("9876509005", false);
        AppHost.SERVER.state().user("9876509005").profile.put("education", "postGraduate"); // saved before
        openWizard("9876509005");
        tap(TellUsGenderFragment.class, R.id.imageViewMale);
        tap(TellUsGenderFragment.class, R.id.nextButton);
        ((EditText) on(TellUsNameFragment.class, R.id.enterNameEditText)).setText("Ravi Kumar");
        tap(TellUsNameFragment.class, R.id.nextButton);
        typeEmail("ravi.kumar.509@example.com");
        pickCity("Mumba");
        tap(TellUsCityFragment.class, R.id.nextButton);
        pickDob(date(1990, Calendar.JANUARY, 20));
        // The saved education is preselected, so answerTheLastPages(false) sends it with a plain
        // Next.
        assertTrue(((RadioButton) on(TellUsEducationFragment.class, R.id.postgraduate)).isChecked());
        answerTheLastPages(false);
        assertEquals("postGraduate", AppHost.SERVER.profile("9876509005").getString("education"));

        View welcome = container().getView();
        assertEquals("Welcome", ((TextView) welcome.findViewById(R.id.textViewMessage)).getText().toString());
        assertTrue(((TextView) welcome.findViewById(R.id.textViewDescription)).getText().toString()
                .startsWith("Thanks for completing your profile"));
        assertEquals("Ravi Kumar", ((TextView) welcome.findViewById(R.id.textViewUsername)).getText().toString());

        // OK finishes the host and starts home, which follow returns.
        welcome.findViewById(R.id.buttonOk).performClick();
        assertTrue(host.isFinishing());
        Activity home = AppHost.follow(host);
        assertTrue(home instanceof HomeScreenActivity);
        boolean shown = false;
        // Looks through every dialog shown during the test for the first-login text; dialogs
        // without subText are passed over.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.subText);
            shown |= text != null && text.getText().toString().equals("Complete your first mission to earn more points.");
        }
        assertTrue(shown);
    }
}
