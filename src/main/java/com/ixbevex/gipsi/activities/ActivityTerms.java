/*
 * Shows the terms text, which is stored as HTML in Constants.TERMS and rendered into a TextView,
 * and finishes the screen as soon as it is paused. Its click handler restarts the login screen in
 * a cleared task. The static alert helper inflates a yes/no popup for any caller: "No" only
 * dismisses it, and "Yes" dismisses it and finishes the calling activity.
 */
package com.ixbevex.gipsi.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.loginmodule.ActivityLogin;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;

public class ActivityTerms extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        TextView textViewDesc = (TextView) findViewById(R.id.desc);
        // Html.fromHtml turns the markup into styled text; plain setText would show the tags
        // literally.
        textViewDesc.setText(Html.fromHtml(Constants.TERMS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps this screen out of the back stack, so leaving it in any way
        // means it has to be started again.
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ActivityLogin.class);
        // CLEAR_TASK only works together with NEW_TASK; the pair empties the task before login
        // starts, so Back from login cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The context must be an Activity, because the "Yes" handler casts it to one in order to
     * finish it.
     */
    public static void alert(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.
                alert_finish, null);
        final Dialog dialog = AppController.getInstance().getUtility().getPopup(context, popupView,true);

        Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
        Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity)context).finish();

            }
        });
        dialog.show();
    }
}
