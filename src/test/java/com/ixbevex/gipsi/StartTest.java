/*
 * Checks where the app starts against AppHost's test server: with no login it lands on the login
 * activity's first page with the mobile field showing, and a registered user who has signed in
 * lands on home. The third test sends the OTP request straight through VolleyServerCall, polls
 * until onSuccess has filled a one-element array, then checks that the request went to the
 * server's base URL and that the server issued an OTP which the reply does not carry.
 */
package com.ixbevex.gipsi;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.activities.loginmodule.ActivityLogin;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.URLs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutLoginReachesTheMobilePage() throws Exception {
        Activity screen = AppHost.launch();

        assertTrue(screen instanceof ActivityLogin);
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(screen.findViewById(R.id.editTextMobile).isShown());
    }

    @Test
    public void startOfARegisteredUserReachesHome() throws Exception {
        AppHost.signIn("9876500002", true);

        assertTrue(AppHost.launch() instanceof HomeScreenActivity);
    }

    @Test
    public void callReachesTheConfiguredServer() throws Exception {
        // A one-element array lets the anonymous callback hand back the reply, since it may only
        // capture effectively final locals.
        final JSONObject[] reply = new JSONObject[1];
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "9876500001");
        new VolleyServerCall(new VolleyServerCallback() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                reply[0] = response;
            }

            @Override
            public void onFailure(JSONObject response, int requestCode) {
            }

            @Override
            public void onJsonException(String message, int requestCode) {
            }

            @Override
            public void onInvalidAccessToken(String message, int requestCode) {
            }
        }).postCall(URLs.OTPCALL, params, 7);
        // Only onSuccess fills the array; the other callbacks do nothing, so a failed call never
        // ends this wait.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });

        // OTPCALL must start with the server's base URL, or the call would not have reached it.
        assertTrue(URLs.OTPCALL.startsWith(AppHost.SERVER.baseUrl()));
        // The OTP goes to the number by SMS only, never back in the reply.
        assertTrue(AppHost.SERVER.lastOtp("9876500001") != null);
        assertFalse(reply[0].getJSONObject("data").has("otp_number"));
    }
}
