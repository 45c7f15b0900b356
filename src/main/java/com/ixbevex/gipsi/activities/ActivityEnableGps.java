package com.ixbevex.gipsi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

/**
 * Opened from the GPS notification: asks the user to turn location on and closes once it is on.
 */
public class ActivityEnableGps extends AppCompatActivity {

    private Utility utility = AppController.getInstance().getUtility();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_gps);
        findViewById(R.id.enableGpsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on return from the settings screen.
        if (utility.isLocationEnabledNew(this)) {
            finish();
        }
    }
}
