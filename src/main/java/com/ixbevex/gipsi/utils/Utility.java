/*
 * Instance methods use the context given at construction for toasts, strings, connectivity, pixel
 * conversion and date or JSON formatting. Methods that show dialogs, snackbars or windows take
 * their own Context, View or Activity. The two date converters share one strict parse, and the two
 * version getters share getPackageInfo. showBlocked writes the static accountFlag before opening
 * ApprovalPendingScreen.
 */
package com.ixbevex.gipsi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ApprovalPendingScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * UI and formatting helpers shared by the whole app.
 */
public class Utility {

    /**
     * Mission status values.
     */
    public static final String PENDING = "pending";
    public static final String DONE = "done";

    /**
     * Account state shown by ApprovalPendingScreen: 0 = blocked, 2 = approval pending. Starts at a
     * value that means neither.
     */
    public static int accountFlag = -1;

    /**
     * Date as stored and sent to the server, and as shown to the user.
     */
    private static final String SAVING_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Parsing with this pattern reads both stored forms. DateFormat.parse(String) stops after the
     * pattern and ignores a trailing time such as " 12:30:00".
     */
    private static final String SAVING_DATE_ONLY_FORMAT = "yyyy-MM-dd";
    /**
     * With Locale.ENGLISH the month is always "Mar"-style, whatever the device language.
     */
    private static final String DISPLAY_DATE_FORMAT = "dd-MMM-yyyy";

    /**
     * AppController passes the Application here, which is why the dialog-building methods take
     * their own Context instead.
     */
    private Context context;

    public Utility(Context context) {
        this.context = context;
    }

    public interface SnackbarClickListener {
        void onSnackbarActionClick(View view);
    }

    /**
     * Uses the stored context, so it can be called without an activity.
     */
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showInternetToast() {
        showToast(getString(R.string.no_internet_connection));
    }

