/*
 * Shows a percentage-split survey question: one editable number row per option, a live total, and
 * previous/next buttons. init builds the rows and keeps them in viewList, and two readers walk
 * that list in option order. checkTotal runs on every edit to cap entries and refresh tvTotal, and
 * the next-button handler collects the values. Next saves the answer through the hosting
 * BaseActivitySurvey only when the entries add up to exactly 100. makeCall and the
 * VolleyServerCallback methods share the dialog field: makeCall shows it before posting, and each
 * callback hides it.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.MultipleOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPercentageManual extends BaseFragment implements View.OnClickListener, VolleyServerCallback {

    private final String TAG = getClass().getSimpleName();

    private Questions model;

    /**
     * Host activity set in onAttach; init hands it the serial label and both buttons through
     * onViewUpdate.
     */
    private ViewInterface mCallback;

    private Utility utility = AppController.getInstance().getUtility();

    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();

    private MultipleOptions options;

    private BaseActivitySurvey baseActivitySurvey;

    private LayoutInflater inflater;

    private Button nextButton;

    /**
     * Progress dialog created by makeCall and closed by whichever server callback fires.
     */
    private ProgressDialog dialog;

    /**
     * One inflated row per option, in the same order as the option list; each row holds the
     * heading and the number field that checkTotal and onClick look up by id.
     */
    private ArrayList<View> viewList = new ArrayList<>();

    private int total = 0;

    private TextView tvTotal;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ViewInterface only gets a printed stack trace here,
            // and mCallback stays null.
            mCallback = (ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_survey_6, null);
        Utility.hideKeyboardStatic(getActivity());
        // options comes from getInstance's arguments. Without it the layout is returned
        // unpopulated and its buttons get no listeners.
        options = (MultipleOptions) getArguments().getSerializable("options");
        if (options != null) {
            init(view, options);
        }
        return view;

    }

    /**
     * Inflates the row layout once per option text, giving each field a watcher that reruns
     * checkTotal and a focus listener that recolours the row. Rows go into both the on-screen
     * container and viewList in list order, so headings and values stay paired when read back.
     * With an empty option list no rows exist, the sum on next is 0, and only the 100% toast is
     * shown.
     */
    private void init(View rootView, MultipleOptions model) {

        inflater = LayoutInflater.from(getContext());

        View view = null;

        TextView tvQuestion = (TextView) rootView.findViewById(R.id.textViewMessage);

        TextView tvSerial = (TextView) rootView.findViewById(R.id.textViewSerial);

        tvQuestion.setText(model.getQuestionText());

        LinearLayout llLayout = (LinearLayout) rootView.findViewById(R.id.layout);

        tvTotal = (TextView) rootView.findViewById(R.id.tvTotal);

        ArrayList<String> optionsList = model.getOptionList();

        for (int i = 0; i < optionsList.size(); i++) {

            String text = optionsList.get(i);

            view = inflater.inflate(R.layout.inner_layout_per_manual, null);

            TextView tvHead = (TextView) view.findViewById(R.id.textViewHead);

            final EditText etValue = (EditText) view.findViewById(R.id.textViewValue);

            etValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // recalculate the total on every edit
                    checkTotal();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            etValue.setOnFocusChangeListener(new FocusChangeLis(tvHead, etValue));

            tvHead.setText(text);

            viewList.add(view);

            llLayout.addView(view);
        }


        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        // Previous and next are forwarded to this activity, so the cast requires the fragment to
        // be hosted by a BaseActivitySurvey.
        baseActivitySurvey = (BaseActivitySurvey) getActivity();


        Button prevButton = (Button) rootView.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);

        mCallback.onViewUpdate(tvSerial, prevButton, nextButton);
    }

    /**
     * Walks the rows in order with a running total and caps any field that would push it past 100
     * to whatever is left. For entries 60, 50 and 10: 60 gives a total of 60; 60+50=110, so the
     * second field is rewritten to 40 and the total becomes 100; 100+10=110, so the third field is
     * rewritten to 0. tvTotal then reads 100, and each capped field raises the max-100 toast.
     */
    private void checkTotal() {

        int total = 0;

        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);

            EditText etValue = (EditText) view.findViewById(R.id.textViewValue);

            int value;

            // Blank or non-numeric text counts as 0, so a cleared field simply drops out of the
            // sum.
            try {
                value = Integer.parseInt(etValue.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
                value = 0;
            }
            Log.e(TAG, "checkTotal: total = " + total + " value = " + value);

            int sum = total + value;

            if (sum > 100) {
                Log.e(TAG, "checkTotal: sum is greater than 100");

                // clamp this field so the running total stays at 100
                int remaining = 100 - total;

                // Equivalent to setting total to 100, since remaining is 100 minus total.
                total = total + remaining;

                etValue.setText(String.valueOf(remaining));

                utility.showToast(getString(R.string.max_100_percent));

            } else {
                Log.e(TAG, "checkTotal: sum is less");
                total = sum;
            }

            // Written inside the loop, so the value left on screen is the one written after the
            // final row.
            tvTotal.setText(String.valueOf(total));

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.prevButton:

                baseActivitySurvey.prevClick();

                break;
            case R.id.nextButton:

                // Each row becomes a heading-to-value entry with the value stored as a string, and
                // blank fields are stored as "0". Rows with the same heading text overwrite each
                // other in the JSON object.
                JSONObject json = null;
                int total = 0;

                try {

                    json = new JSONObject();

                    total = 0;

                    for (int i = 0; i < viewList.size(); i++) {
                        View view = viewList.get(i);

                        TextView etValue = (TextView) view.findViewById(R.id.textViewValue);
                        TextView tvHead = (TextView) view.findViewById(R.id.textViewHead);

                        String headText = tvHead.getText().toString().trim();

                        int value;

                        try {
                            value = Integer.parseInt(etValue.getText().toString().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                            value = 0;
                        }
                        Log.e(TAG, "onClick: value" + value);

                        json.put(headText, String.valueOf(value));

                        total += value;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Only an exact 100 is accepted; any other total, including one below 100, gets
                // the same toast that checkTotal uses for overshooting.
                if (total == 100) {

                    try {

                        // The saved answer carries the question id, its type and the
                        // heading-to-percentage map, and is handed to the activity under that same
                        // question id.
                        JSONObject object = new JSONObject();

                        object.put("survey_question_id", options.getQuestionId());

                        object.put("answer_type", options.getQuestionType());

                        object.put("answer", json);

                        baseActivitySurvey.saveAnswer(options.getQuestionId(), object);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        utility.showToast("Sorry something went wrong..");
                    }
                } else {
                    utility.showToast(getString(R.string.max_100_percent));
                }

                break;
        }
    }

    /**
     * Posts an answer when a connection is available. The dialog is shown first, the JSON is
     * wrapped by createAnswerJson with the mission id, and the post uses request code 1457, whose
     * outcome arrives in the callbacks below. When offline it only shows the internet toast, and
     * no dialog is created.
     */
    private void makeCall(JSONObject json, String missionId) {

        if (utility.isConnectingToInternet()) {

            dialog = utility.showProgressDialog(getActivity(), getString(R.string.please_wait));

            try {

                json = utility.createAnswerJson(getActivity(), missionId, json);

                new VolleyServerCall(this).postWithJSON(URLs.URL_POST_ANSWERS, json, 1457);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            utility.showInternetToast();
        }
    }


    @Override
    public void onSuccess(JSONObject response, int requestCode) {

        Log.e(TAG, "onSuccess: " + response);

        utility.hideProgressDialog(dialog);

        ((BaseActivitySurvey) getActivity()).nextClick();
    }

    @Override
    public void onFailure(JSONObject response, int requestCode) {

        utility.hideProgressDialog(dialog);

        try {
            JSONArray jsonArray = response.getJSONArray("message");
            utility.showToast(jsonArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String response, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(response.toString());
    }

    @Override
    public void onInvalidAccessToken(String response, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(response.toString());
    }

    /**
     * Recolours a row's heading and field as the field gains or loses focus. While focused the row
     * shows white text on the pink background with a white cursor; otherwise it shows dark pink
     * text on the yellow background.
     */
    private class FocusChangeLis implements View.OnFocusChangeListener {

        TextView head;
        EditText editText;


        public FocusChangeLis(TextView head, EditText editText) {
            this.head = head;
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {

                head.setTextColor(getResources().getColor(R.color.white));
                editText.setTextColor(getResources().getColor(R.color.white));
                head.setHintTextColor(getResources().getColor(R.color.white));
                editText.setHintTextColor(getResources().getColor(R.color.white));

                setCursorDrawableColor(editText, getResources().getColor(R.color.white));

                head.setBackgroundColor(getResources().getColor(R.color.pink_bg));
                editText.setBackgroundColor(getResources().getColor(R.color.pink_bg));

            } else {

                head.setTextColor(getResources().getColor(R.color.pink_button_dark_bg));
                editText.setTextColor(getResources().getColor(R.color.pink_button_dark_bg));
                head.setHintTextColor(getResources().getColor(R.color.pink_button_dark_bg));
                editText.setHintTextColor(getResources().getColor(R.color.pink_button_dark_bg));

                head.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                editText.setBackgroundColor(getResources().getColor(R.color.yellow_bg));

            }
        }

        // Tints the cursor by replacing the editor's private cursor drawables via reflection.
        private void setCursorDrawableColor(EditText editText, int color) {
            // Both cursor drawables are built from the field's own cursor resource and tinted with
            // SRC_IN, which keeps their shape and replaces their colour. Any reflection failure is
            // swallowed, leaving the default cursor.
            try {
                Field fCursorDrawableRes =
                        TextView.class.getDeclaredField("mCursorDrawableRes");
                fCursorDrawableRes.setAccessible(true);
                int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
                Field fEditor = TextView.class.getDeclaredField("mEditor");
                fEditor.setAccessible(true);
                Object editor = fEditor.get(editText);
                Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
                fCursorDrawable.setAccessible(true);
                Drawable[] drawables = new Drawable[2];
                drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
                drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
                drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                fCursorDrawable.set(editor, drawables);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Only relabels the next button, and does nothing when called before init has found it or when
     * the view was built without options.
     */
    public void setFinishButton() {
        if (nextButton != null) {
            nextButton.setText(getResources().getString(R.string.finish));
        }
    }

    /**
     * The model is kept in the fragment arguments too, and onCreateView populates the view only
     * when it is set.
     */
    public static FragmentPercentageManual getInstance(MultipleOptions model) {
        FragmentPercentageManual fragment = new FragmentPercentageManual();
        // The field is set at once, but onCreateView reloads it from the arguments, which the
        // framework keeps when it recreates the fragment.
        fragment.options = model;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", model);
        fragment.setArguments(bundle);
        return fragment;
    }
}
