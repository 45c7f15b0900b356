/*
 * Shows a multiple-choice survey question as checkbox rows, collects the checked labels and sends
 * them to the host survey activity as a JSON array. getInstance stores the model in the arguments,
 * onViewCreated reads it back, and init builds the rows. For each option, init keeps a checkbox, a
 * row layout and a tick image in three lists at the same index. onCheckedChanged keeps
 * selectedOptionList in step with the checkboxes and shows the Other box while its row is checked.
 * On Next, the box text becomes an "Other <text>" entry; the fragment then checks that something
 * was chosen and calls saveAnswer.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.questionmodels.McqMultiple;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMcqMultiple extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Utility utility = AppController.getInstance().getUtility();
    private BaseActivitySurvey activity;
    private Button prevButton;
    private String isConditional;
    private McqMultiple model;
    private static final String TAG = "FragmentRoutine";
    /**
     * Labels of checked rows in the order they were checked, plus at most one "Other <text>" entry
     * added by onClick. This order is the order of the answer array that is sent.
     */
    private ArrayList<String> selectedOptionList = new ArrayList<String>();
    /**
     * checkBoxList, mainLayoutList and tickImageViewList are filled together in init, so one index
     * names the same row in all three; onCheckedChanged relies on that.
     */
    private ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();
    private ArrayList<RelativeLayout> mainLayoutList = new ArrayList<RelativeLayout>();
    private ArrayList<ImageView> tickImageViewList = new ArrayList<ImageView>();
    private BaseActivitySurvey baseActivitySurvey;
    private BaseFragment.ViewInterface mCallback;
    /**
     * Null when no option equals the other marker exactly; otherwise hidden until the Other
     * checkbox is checked.
     */
    private EditText editTextOther;
    /**
     * Holds the Other entry last added to selectedOptionList, so a later Next press can remove
     * exactly that entry before adding a new one.
     */
    ArrayList<String> otherOptionList = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mcq_multiple, container, false);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws if the host is not a BaseActivitySurvey. A host that lacks
        // ViewInterface, by contrast, only leaves mCallback null.
        activity = (BaseActivitySurvey) context;
        try {
            mCallback = (BaseFragment.ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * The model is also kept in the arguments, so a fragment re-created by the system reads it back
     * in onViewCreated.
     */
    public static FragmentMcqMultiple getInstance(McqMultiple model) {
        FragmentMcqMultiple fragment = new FragmentMcqMultiple();
        fragment.model = model;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        utility.hideKeyboardStatic(getActivity());
        // Read from the arguments so a re-created fragment gets the model back. A null model
        // leaves the view with no rows and no button listeners.
        model = (McqMultiple) getArguments().getSerializable("options");
        if (model != null) {
            init(model, view);
        }
    }

    private void init(McqMultiple model, View view) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView questionTextView = (TextView) view.findViewById(R.id.textViewMessage);
        questionTextView.setText(model.questionText);
        LinearLayout optionsLayout = (LinearLayout) view.findViewById(R.id.parentLayoutOptions);

        // The get(0) below needs at least one option, or it throws IndexOutOfBoundsException.
        ArrayList<String> optionsList = model.optionList;
        View inflatedLayoutOptions;
        isConditional = model.conditional;
        // The marker becomes a row labelled " Other", followed by a hidden edit box. Entries
        // matching hiddenOther, trimmed and ignoring case, are skipped. When the list starts with
        // the marker, rows are built in reverse order, so Other comes last.
        String otherMarker = "@123#other";
        String hiddenOther = "Other#";

        // When the list starts with the "other" marker, the options are shown in reverse order
        if (optionsList.get(0).equals(otherMarker)) {
            for (int i = optionsList.size() - 1; i >= 0; i--) {
                String option = optionsList.get(i);
                if (!option.trim().equalsIgnoreCase(hiddenOther)) {
                    inflatedLayoutOptions = inflater.inflate(R.layout.inner_mcq_multiple, null);
                    CheckBox checkBox = (CheckBox) inflatedLayoutOptions.findViewById(R.id.checkbox);
                    RelativeLayout relativeLayout = (RelativeLayout) inflatedLayoutOptions.findViewById(R.id.relativeLayout);
                    ImageView imageViewTick = (ImageView) inflatedLayoutOptions.findViewById(R.id.imageViewTick);
                    // A transparent button drawable hides the check box itself, so selection shows
                    // only through the row colour and tick set in onCheckedChanged.
                    checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (option.trim().equalsIgnoreCase(otherMarker)) {
                        checkBox.setText(" Other");
                    } else {
                        checkBox.setText(option);
                    }

                    // onCheckedChanged finds this checkbox in checkBoxList, which receives it a
                    // few lines below before any user tap can fire the listener.
                    checkBox.setOnCheckedChangeListener(this);
                    optionsLayout.addView(inflatedLayoutOptions);

                    if (option.equals(otherMarker)) {
                        View editLayout = inflater.inflate(R.layout.single_edittext, optionsLayout, false);
                        editTextOther = (EditText) editLayout.findViewById(R.id.editTextOther);
                        editTextOther.setVisibility(View.GONE);
                        optionsLayout.addView(editTextOther);
                    }

                    // Added together so all three lists keep the same index for this row.
                    checkBoxList.add(checkBox);
                    tickImageViewList.add(imageViewTick);
                    mainLayoutList.add(relativeLayout);
                }
            }
        } else {
            // Builds rows the same way as the loop above, but in list order.
            for (int i = 0; i < optionsList.size(); i++) {
                String option = optionsList.get(i);
                if (!option.trim().equalsIgnoreCase(hiddenOther)) {
                    inflatedLayoutOptions = inflater.inflate(R.layout.inner_mcq_multiple, null);
                    CheckBox checkBox = (CheckBox) inflatedLayoutOptions.findViewById(R.id.checkbox);
                    RelativeLayout relativeLayout = (RelativeLayout) inflatedLayoutOptions.findViewById(R.id.relativeLayout);
                    ImageView imageViewTick = (ImageView) inflatedLayoutOptions.findViewById(R.id.imageViewTick);
                    checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (option.trim().equalsIgnoreCase(otherMarker)) {
                        checkBox.setText(" Other");
                    } else {
                        checkBox.setText(option);
                    }

                    checkBox.setOnCheckedChangeListener(this);
                    optionsLayout.addView(inflatedLayoutOptions);

                    if (option.equals(otherMarker)) {
                        View editLayout = inflater.inflate(R.layout.single_edittext, optionsLayout, false);
                        editTextOther = (EditText) editLayout.findViewById(R.id.editTextOther);
                        editTextOther.setVisibility(View.GONE);
                        optionsLayout.addView(editTextOther);
                    }

                    checkBoxList.add(checkBox);
                    tickImageViewList.add(imageViewTick);
                    mainLayoutList.add(relativeLayout);
                }
            }
        }


        baseActivitySurvey = (BaseActivitySurvey) getActivity();
        Button nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        prevButton = (Button) view.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);

        // Hands the serial label and both buttons to the host to set up.
        mCallback.onViewUpdate(textViewSerial, prevButton, nextButton);
    }

    /**
     * Does nothing until init has found the button.
     */
    public void showHidePrevButton(boolean show) {
        if (prevButton != null) {
            if (show) {
                prevButton.setVisibility(View.VISIBLE);
            } else {
                prevButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevButton:
                if (activity != null) {
                    activity.prevClick();
                }
                break;
            case R.id.nextButton:
                // Example: the user types "cats" and presses Next, which adds "Other cats". If
                // they change it to "dogs" and press Next later, "Other cats" is removed and
                // "Other dogs" is added, so only one Other entry is kept.
                if (editTextOther != null && editTextOther.getVisibility() == View.VISIBLE) {
                    if (!editTextOther.getText().toString().trim().isEmpty()) {
                        selectedOptionList.removeAll(otherOptionList);
                        otherOptionList.clear();
                        otherOptionList.add("Other " + editTextOther.getText().toString().trim());
                        Log.e(TAG, "onClick: other entered = " + otherOptionList);
                        selectedOptionList.addAll(otherOptionList);
                    }
                } else if (editTextOther != null && editTextOther.getVisibility() == View.GONE) {
                    selectedOptionList.removeAll(otherOptionList);
                    otherOptionList.clear();
                }

                // Runs after the update above, so a visible but blank box refuses the press even
                // when other options are ticked.
                if (editTextOther != null && (editTextOther.getVisibility() == View.VISIBLE) && (editTextOther.getText().toString().trim().isEmpty())) {
                    utility.showToast("Please enter your choice for Other option.");
                    return;
                }

                // Nothing selected (and no Other text) is refused.
                if (!selectedOptionList.isEmpty()) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("survey_question_id", model.questionId);
                        params.put("answer_type", model.questionType);
                        // Entries keep the order they were checked in, with the Other entry last
                        // whenever the box has text.
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < selectedOptionList.size(); i++) {
                            array.put(selectedOptionList.get(i));
                        }
                        params.put("answer", array);
                        Log.e(TAG, "onClick: " + params);
                        activity.saveAnswer(model.questionId, params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        utility.showToast("Sorry something went wrong..");
                    }
                } else {
                    utility.showToast("Please select at least one option");
                }
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Looks the checkbox up in checkBoxList, then colours the row layout and tick at the same
        // index.
        int position = checkBoxList.indexOf(compoundButton);
        if (isChecked) {
            mainLayoutList.get(position).setBackgroundColor(getResources().getColor(R.color.pink_bg));
            compoundButton.setTextColor(getResources().getColor(R.color.white));
            tickImageViewList.get(position).setVisibility(View.VISIBLE);
            // The Other row's label is not put in selectedOptionList here; onClick adds its typed
            // text at Next.
            if (compoundButton.getText().toString().equalsIgnoreCase(" Other")) {
                if (editTextOther != null) {
                    editTextOther.setVisibility(View.VISIBLE);
                }
            } else {
                // The contains check keeps each label in the list at most once.
                if (!selectedOptionList.contains(compoundButton.getText().toString())) {
                    selectedOptionList.add(compoundButton.getText().toString());
                }
            }
        } else {
            mainLayoutList.get(position).setBackgroundColor(getResources().getColor(R.color.yellow_bg));
            compoundButton.setTextColor(getResources().getColor(R.color.pink_bg));
            tickImageViewList.get(position).setVisibility(View.GONE);
            // For the Other row this finds nothing, since its label is never added.
            if (selectedOptionList.contains(compoundButton.getText().toString())) {
                selectedOptionList.remove(compoundButton.getText().toString());
            }
            if (editTextOther != null && compoundButton.getText().toString().equalsIgnoreCase(" Other"))
                editTextOther.setVisibility(View.GONE);
        }
    }
}
