/*
 * Checks Utility, built on the Robolectric application, and one PopUp dialog. Date tests convert
 * between the stored "yyyy-MM-dd 00:00:00" form and the "dd-MMM-yyyy" display form in both
 * directions, and expect bad input to come back null or empty. showBlocked tests run the activity
 * Utility starts and read the message that ApprovalPendingScreen shows for each flag.
 */
package com.ixbevex.gipsi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ApprovalPendingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own Utility.
     */
    private final Utility utility = new Utility(RuntimeEnvironment.getApplication());

    @Test
    public void dateFormatsRoundTrip() {
        String display = utility.convertToDisplayDateFormat("1990-07-15 00:00:00");
        assertEquals("15-Jul-1990", display);
        // Converting the display form back must give exactly the stored form, including the time
        // part.
        assertEquals("1990-07-15 00:00:00", utility.convertToSavingDateFormat(display));
        // TellUsDOBFragment feeds "y-M-d 00:00:00" and later splits the saved form on " " and "-".
        assertEquals("2000-03-05 00:00:00",
                utility.convertToSavingDateFormat(utility.convertToDisplayDateFormat("2000-3-5 00:00:00")));
    }

    @Test
    public void badDateIsRejectedAsTellUsDOBFragmentChecks() {
        // The 31st of February must not be accepted as a date.
        String saved = utility.convertToSavingDateFormat("31-Feb-2000");
        // The assertion holds only when the result is null or empty, because matches("") is true
        // only for an empty string.
        assertFalse(saved != null && !saved.matches(""));
        saved = utility.convertToSavingDateFormat("not a date");
        assertFalse(saved != null && !saved.matches(""));
    }

    @Test
    public void isValidEmailAddress() {
        assertTrue(utility.isValidEmailAddress("jane.doe@example.com"));
        assertTrue(utility.isValidEmailAddress("a+b@mail.example.org"));
        assertFalse(utility.isValidEmailAddress("jane.doe"));
        assertFalse(utility.isValidEmailAddress("jane@"));
        assertFalse(utility.isValidEmailAddress("@example.com"));
        assertFalse(utility.isValidEmailAddress("jane doe@example.com"));
        assertFalse(utility.isValidEmailAddress(""));
    }

    @Test
    public void showBlockedOpensBlockedMessage() {
        // Flag 0 must lead to the blocked-approval text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.block_approval), blockedScreenText(0));
    }

    @Test
    public void showBlockedOpensPendingMessage() {
        // Flag 2 must lead to the pending-approval text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pending_approval), blockedScreenText(2));
    }

    @Test
    public void popUpsShowZeroForAScoreThatIsNoNumberAndSizeTheBadgeBeforeLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "12.5" is not an integer, so the welcome popup is expected to show 0 points.
        AppController.getInstance().getSharedPreferences().setUserScore("12.5");
        Dialog welcome = new PopUp.HomeScreen().show(activity);
        assertEquals("0", ((TextView) welcome.findViewById(R.id.pointsTv)).getText().toString());
        Dialog badge = new PopUp.HomeScreen().showBadgePopUp(activity);
        // The badge has not been laid out yet, so its height must come from layout params set
        // before layout, not from measuring.
        assertTrue(badge.findViewById(R.id.imageViewBadge).getLayoutParams().height > 0);
    }

    private String blockedScreenText(int flag) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        utility.showBlocked(activity, flag);
        // showBlocked must finish the calling activity as well as start the next one.
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApprovalPendingScreen.class.getName(), intent.getComponent().getClassName());
        // The started intent is run as a real screen so the text it reads from its extras can be
        // checked.
        ApprovalPendingScreen screen = Robolectric.buildActivity(ApprovalPendingScreen.class, intent).setup().get();
        return ((TextView) screen.findViewById(R.id.appVersion)).getText().toString();
    }
}
