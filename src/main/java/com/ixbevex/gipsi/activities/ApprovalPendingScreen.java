/*
 * Shows the account-status screen with an exit button. On create it first checks the stored
 * delete-user flag; when that flag is set, it clears the "T-AppPreferences" file and shows the
 * user-deleted message. It then reads Utility.accountFlag: 0 shows the blocked text and 2 shows
 * the pending text. Any other value leaves whatever text is already there.
 */
package com.ixbevex.gipsi.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

public class ApprovalPendingScreen extends AppCompatActivity {
    Button exitButton;
    TextView versionTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_pending_screen);
        exitButton = (Button) findViewById(R.id.exitBtn);
        versionTextView = (TextView) findViewById(R.id.appVersion);
        if (AppController.getInstance().getSharedPreferences().getDeleteUser()){
            // commit writes the cleared preferences synchronously before the message is set.
            getSharedPreferences("T-AppPreferences", Context.MODE_PRIVATE).edit().clear().commit();
            versionTextView.setText(getResources().getString(R.string.user_deleted));
        }
        // This check runs after the deleted check, so a flag of 0 or 2 replaces the user-deleted
        // message.
        if (Utility.accountFlag == 0) {
            versionTextView.setText(getResources().getString(R.string.block_approval));
        } else if (Utility.accountFlag == 2) {
            versionTextView.setText(getResources().getString(R.string.pending_approval));
        }
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAndRemoveTask exists only from API 21; on older versions the activity just
                // finishes, and the task can stay in recents.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
            }
        });
    }
}
