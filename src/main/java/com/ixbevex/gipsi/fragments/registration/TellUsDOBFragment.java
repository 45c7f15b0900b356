/*
 * Registration step that collects a date of birth through a date picker dialog and enforces a
 * minimum age of 18. Tapping the non-focusable field opens the picker. The picker's callback
 * records dateOfBirth, writes the computed age to ActivityRegistration and shows the date in
 * display format. The next button rejects a missing date, or one not strictly before the moment 18
 * years back. Otherwise it converts the shown text to saving format, stores it as dob and asks the
 * parent FillUserDetailsFragment to advance.
 */
package com.ixbevex.gipsi.fragments.registration;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.fragments.user_details.FillUserDetailsFragment;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.Calendar;
import java.util.Date;

public class TellUsDOBFragment extends Fragment implements View.OnClickListener {

    public static int PROFILE = 1498;
    /**
     * Stays null until a date is picked in the dialog; the next button treats null as no answer.
     */
    Date dateOfBirth;
    private ActivityRegistration activityRegistration;
    private EditText editTextDob;
    private FillUserDetailsFragment mUserDetails;
    private View rootLayout;
    private Utility utility = AppController.getInstance().getUtility();
    private String TAG = getClass().getSimpleName();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private int age;
    private int REG = 1489;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tell_us_dob, null);
        utility.hideKeyboardStatic(getActivity());
        // The cast requires a FillUserDetailsFragment parent; its next() is called once the date
        // passes validation.
        mUserDetails = (FillUserDetailsFragment) getParentFragment();

        init(view);
        return view;
    }

    private void init(View view) {
        rootLayout = view.findViewById(R.id.rootLayout);
        activityRegistration = (ActivityRegistration) getActivity();
        editTextDob = (EditText) view.findViewById(R.id.editTextDob);
        Utility.setTintColorToView(editTextDob, getResources().getColor(R.color.white));
        // Not focusable, so a tap raises a click that opens the picker, and the text changes only
        // through onDateSet.
        editTextDob.setFocusable(false);
        editTextDob.setOnClickListener(this);
        TextView nextButton = (TextView) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
    }

    /**
     * Builds a dialog preset to the date already in the field or, when the field is empty, to
     * today's day and month 18 years back. The month is held 1-based here and shifted back to
     * 0-based when passed to the dialog.
     */
    public DatePickerDialog createDatePicker(final Context context, final EditText editTextDob, int requestCode) {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR)-18;
        int currentMonth = cal.get(Calendar.MONTH)+1;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        String dobStr = editTextDob.getText().toString().trim();

        // Expects the saving format to start with year-month-day joined by hyphens, followed by a
        // space; for example, "1990-07-15 00:00:00" gives year 1990, month 7, day 15.
        if(!dobStr.isEmpty()){
            dobStr = utility.convertToSavingDateFormat(dobStr);
            String dateParts[] = dobStr.split(" ");
            if(dateParts.length>0){
                dateParts = dateParts[0].split("-");
                if(dateParts.length>0){
                    currentYear = Integer.parseInt(dateParts[0]);
                    currentMonth = Integer.parseInt(dateParts[1]);
                    currentDay = Integer.parseInt(dateParts[2]);
                }
            }
        }

        Log.e(TAG, "createDatePicker: year = "+currentYear + " month = "+currentMonth + " day = "+currentDay );

        // Holo dialog theme.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                // monthOfYear arrives 0-based from the picker, matching Calendar.MONTH.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Only the year, month and day are set, so the time of day stays at the moment of
                // picking.
                dateOfBirth = calendar.getTime();

                Calendar cal = Calendar.getInstance();
                int cal_year = cal.get(Calendar.YEAR);
                // Age is the difference of calendar years, less one while this year's birthday is
                // still to come.
                age = cal_year - year;
                // Example: if today falls in March (index 2) and the birth month is June (index 5)
                // of a year 24 years back, the difference is 24, and 2 < 5 lowers the age to 23.
                if (cal.get(Calendar.MONTH) < monthOfYear || (cal.get(Calendar.MONTH) == monthOfYear && cal.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) age--;

                Log.e(TAG, "onDateSet: cal year" + cal_year + " year" + year);

                activityRegistration.age = String.valueOf(age);

                // Adding 1 converts the month back to 1-based, with no zero padding: year Y,
                // monthOfYear 5 and day 5 give "Y-6-5 00:00:00".
                String dateTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 00:00:00";

                String date = utility.convertToDisplayDateFormat(dateTime);
                editTextDob.setText(date);
            }
        }, currentYear, currentMonth - 1, currentDay);

        // cal is still the current time, so the picker allows any date up to today; the 18-year
        // limit is enforced only on next.
        datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());

        return datePickerDialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                Calendar c = Calendar.getInstance();
                // Cutoff is the current moment moved back 18 years.
                c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 18);
                if (dateOfBirth != null) {
                    // Rejects dates on or after the cutoff, so the birth date must lie strictly
                    // before it.
                    if (!dateOfBirth.before(c.getTime())) {
                        utility.showToast(getResources().getString(R.string.invalid_dob_limit));
                        return;
                    }

                    // This local shadows the Date field; the shown text is read back and converted
                    // to saving format for storage.
                    String dateOfBirth = utility.convertToSavingDateFormat(editTextDob.getText().toString().trim());
                    // matches("") is true only for an empty string, so a null or empty conversion
                    // result is refused.
                    if (dateOfBirth != null && !dateOfBirth.matches("")) {
                        activityRegistration.dob = dateOfBirth;
                        mUserDetails.next();
                    } else {
                        utility.showToast(getResources().getString(R.string.invalid_dob));
                    }
                } else {
                    utility.showToast(getResources().getString(R.string.invalid_dob));
                }
                break;
            case R.id.layoutAnswer:
            case R.id.editTextDob:
                // Each tap builds a new dialog, preset from the field's current text.
                DatePickerDialog datePickerDialog = createDatePicker(getContext(), editTextDob, REG);
                datePickerDialog.show();
                break;

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Hides the soft keyboard whenever this page becomes visible to the user.
            utility.hideKeyboardStatic(ActivityRegistration.getInstance());
        }
    }
}
