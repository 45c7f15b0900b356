/*
 * Holds a parcelable HomeScreen record of four strings (name, icon, description, points), filled
 * from JSON or a Parcel, and builds two dialogs from it. show lays out a congratulation dialog
 * from the record plus the user's first name and score from the app's saved preferences. It also
 * uses the first-time-after-registration flag to pick the message and clears it; the caller must
 * show the dialog. showBadgePopUp lays out a badge dialog whose icon Glide loads, and shows it
 * itself.
 */
package com.ixbevex.gipsi.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbevex.gipsi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PopUp {
    private static final String TAG = "PopUp";

    public static class HomeScreen implements Parcelable {

        public String name;
        public String icon;
        public String description;
        public String points;

        /**
         * Read from AppController's instance whenever an instance is created, including from a
         * Parcel; it is not written to the parcel.
         */
        private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

        public HomeScreen() {
        }

        /**
         * Reads the four strings in the order writeToParcel writes them; changing one order
         * without the other swaps fields.
         */
        protected HomeScreen(Parcel in) {
            this.name = in.readString();
            this.icon = in.readString();
            this.description = in.readString();
            this.points = in.readString();

        }

        /**
         * Copies the four keys and returns this for chaining; a missing key stops the copy there,
         * leaves later fields unchanged, and only prints the stack trace.
         */
        public HomeScreen map(JSONObject postJson) {
            try {
                this.name = postJson.getString("name");
                this.icon = postJson.getString("icon");
                this.description = postJson.getString("description");
                this.points = postJson.getString("points");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }


        public static final Creator<HomeScreen> CREATOR = new Creator<HomeScreen>() {
            @Override
            public HomeScreen createFromParcel(Parcel in) {
                return new HomeScreen(in);
            }

            @Override
            public HomeScreen[] newArray(int size) {
                return new HomeScreen[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.icon);
            dest.writeString(this.description);
            dest.writeString(this.points);

        }

        @Override
        public String toString() {

            return this.name + "  " + this.description;
        }

        /**
         * Builds the congratulation dialog; the caller is responsible for showing it.
         */
        public Dialog show(Context context) {
            // This local lookup is used only for the score; the name and the flag go through the
            // field of the same name.
            SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
            Log.e(TAG, "show: " + this);
            int points = 0;
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_left_points_to_redeem);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.Theme_Dialog_Translucent;
            TextView mTvMessage = (TextView) dialog.findViewById(R.id.subText);
            TextView awesomeNameTextView = (TextView) dialog.findViewById(R.id.awesomeNameView);

            // Only the first word of the saved name is greeted, e.g. "First Last" becomes "First";
            // if split throws, the catch keeps the name unchanged.
            String name = this.sharedPreferences.getUserName();
            Log.e(TAG, "show: userName = " + name);
            try {
                String[] nameArray = name.split(" ");
                name = nameArray[0];
            } catch (Exception e) {
            }

            Log.e(TAG, "show: name = " + this.name + " description = " + this.description);

            // With both texts present the heading becomes the record's name, a space, the first
            // name and "!"; otherwise the first name and "!" are appended to the layout's own
            // heading text.
            if (this.description != null && this.name != null) {
                awesomeNameTextView.setText(this.name);
                awesomeNameTextView.append(" " + name + "!");
                mTvMessage.setText(this.description);
            } else {
                awesomeNameTextView.append(name + "!");
            }

            TextView pointsTextView = (TextView) dialog.findViewById(R.id.pointsTv);
            try {
                // The score is stored as text, so "120" parses to 120; a score that is no number
                // shows 0.
                points = Integer.parseInt(sharedPreferences.getUserScore());
                pointsTextView.setText(points + "");
            } catch (Exception e) {
                e.printStackTrace();
                pointsTextView.setText(points + "");
            }

            // Right after registration the message set above is kept and the flag is cleared;
            // every later call replaces the message with the welcome text formatted with the
            // points.
            if (this.sharedPreferences.getIsFirstTimeAfterReg()) {
                this.sharedPreferences.setIsFirstTimeAfterReg(false);
            } else {
                mTvMessage.setText(String.format(context.getString(R.string.welcome_message_after_reg), points));
            }

            // Both buttons only dismiss.
            dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
            dialog.findViewById(R.id.exploring).setOnClickListener(v -> dialog.dismiss());

            Log.e(TAG, "show: dialog = " + dialog);
            return dialog;
        }

        /**
         * Unlike show, this displays the dialog before returning it.
         */
        public Dialog showBadgePopUp(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.won_badges_dialog);

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.Theme_Dialog_Translucent;

            dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());

            TextView headingTextView = (TextView) dialog.findViewById(R.id.titleTv);
            TextView subHeaderTextView = (TextView) dialog.findViewById(R.id.subtitleText);
            TextView pointsTextView = (TextView) dialog.findViewById(R.id.badgePoints);
            ImageView badgeImageView = (ImageView) dialog.findViewById(R.id.imageViewBadge);
            RelativeLayout containerView = (RelativeLayout) dialog.findViewById(R.id.containerView);
            // The icon string is handed to Glide as the image source and loads asynchronously;
            // dontAnimate skips any transition.
            Glide.with(context).load(this.icon).dontAnimate().into(badgeImageView);

            if (this.name != null) {
                // The badge's name goes into the points view; without a name that view keeps its
                // layout text.
                pointsTextView.setText(this.name);
            }

            float desiredDp = 25;
            // Converts 25 dp to pixels for this screen, e.g. 50 px at a density of 2.0.
            int desiredPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredDp,
                    context.getResources().getDisplayMetrics());

            ViewGroup.LayoutParams imageParams = badgeImageView.getLayoutParams();
            // The image height is the container's layout height minus that margin, e.g. 360 px -
            // 50 px = 310 px; the container is not laid out yet, so its getHeight() would be 0.
            imageParams.height = (containerView.getLayoutParams().height - desiredPx);

            dialog.show();
            return dialog;
        }
    }
}
