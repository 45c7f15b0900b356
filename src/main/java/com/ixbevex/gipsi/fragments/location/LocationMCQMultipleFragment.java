/*
 * Shows a multiple-choice location question where several options can be ticked, and posts the
 * chosen answers to the hosting LocationQuestionActivity. getInstance stores the question model in
 * the arguments, onCreateView reads it back and shows the saved location name and address, and
 * init builds one tickable row per option. onCheckedChanged keeps three lists, aligned by index,
 * in step with the rows and adds or removes each checked label in selectedOptionList. When the
 * "@123#other" marker is checked, it also shows a free-text box. The done button calls clicked,
 * which merges the typed text into the selection, validates it and sends a JSON answer through
 * saveAnswer, while skip is handed straight to the activity.
 */
package com.ixbevex.gipsi.fragments.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.greendao.Options;
import com.ixbevex.gipsi.questionmodels.LocationMultipleOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationMCQMultipleFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Question model, set by getInstance and then replaced by the copy in the arguments when
     * onCreateView runs.
     */
    private LocationMultipleOptions options;
    LinearLayout optionsContainer;
    private TextView pointsTextView;
    private TextView mallNameTextView;
    private BaseFragment.ViewInterface mCallback;
    private List<Options> optionsList;
    private Button prevButton;
    private ProgressDialog dialog;
    private String isConditional;
    private ArrayList<TextView> tvList = new ArrayList<>();
    private Utility utility = AppController.getInstance().getUtility();
    private String TAG = getClass().getSimpleName();
    private LocationQuestionActivity locationQuestionActivity;
    private TextView mallAddressTextView;
    SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    /**
     * checkBoxList, mainLayoutList and tickImageViewList are filled together in init, so index i
     * in each list refers to the same row; onCheckedChanged depends on that alignment.
     */
    private ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();
    private ArrayList<RelativeLayout> mainLayoutList = new ArrayList<RelativeLayout>();
    private ArrayList<ImageView> tickImageViewList = new ArrayList<ImageView>();
    /**
     * Labels of the currently checked rows in the order they were checked, plus at most one "Other
     * <text>" entry that clicked adds.
     */
    private ArrayList<String> selectedOptionList = new ArrayList<String>();
    private String answer;
    EditText otherEditText;
    /**
     * Holds the Other entry merged by the last done, so the next done or an unchecked Other can
     * remove it from selectedOptionList.
     */
    ArrayList<String> otherAnswerList = new ArrayList<>();
    TextView skipTextView, doneTextView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The question model is also kept in the arguments bundle, so a fragment recreated by the
     * system reads it back in onCreateView.
     */
    public static LocationMCQMultipleFragment getInstance(LocationMultipleOptions options) {
        LocationMCQMultipleFragment newFragment = new LocationMCQMultipleFragment();
        newFragment.options=options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the bundle that getInstance puts in place.
        options = (LocationMultipleOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.location_multiple_mcq, container, false);
        utility.hideKeyboardStatic(getActivity());
        // The host must be a LocationQuestionActivity, because both skip and clicked call into it.
        locationQuestionActivity = (LocationQuestionActivity) getActivity();
        mallNameTextView=view.findViewById(R.id.mallNameTextView);
        mallAddressTextView = view.findViewById(R.id.mallAddressTextView);
        pointsTextView = view.findViewById(R.id.pointsTextView);
        doneTextView = (TextView) view.findViewById(R.id.doneText);
        skipTextView = (TextView) view.findViewById(R.id.skipText);
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationQuestionActivity.skip();
            }
        });

        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The done text runs the same validate-and-submit path as the onClick handler.
                clicked();
            }
        });
        // With a null model nothing is bound and no rows are built, so the three row lists stay
        // empty.
        if(options!=null) {
            String name = sharedPreferences.getLocation();
            // A null or empty preference value leaves the layout's default text in place.
            if (name != null && !name.equals("")) {
                mallNameTextView.setText(name);
            }

            String address = sharedPreferences.getLocationAddress();
            if (address != null && !address.equals("")) {
                mallAddressTextView.setText(address);
            }
            pointsTextView.setText(options.getPoints());
            init(options, view);
        }
        return view;
    }

    private void init(LocationMultipleOptions options, View view) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        optionsContainer = view.findViewById(R.id.parentLayoutOptions);
        View optionViewLayout = null;
        String option = null;

        // The list must hold at least one entry, because the next check reads its first element.
        ArrayList<String> optionList = options.getOptionList();

        TextView textViewQuestionText = view.findViewById(R.id.questionTextView);
        textViewQuestionText.setText(options.getQuestionText());


        // when the list starts with the "other" marker, options are laid out in reverse order
        if (optionList.get(0).equals("@123#other")) {
            // For example, ["@123#other", "Red", "Blue"] produces the rows Blue, Red, Other, so
            // the Other row and its text box end up at the bottom.
            for (int i = optionList.size() - 1; i >= 0; i--) {
                option = optionList.get(i);
                String optionName = option;

                if (!optionName.trim().equalsIgnoreCase("Other#")) {
                    optionViewLayout = layoutInflater.inflate(R.layout.inner_mcq_multiple, null);
                    CheckBox checkBox = (CheckBox) optionViewLayout.findViewById(R.id.checkbox);
                    RelativeLayout relativeLayout = (RelativeLayout) optionViewLayout.findViewById(R.id.relativeLayout);
                    ImageView imageViewTick = (ImageView) optionViewLayout.findViewById(R.id.imageViewTick);
                    // A transparent button drawable hides the standard check mark, so the checked
                    // state shows only through the row background and the tick image.
                    checkBox.setButtonDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    if (optionName.trim().equalsIgnoreCase("@123#other")) {
                        checkBox.setText(" Other");
                    } else {
                        checkBox.setText(optionName);
                    }

                    // The listener is attached while the box is still unchecked, so no callback
                    // fires during setup.
                    checkBox.setOnCheckedChangeListener(this);
                    optionsContainer.addView(optionViewLayout);

                    if (option.equals("@123#other")) {
                        // Only the EditText is added to the container, placed directly below the
                        // Other row. It starts hidden until Other is checked.
                        View otherSingleEdittext = layoutInflater.inflate(R.layout.single_edittext, optionsContainer, false);
                        otherEditText = (EditText) otherSingleEdittext.findViewById(R.id.editTextOther);
                        otherEditText.setVisibility(View.GONE);
                        optionsContainer.addView(otherEditText);
                    }
                    // Added only for rows that are shown, which keeps the index of each row the
                    // same across all three lists.
                    checkBoxList.add(checkBox);
                    tickImageViewList.add(imageViewTick);
                    mainLayoutList.add(relativeLayout);
                }
            }
        } else
        {
            // Forward order is used whenever the first entry is not the Other marker.
            for (int i = 0; i < optionList.size(); i++) {
                option = optionList.get(i);
                String optionName = option;
                if (!optionName.trim().equalsIgnoreCase("Other#")) {
                    optionViewLayout = layoutInflater.inflate(R.layout.inner_mcq_multiple, null);
                    CheckBox checkBox = (CheckBox) optionViewLayout.findViewById(R.id.checkbox);
                    RelativeLayout relativeLayout = (RelativeLayout) optionViewLayout.findViewById(R.id.relativeLayout);
                    ImageView imageViewTick = (ImageView) optionViewLayout.findViewById(R.id.imageViewTick);
                    checkBox.setButtonDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    if (optionName.trim().equalsIgnoreCase("@123#other")) {
                        checkBox.setText(" Other");
                    } else {
                        checkBox.setText(optionName);
                    }

                    checkBox.setOnCheckedChangeListener(this);

                    optionsContainer.addView(optionViewLayout);

                    // In this order the Other row and its text box appear wherever the marker sits
                    // in the list.
                    if (option.equals("@123#other")) {
                        View otherSingleEdittext = layoutInflater.inflate(R.layout.single_edittext, optionsContainer, false);
                        otherEditText = (EditText) otherSingleEdittext.findViewById(R.id.editTextOther);
                        otherEditText.setVisibility(View.GONE);
                        optionsContainer.addView(otherEditText);
                    }
                    checkBoxList.add(checkBox);
                    tickImageViewList.add(imageViewTick);
                    mainLayoutList.add(relativeLayout);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.textViewOption: {
                clicked();
                break;
            }
        }
    }

    /**
     * First brings the Other entry in line with the text box, then validates and builds the
     * payload with loc_question_id, question_points, answer_type and an answer array.
     */
    private void clicked() {    //clicked the next button

        if (otherEditText != null && otherEditText.getVisibility() == View.VISIBLE) {
            if (!otherEditText.getText().toString().trim().isEmpty()) {
                // The typed text is stored as "Other <text>", e.g. "Other parking". The entry from
                // an earlier done is dropped first, and calling removeAll before addAll keeps that
                // same entry from being listed twice when done is tapped again.
                selectedOptionList.removeAll(otherAnswerList);
                otherAnswerList.clear();
                otherAnswerList.add("Other " + otherEditText.getText().toString().trim());
                Log.e(TAG, "onClick: other entered = " + otherAnswerList);
                selectedOptionList.removeAll(otherAnswerList);
                selectedOptionList.addAll(otherAnswerList);
            }
        } else if (otherEditText != null && otherEditText.getVisibility() == View.GONE) {
            // The box is hidden when Other is unchecked, so any Other entry merged by an earlier
            // done is removed here and not sent.
            selectedOptionList.removeAll(otherAnswerList);
            otherAnswerList.clear();

        }


        // This check comes before the empty-selection check. If only Other is ticked and the box
        // is blank, selectedOptionList is empty, but the user sees the prompt to fill in Other
        // rather than the generic one.
        if (otherEditText != null && otherEditText.getVisibility() == View.VISIBLE && otherEditText.getText().toString().trim().isEmpty()) {
            utility.showToast("Please enter your choice for Other option.");
        } else if (selectedOptionList.isEmpty()) {
            utility.showToast("Please select at least one option");
        } else {
            try {
                JSONObject postObject = new JSONObject();
                postObject.put("loc_question_id", options.id);
                postObject.put("question_points", options.getPoints());
                postObject.put("answer_type", options.questionType);
                JSONArray arrayAnswer = new JSONArray();
                // Answers keep the order of selectedOptionList, which is the order the boxes were
                // checked, with the Other entry last as of the latest done.
                for (int k = 0; k < selectedOptionList.size(); k++) {
                    arrayAnswer.put(selectedOptionList.get(k));
                }
                postObject.put("answer", arrayAnswer);
                Log.e(TAG, "onClick: " + postObject);
                locationQuestionActivity.saveAnswer(options.id, postObject);
            } catch (JSONException e) {
                e.printStackTrace();
                utility.showToast("Sorry something went wrong..");
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Finds the row index so the matching background and tick image can be updated; the box
        // must be one that init registered.
        int position = checkBoxList.indexOf(buttonView);    // position 0,1,2..
        if (isChecked) {
            mainLayoutList.get(position).setBackgroundColor(getResources().getColor(R.color.pink_bg));
            buttonView.setTextColor(getResources().getColor(R.color.white));
            tickImageViewList.get(position).setVisibility(View.VISIBLE);

            // Checking Other only reveals the text box; its answer enters the selection later,
            // through clicked.
            if (buttonView.getText().toString().equalsIgnoreCase(" Other")) {
                if (otherEditText != null) {
                    otherEditText.setVisibility(View.VISIBLE);
                }
            } else {
                // The contains check keeps the same label from being added twice when the box
                // toggles repeatedly.
                if (!selectedOptionList.contains(buttonView.getText().toString())) {
                    selectedOptionList.add(buttonView.getText().toString());
                }
            }
        } else {
            mainLayoutList.get(position).setBackgroundColor(getResources().getColor(R.color.yellow_bg));
            buttonView.setTextColor(getResources().getColor(R.color.pink_bg));
            tickImageViewList.get(position).setVisibility(View.GONE);
            // remove(Object) drops the first matching label.
            if (selectedOptionList.contains(buttonView.getText().toString())) {
                selectedOptionList.remove(buttonView.getText().toString());
            }

            // Hiding the box makes the next clicked take its GONE branch and drop the merged Other
            // entry; the typed text stays in the box.
            if (otherEditText != null && buttonView.getText().toString().equalsIgnoreCase(" Other")) {
                otherEditText.setVisibility(View.GONE);
            }
        }
    }
}