    /**
     * Returns false when there is no active network. True means a network is connected, not that a
     * server is reachable.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Back cannot close it, so the caller must dismiss it, e.g. through hideProgressDialog.
     */
    public ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * A horizontal progress dialog whose progress (0 to 100) the caller updates. The flags follow
     * ProgressDialog.show(Context, title, message, indeterminate, cancelable).
     */
    public ProgressDialog showProgressDialogWithStatus(Context context, String title, String message,
                                                       boolean cancelable, boolean indeterminate) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // A maximum of 100 lets callers pass a percentage to setProgress.
        dialog.setMax(100);
        dialog.show();
        return dialog;
    }

    /**
     * Accepts null, since several callers hide a dialog that was never opened.
     */
    public void hideProgressDialog(ProgressDialog dialog) {
        // Dismisses only a dialog that is still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Stays until its action is tapped; the action calls the listener.
     */
    public void showSnackbar(View view, String message, final SnackbarClickListener listener) {
        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSnackbarActionClick(v);
                    }
                })
                .show();
    }

    /**
     * Builds, without showing, a title-less dialog with a transparent background around the view.
     */
    public Dialog getPopup(Context context, View view, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        // Window features must be requested before content is set, so this line has to stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background, only the view's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public Dialog getPopup(Context context, View view, boolean cancelable, boolean fullScreen) {
        Dialog dialog = getPopup(context, view, cancelable);
        Window window = dialog.getWindow();
        if (fullScreen && window != null) {
            // Applied after the base dialog has its content, so the window takes the full width
            // and height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    /**
     * Also called from worker threads, so the work is posted to the activity's UI thread.
     */
    public static void hideKeyboardStatic(Context context) {
        // Contexts that are not activities are ignored, since a window token is needed.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view == null) {
                    // When nothing has focus, the decor view still supplies a window token.
                    view = activity.getWindow().getDecorView();
                }
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    public static void showKeyboardStatic(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Colours an ImageView's image, or tints the background (underline, arrow) of other views.
     */
    public static void setTintColorToView(View view, int color) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else {
            // ViewCompat applies the tint on older API levels too.
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }

    public void setIconColor(ImageView imageView, int color) {
        imageView.setColorFilter(color);
    }

    public void setText(TextView textView, String text) {
        textView.setText(text);
    }

    public void setColorStatusBar(Activity activity) {
        // setStatusBarColor exists from Lollipop. Older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black_bg));
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts dp to pixels.
     */
    public int getPixelFromDp(int dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 and gives 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels in the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String capitalizedString(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes: "hello world" gives "Hello world". Null and "" are
        // returned as they are.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public boolean isValidEmailAddress(String email) {
        // Null gives false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") to the display form, e.g. "2000-03-05 00:00:00"
     * gives "05-Mar-2000". An unreadable date gives "".
     */
    public String convertToDisplayDateFormat(String savedDate) {
        Date date = parse(savedDate, SAVING_DATE_ONLY_FORMAT);
        // An unreadable or null input gives "" rather than an exception.
        return date == null ? "" : new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    /**
     * The inverse of convertToDisplayDateFormat: "05-Mar-2000" gives "2000-03-05 00:00:00". An
     * unreadable date gives "".
     */
    public String convertToSavingDateFormat(String displayDate) {
        Date date = parse(displayDate, DISPLAY_DATE_FORMAT);
        // The display form has no time, so the result always ends in 00:00:00.
        return date == null ? "" : new SimpleDateFormat(SAVING_DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // With strict parsing, "31-Feb-2000" fails and gives "" instead of rolling over into
        // March.
        format.setLenient(false);
        try {
            // Leading and trailing spaces are removed before parsing.
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Wraps one answer in the body posted to the answer endpoint, as BaseActivitySurvey does for
     * all answers: missionId, answers and network.
     */
    public JSONObject createAnswerJson(Context context, String missionId, JSONObject answer) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray answers = new JSONArray();
        // The one answer becomes a one-element array.
        answers.put(answer);
        jsonObject.put("missionId", missionId);
        jsonObject.put("answers", answers);
        // Adds the connection type as a string such as "wifi", "mobile" or "none".
        jsonObject.put("network", NetworkDetails.getNetworkDetailsJson(context));
        return jsonObject;
    }

    /**
     * Loads the stored profile picture into the view.
     */
    public void loadDp(Context context, ImageView imageView) {
        // The image URL is read from preferences on each call, so a changed picture is picked up
        // next time.
        Glide.with(context)
                .load(AppController.getInstance().getSharedPreferences().getProfileImageUrl())
                .dontAnimate()
                .into(imageView);
    }

    public Toolbar initToolbar(View rootView) {
        // Returns null when the layout has no R.id.toolbar.
        return (Toolbar) rootView.findViewById(R.id.toolbar);
    }

    public boolean isLocationEnabledNew(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The installed versionName with its dots removed (e.g. "1.0.5" gives "105"), to compare with
     * the server's app_version treated the same way.
     */
    public String getCurrentAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            // "0" when the package info cannot be read.
            return "0";
        }
        // Falls back to versionCode as text when versionName is null.
        return info.versionName == null ? String.valueOf(info.versionCode) : info.versionName.replace(".", "");
    }

    public String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The unmodified name, dots included, for display. "" when it is unavailable.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 return the basic package info, which holds both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens ApprovalPendingScreen in a new task and finishes the caller. A flag of 0 (blocked) or
     * 2 (pending) is stored in accountFlag; any other value keeps the flag already set at login.
     */
    public void showBlocked(Activity activity, int flag) {
        if (flag == 0 || flag == 2) {
            accountFlag = flag;
        }
        Intent intent = new Intent(activity, ApprovalPendingScreen.class);
        // NEW_TASK with CLEAR_TASK removes the existing back stack, so Back cannot return to the
        // caller's screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // Delegates to AppController, so the same tag fallback applies.
        AppController.getInstance().addToRequestQueue(request, tag);
    }
}
