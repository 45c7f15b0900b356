package com.ixbevex.gipsi.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.exception.UnCaughtException;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;
import com.ixbevex.gipsi.utils.Utility;

/**
 * Displays about us
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private Utility utility;
    private BottomSheetBehavior<View> bottomSheet;

    /**
     * The utility is fetched at construction, before onCreate, so AppController must already have
     * an instance.
     */
    public AboutActivity() {

        this.utility = AppController.getInstance().getUtility();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_us_layout);

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.termsCondition).setOnClickListener(this);
        ((TextView)findViewById(R.id.appVersion)).setText("Version "+utility.getAppVersion(this));
        findViewById(R.id.facebook).setOnClickListener(this);
        findViewById(R.id.twitter).setOnClickListener(this);
        findViewById(R.id.instagram).setOnClickListener(this);
        ((TextView)findViewById(R.id.termsConditionTextView)).setText(Html.fromHtml(Constants.TERMS));
        Utility.setTintColorToView(findViewById(R.id.imageViewLogo),getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View view) {

        // Any new clickable view needs its own case here; otherwise the default case only logs a
        // warning.
        switch (view.getId()) {
            case R.id.backBtn: {
                onBackPressed();
            } break;
            case R.id.facebook: {
                openEmailIntent();
            } break;
            case R.id.twitter: {
                Uri uri = Uri.parse("https://twitter.com/fieldtrackapp");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } break;
            case R.id.instagram: {
                Uri uri = Uri.parse("https://www.instagram.com/fieldtrackapp/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } break;
            case R.id.termsCondition: {
                this.showTerms(view);
            } break;
            default: {
                Log.w(AboutActivity.class.getSimpleName(), "onClick: switch default case is running");
            } break;
        }
    }

    private void openEmailIntent() {
        // Any failure, such as no app able to send, is caught and logged instead of crashing the
        // screen.
        try {

            StringBuilder stringBuilderCustomer = new StringBuilder();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            StringBuilder message = new StringBuilder();
            message.append("Hello Fieldtrack Admin").append('\n').append('\n');
            message.append(stringBuilderCustomer).append('\n').append('\n');

            // The message/rfc822 type limits the matching apps to e-mail clients.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"admin@fieldtrack.example"});
            emailIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Queries/Feedback About Fieldtrack");
            emailIntent.setType("message/rfc822");
            startActivity(emailIntent);
        } catch (Throwable t) {
            Log.e(UnCaughtException.class.getName(), "Error while sending e-mail", t);
        }

    }

    public void showTerms(View view) {

        // The behaviour is looked up only on the first tap. Until then the field stays null and
        // touch handling passes straight through.
        this.bottomSheet = BottomSheetBehavior.from(this.findViewById(R.id.bottomSheetLayout));
        this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only the first touch of a gesture is checked, and only once the sheet exists.
        if (this.bottomSheet == null || event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.dispatchTouchEvent(event);
        }

        final View sheetView=this.findViewById(R.id.bottomSheetLayout);

        // Collapse the expanded terms sheet when the user touches outside it
        if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect rect = new Rect();

            // Global visible bounds are in screen coordinates, to match getRawX and getRawY.
            sheetView.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        // The event is always passed on, so a touch outside the sheet both collapses it and
        // reaches its target.
        return super.dispatchTouchEvent(event);
    }
}
