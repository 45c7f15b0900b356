/*
 * Shows a full-width dialog at the bottom of the screen that either opens an APK from external
 * storage for install or is dismissed. showAlertDialog inflates the layout, wires the two buttons
 * through setClick, then widens the window before showing it.
 */
package com.ixbevex.gipsi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixbevex.gipsi.R;

import java.io.File;

public class GipsiAlert {
    /**
     * Resolved once, when the class is first initialised, so AppController.getInstance() must
     * already work at that point.
     */
    private static Utility utility = AppController.getInstance().getUtility();

    public static void showAlertDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This must come before setClick, because findViewById searches this layout; without it
        // both lookups would return null.
        dialog.setContentView(R.layout.gipsi_alert_dialog);

        setClick(dialog);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        Window window = dialog.getWindow();
        // Copying the current attributes first means only width, height and gravity change, and
        // the rest of the themed window settings stay.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        dialog.show();
    }

    private static void setClick(final Dialog dialog) {
        TextView updateLater = (TextView) dialog.findViewById(R.id.noThanks);
        TextView updateNow = (TextView) dialog.findViewById(R.id.update);

        updateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        updateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(Environment.getExternalStorageDirectory(), ".gipsi/gipsi.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.fromFile(file);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                // NEW_TASK lets startActivity work even when the dialog's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialog.getContext().startActivity(intent);
                dialog.dismiss();
            }
        });
    }
}
