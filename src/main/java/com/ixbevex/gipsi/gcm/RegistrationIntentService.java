/*
 * Fetches a GCM registration token for the sender id from resources and saves it, with a presence
 * flag, in the app preferences. It then broadcasts a local "regId" intent so that waiting
 * components can continue. On failure the flag is set false and the same broadcast is still sent,
 * so receivers can only tell the outcome from the flag.
 */
package com.ixbevex.gipsi.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIS";
    private Utility utility = AppController.getInstance().getUtility();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            // getToken blocks on the network, which is acceptable here because IntentService runs
            // onHandleIntent on a worker thread.
            String myToken = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    Log.e(TAG, "token received");
            sendRegistrationToServer(myToken);
            // The token and flag are saved only after sendRegistrationToServer returns; an
            // exception before that leaves the stored token unchanged.
            sharedPreferences.setRegistrationId(myToken);
            sharedPreferences.setIsRegPresent(true);
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
            sharedPreferences.setIsRegPresent(false);
        }
        // Notify listeners that registration has finished, whether it succeeded or not
        Intent registrationComplete = new Intent("regId");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        Log.e(TAG, "token sent ");
    }

    private void sendRegistrationToServer(String myToken) {
        
        
    }
}
