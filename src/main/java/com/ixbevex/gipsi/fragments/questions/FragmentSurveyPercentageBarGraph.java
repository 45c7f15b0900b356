/*
 * Asks the user to split 100 percent across a question's options, with one SeekBar row per option,
 * and hands the split to the hosting survey activity. init inflates a row per option and keeps a
 * MySeek per row in barList, in option order. Each bar snaps to steps of 5 and stores its value in
 * its MySeek. On each release the total is checked and shown as either an error or "Perfect". When
 * only one bar is still untouched, it is filled with the remainder after a short delay. Next sends
 * a title-to-percentage JSON object to saveAnswer only when the stored values add up to 100, and
 * otherwise shows a popup; makeCall and the callback methods form a posting path that shows and
 * hides a progress dialog.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.customviews.ProgressBarAnimation;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.MultipleOptions;
import com.ixbevex.gipsi.utils.AlertDialogInterface;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSurveyPercentageBarGraph extends BaseFragment implements View.OnClickListener, VolleyServerCallback, AlertDialogInterface {

    private MultipleOptions options;
    private LinearLayout seekbarLayout;
    private Utility utility = AppController.getInstance().getUtility();
    private Button nextButton;
    private ProgressDialog dialog;
    private BaseActivitySurvey baseActivitySurvey;
    /**
     * One MySeek per option row, in option order, so a bar's position in this list equals its
     * option index and its id.
     */
    private ArrayList<MySeek> barList = new ArrayList<>();
    private String TAG = this.getClass().getSimpleName();
    private ViewInterface mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // As with the other survey fragments, the host must implement ViewInterface, because
            // init calls mCallback without a null check.
            mCallback=(ViewInterface)context;
        }catch (ClassCastException cce){
            cce.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_survey_per_bar_graph, container, false);
        Utility.hideKeyboardStatic(getActivity());
        // Without an options argument, init is skipped and the layout stays empty.
        options = (MultipleOptions) getArguments().getSerializable("options");
        if (options != null) {
            init(root, options);
        }
        return root;
    }

    private void init(View rootView, MultipleOptions options) {

        TextView textViewMessage = rootView.findViewById(R.id.textViewMessage);

        textViewMessage.setText(options.getQuestionText());


        seekbarLayout = rootView.findViewById(R.id.linearLayoutSeekbar);


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ArrayList<String> optionList = options.getOptionList();
        for (int i = 0; i < optionList.size(); i++) {

            String optionStatement = optionList.get(i);

            // Rows are inflated with seekbarLayout as parent for layout params but not attached;
            // addView below attaches each row after its MySeek is in barList.
            View optionView = inflater.inflate(R.layout.seekbar_layout, seekbarLayout, false);
            TextView textViewName = optionView.findViewById(R.id.textViewMessage);
            textViewName.setText(optionStatement);

            final TextView countTv = optionView.findViewById(R.id.textViewCount);
            countTv.setText("0");

            SeekBar seekbar = optionView.findViewById(R.id.seekbar);
            // A range of 0 to 100 lets one bar hold the whole 100 percent.
            seekbar.setMax(100);

            final MySeek mySeek = new MySeek();

            // id is the option index and, together with the SeekBar instance, is what
            // MySeek.equals compares, which the indexOf call in the release handler relies on.
            mySeek.id = i;
            mySeek.seekbar = seekbar;
            mySeek.title = optionStatement;

            // Captured so the release handler can find this row's MySeek in barList by position.
            final int index = i;
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    Log.e(TAG, "onProgressChanged: " + progress);

                    // snap the progress to the nearest multiple of 5
                    int fixedProgress = Math.round(progress / 5f) * 5;

                    // Writing the snapped value back keeps the thumb on a step; if this calls the
                    // listener again, the value is already a multiple of 5 and maps to itself.
                    seekBar.setProgress(fixedProgress);

                    countTv.setText("" + fixedProgress);

                    // The stored value, not the SeekBar's own, is what totals and the answer JSON
                    // use.
                    mySeek.progress = fixedProgress;

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.e(TAG, "onStartTrackingTouch: ");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    Log.e(TAG, "onStopTrackingTouch: ");
                    MySeek releasedBar = barList.get(index);
                    // enabled marks a bar the user has released at least once; bars never touched
                    // stay disabled and count as 0 in totals.
                    releasedBar.setEnabled(true);


                    final TextView totalErrorTv = rootView.findViewById(R.id.totalErrorTv);
                    final View dividerView = rootView.findViewById(R.id.dividerView);
                    int enabledCount = releasedBar.getEnableCount(barList);

                    final int totalProgess = getTotalProgress(barList);
                    // Untouched bars count as 0: 40, 35 and an untouched third bar give 75, so the
                    // error text and pink divider are shown.
                    if (totalProgess != 100) {
                        dividerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pink_bg));
                        totalErrorTv.setText(getString(R.string.total_must_be_hundread));

                        int color = ContextCompat.getColor(getActivity(), R.color.pink_bg);
                        totalErrorTv.setTextColor(color);

                        totalErrorTv.setVisibility(View.VISIBLE);
                    } else {
                        int color = ContextCompat.getColor(getActivity(), android.R.color.holo_green_light);
                        dividerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.yellow_bg));

                        totalErrorTv.setTextColor(color);
                        totalErrorTv.setText("Perfect");
                    }
                    Log.e(TAG, "onStopTrackingTouch: " + enabledCount + " count" + (optionList.size() - 1));

                    // only one bar left untouched: fill it with the remainder
                    if (enabledCount == optionList.size() - 1) {
                        Log.e(TAG, "Final bar is here ");

                        // The first bar still disabled; with exactly n-1 enabled there is exactly
                        // one, so this is not null here, and indexOf locates it through
                        // MySeek.equals.
                        MySeek disabledSeek = releasedBar.getDisabledSeekbar(barList);
                        int finalBarIndex = barList.indexOf(disabledSeek);
                        final MySeek finalSeek = barList.get(finalBarIndex);

                        // Marking it enabled here is what stops the auto-fill from running a
                        // second time.
                        finalSeek.setEnabled(true);
                        finalSeek.seekbar.setClickable(false);

                        if (finalSeek != null) {

                            // If the touched bars already exceed 100, there is no positive
                            // remainder, so the last bar is not filled and is made clickable
                            // again.
                            if (totalProgess > 100) {
                                finalSeek.seekbar.setClickable(true);
                            } else {
                                // The Handler is bound to the thread that creates it, here the UI
                                // thread, so the runnable runs there after 1000 ms.
                                Handler handler = new Handler();

                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) // the page has gone meanwhile (left or re-created)
                                            return;
                                        ProgressBarAnimation anim = new ProgressBarAnimation(finalSeek.seekbar, 500);
                                        // Animates the last bar over 500 ms to the remainder
                                        // computed at release time: 40 and 35 on the other two
                                        // bars give 25.
                                        anim.setProgress(100 - totalProgess);

                                        // The status is set to Perfect directly, without summing
                                        // barList again.
                                        dividerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.yellow_bg));

                                        int color = ContextCompat.getColor(getActivity(), android.R.color.holo_green_light);
                                        totalErrorTv.setTextColor(color);
                                        totalErrorTv.setText("Perfect");

                                    }
                                };
                                handler.postDelayed(runnable, 1000);

                            }

                        }
                    }


                }
            });
            barList.add(mySeek);
            seekbarLayout.addView(optionView);

        }

        nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        baseActivitySurvey = (BaseActivitySurvey) getActivity();

        Button prevButton=rootView.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        TextView textViewSerial=rootView.findViewById(R.id.textViewSerial);

        mCallback.onViewUpdate(textViewSerial,prevButton,nextButton);
    }

    /**
     * Sums the stored progress of every bar; an empty list gives 0.
     */
    public int getTotalProgress(ArrayList<MySeek> seekArrayList) {

        int total = 0;

        for (MySeek seek : seekArrayList) {
            total += seek.progress;
        }
        return total;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.prevButton:
                baseActivitySurvey.prevClick();
                break;
            case R.id.nextButton:
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("survey_question_id", options.getQuestionId());
                    jsonObject.put("answer_type", options.getQuestionType());
                    JSONObject answerJson = new JSONObject();
                    int total = 0;
                    for (int i = 0; i < barList.size(); i++) {

                        MySeek bar = barList.get(i);
                        // Each option's text becomes a key with its percentage as the value; two
                        // options with identical text end up as one key holding the later value,
                        // while total still counts both.
                        answerJson.put(bar.title, bar.progress);
                        Log.e(TAG, "onClick: progress = " + bar.progress);

                        total += bar.progress;
                        Log.e("STATUS", "onClick: " + barList.get(i).progress);

                    }
                    jsonObject.put("answer", answerJson);

                    // Only an exact total of 100 is saved: 40, 35 and 20 give 95 and open the
                    // popup instead.
                    if (total == 100) {
                        baseActivitySurvey.saveAnswer(options.getQuestionId(), jsonObject);
                    } else {
                        showPopup("Total must be 100,\ncurrent total is " + total);
                    }

                } catch (Exception e) {
                    // Any failure while building the JSON or saving ends here with a toast, and
                    // nothing is saved.
                    e.printStackTrace();
                    utility.showToast("Sorry something went wrong..!");
                }


                break;
        }
    }

    /**
     * Builds a one-button alert from the alert layout through utility.getPopup and shows the
     * message; the button only dismisses the dialog.
     */
    private void showPopup(String message){
        FragmentActivity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.alert, null);
        final Dialog popup = utility.getPopup(getActivity(), root, false);

        TextView textView= popup.findViewById(R.id.textViewMessage);
        textView.setText(message);
        Button button= popup.findViewById(R.id.buttonYes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.show();

    }


    /**
     * options is set on a field and kept in the arguments Bundle for a re-created fragment.
     */
    public static FragmentSurveyPercentageBarGraph getInstance(MultipleOptions options) {
        FragmentSurveyPercentageBarGraph fragment = new FragmentSurveyPercentageBarGraph();
        fragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }


    //make server call, posting the answer json built from the given mission id and answer
    private void makeCall(JSONObject jsonObject, String missionId) {
        if (utility.isConnectingToInternet()) {
            // Stored in the field so that each callback below can hide it; 1457 comes back to them
            // as requestcode.
            dialog = utility.showProgressDialog(getActivity(), "Please wait..");
            try {
                JSONObject answerJson = utility.createAnswerJson(getActivity(), missionId, jsonObject);
                VolleyServerCall call = new VolleyServerCall(this);
                call.postWithJSON(URLs.URL_POST_ANSWERS, answerJson, 1457);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, nothing is posted and no dialog is shown.
            utility.showInternetToast();
        }
    }

    @Override
    public void onSuccess(JSONObject result, int requestcode) {
        Log.e(TAG, "onSuccess: " + result);
        utility.hideProgressDialog(dialog);
        BaseActivitySurvey activity = (BaseActivitySurvey) getActivity();
        // A successful post moves the host survey to its next question.
        activity.nextClick();
    }


    @Override
    public void onFailure(JSONObject failureResult, int requestcode) {
        utility.hideProgressDialog(dialog);
        try {
            // A body without a readable message array falls back to the internal_error text.
            JSONArray array = failureResult.getJSONArray("message");
            utility.showToast(array.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
            utility.showToast(getResources().getString(R.string.internal_error));
        }
    }

    @Override
    public void onJsonException(String exception, int requestcode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(exception.toString());
    }

    @Override
    public void onInvalidAccessToken(String reauthenticate_access_token, int requestcode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(reauthenticate_access_token.toString());
    }

    @Override
    public void onPositiveButtonClick(int requestcode) {

    }

    @Override
    public void onNegativeButtonClick(int requestcode) {

    }

    /**
     * Per-row state: option index, SeekBar, option text, the last snapped value and whether the
     * bar has been released. As an inner class, each instance is tied to this fragment.
     */
    public class MySeek {

        private int id;
        private int progress;
        private SeekBar seekbar;
        private String title;
        private boolean enabled;

        @Override
        public boolean equals(Object obj) {

            boolean flag = false;
            if (obj != null) {

                MySeek entry=(MySeek)obj;
                // Equal only when both the index and the very same SeekBar object match, so
                // indexOf in the release handler finds a row only among barList's own entries.
                flag = (this.id == entry.id) && (seekbar==entry.seekbar);
            }
            return flag;
        }

        public void setEnabled(boolean status) {
            enabled = status;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Counts released bars in the given list; it does not read this instance's own fields, so
         * it can be called on any entry.
         */
        public int getEnableCount(ArrayList<MySeek> list) {

            int count = 0;

            for (MySeek seek : list) {
                if (seek.isEnabled()) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Returns the first unreleased bar in list order, or null when every bar has been
         * released.
         */
        public MySeek getDisabledSeekbar(ArrayList<MySeek> list) {

            for (MySeek seek : list) {
                if (!seek.isEnabled()) {
                    return seek;
                }
            }

            return null;

        }
    }

}
