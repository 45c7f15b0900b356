/*
 * Builds one labelled spinner row for each option group of the question kept in the arguments, and
 * turns the chosen items into a JSON answer for the host activity. onAttach must run before
 * onCreateView, because init hands the serial text view and both buttons to the ViewInterface host
 * that onAttach stored. init fills spinnerViewList in group order, and the next button walks that
 * list to build the answer. The touch and selection handlers only restyle views. makeCall and the
 * VolleyServerCallback methods share the dialog field: the call opens the progress dialog and each
 * callback closes it.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.greendao.SubOptions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.models.SpinnerOptions;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.DropDown;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one question as a column of labelled spinners, one per option group. The answer is a JSON
 * object that maps each group label to the chosen item. The question arrives through
 * getInstance(), which also keeps it in the arguments.
 */
public class FragmentSurveyDropdown extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, VolleyServerCallback {

    /**
     * Both helpers are read from the AppController singleton when the fragment object is
     * constructed, so that singleton must exist by then.
     */
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    private Utility utility = AppController.getInstance().getUtility();
    private Button nextButton;
    private ViewInterface mCallback;
    private LayoutInflater inflater;
    /**
     * init appends one entry per option group, in the order of getOptionList(). onClick reads the
     * entries in the same order, so the keys go into the answer object in display order.
     */
    private ArrayList<SpinnerOptions> spinnerViewList = new ArrayList<>();
    private String TAG = getClass().getSimpleName();
    /**
     * spinner, textViewSpinnerTitle and layoutSpinner are overwritten on each pass of init's loop.
     * Afterwards they refer to the last row's views, and spinnerClicked and onItemClick restyle
     * those views.
     */
    private Spinner spinner;
    private TextView textViewSpinnerTitle;
    private LinearLayout layoutSpinner;
    private Questions model;
    private ProgressDialog dialog;
    private DropDown options ;
    private BaseActivitySurvey baseActivitySurvey;
    /**
     * The placeholder goes in at position 0 of every adapter, so each spinner starts on it.
     * onClick matches it, ignoring case and spaces, to find rows that have no answer yet.
     */
    private final String SELECT_ANSWER = "Select answer";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement ViewInterface, only the stack trace is printed and
            // mCallback stays null. init then throws a NullPointerException at onViewUpdate.
            mCallback = (BaseFragment.ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_survey_dropdown, container, false);
        Utility.hideKeyboardStatic(getActivity());


        // Options are kept in the arguments bundle too, so a fragment that the system recreates
        // reads them back here. Without them only the bare layout shows, with no buttons wired.
        options = (DropDown) getArguments().getSerializable("options");
        if (options != null) {
            init(view, options);
        }


        return view;
    }

    private void init(View view, DropDown options) {
        inflater = LayoutInflater.from(getContext());
        ArrayList<DropDown.Options> list;
        HashSet<SubOptions> mainOptions = new HashSet<>();
        list = options.getOptionList();
        TextView textViewQuestion = (TextView) view.findViewById(R.id.textViewMessage);
        textViewQuestion.setText(options.getQuestionText());
        TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
        // Rows are added to this layout in the order of the option groups, top to bottom.
        LinearLayout parentLinearLayout = (LinearLayout) view.findViewById(R.id.parentSpinnerLayout);
        for (DropDown.Options optionGroup : list) {

            ArrayList<String> optionItems = new ArrayList<>();
            View spinnerView;
            // With a null parent the row's root layout attributes are dropped, and addView below
            // gives the row default LinearLayout parameters.
            spinnerView = inflater.inflate(R.layout.spinner_options_layout, null);
            textViewSpinnerTitle = (TextView) spinnerView.findViewById(R.id.textViewSpinnerTitle);
            textViewSpinnerTitle.setText(optionGroup.getOptionName());
            spinner = (Spinner) spinnerView.findViewById(R.id.spinner);
            layoutSpinner = (LinearLayout) spinnerView.findViewById(R.id.layoutSpinner);
            Utility.setTintColorToView(spinner, getResources().getColor(R.color.white));
            // A copy, so the question in the arguments keeps only its own items for a re-created page.
            optionItems.addAll(optionGroup.getOptionItemList());
            // Example: the items ["Red", "Blue"] become ["Select answer", "Red", "Blue"] in the
            // adapter. The group's own list keeps two items.
            optionItems.add(0, SELECT_ANSWER);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_dropdown, optionItems);
            SpinnerOptions spinnerOptions = new SpinnerOptions();
            // The group name becomes the key for this row's answer in the JSON that onClick
            // builds.
            spinnerOptions.setLabel(optionGroup.getOptionName());
            spinnerOptions.setOptionList(optionGroup.getOptionItemList());
            spinnerOptions.setSpinnerView(spinnerView);
            spinnerOptions.setSpinner(spinner);
            spinnerOptions.setLayoutSpinner(layoutSpinner);
            spinnerViewList.add(spinnerOptions);
            spinner.setAdapter(adapter);
            parentLinearLayout.addView(spinnerView);
            // The row layout and its spinner share one touch listener, and onTouch tells them
            // apart with instanceof Spinner.
            layoutSpinner.setOnTouchListener(this);
            spinner.setOnTouchListener(this);
        }

        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        // onClick calls prevClick and saveAnswer on this cast reference, so the host must be a
        // BaseActivitySurvey.
        baseActivitySurvey = (BaseActivitySurvey) getActivity();
        Button prevButton = (Button) view.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        mCallback.onViewUpdate(textViewSerial, prevButton, nextButton);

    }


    /**
     * Returns true at the first set entry whose name matches. String.matches reads the second name
     * as a regular expression that must match the whole first name, so "A." matches "AB". An empty
     * set gives false.
     */
    private boolean isContaining(HashSet<SubOptions> mainOptions, SubOptions subOptions) {
        boolean status = false;
        for (SubOptions subOptions1 : mainOptions) {
            if (subOptions1.getOptionName().matches(subOptions.getOptionName())) {
                return true;
            }
        }
        return status;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.prevButton:
                baseActivitySurvey.prevClick();
                break;


            case R.id.nextButton:
                try {
                    // Example result: {"survey_question_id": 12, "answer_type": "dropdown",
                    // "answer": {"Colour": "Red", "Size": "M"}}.
                    JSONObject finalJsonObject = new JSONObject();
                    finalJsonObject.put("survey_question_id", options.getQuestionId());

                    finalJsonObject.put("answer_type", options.getQuestionType());
                    JSONObject answerJson = new JSONObject();
                    for (int i = 0; i < spinnerViewList.size(); i++) {

                        SpinnerOptions so = spinnerViewList.get(i);

                        Spinner rowSpinner = so.getSpinner();
                        String selectedItem = (String) rowSpinner.getSelectedItem();
                        Log.e(TAG, "onClick: "+selectedItem);
                        // The first row still on the placeholder stops the loop. The toast is
                        // shown and nothing is saved, even if earlier rows were valid.
                        if(selectedItem.trim().equalsIgnoreCase(SELECT_ANSWER))
                        {
                            Toast.makeText(getActivity(), "Please select answer for all dropdown.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // JSONObject.put replaces an existing key, so two groups with the same
                        // label leave only the later row's choice.
                        answerJson.put(so.getLabel(), selectedItem);
                    }

                    finalJsonObject.put("answer", answerJson);
                    Log.e(TAG, "onClick: "+finalJsonObject);
                    // The fragment does not post here. The activity decides how the answer is
                    // stored and when to move on.
                    baseActivitySurvey.saveAnswer(options.getQuestionId(),finalJsonObject);


                } catch (JSONException e) {
                    e.printStackTrace();
                    utility.showToast("Sorry something went wrong...!!");
                }
                break;
            case R.id.layoutSpinner:
                // Passes the tapped row layout. spinnerClicked compares it by reference against
                // each entry in spinnerViewList.
                spinnerClicked((LinearLayout) v);
                break;
        }
    }

    /**
     * Each pass of the loop styles the same three field views, the last row's views. Their final
     * look is set by the last entry: yellow highlight with black title if that entry's layout is
     * the one passed in, otherwise pink with white title.
     */
    private void spinnerClicked(LinearLayout layout) {
        Log.e(TAG, "spinnerClicked: ");
        for (int i = 0; i < spinnerViewList.size(); i++) {
            if (spinnerViewList.get(i).getLayoutSpinner() != layout) {
                spinner.setBackgroundColor(getResources().getColor(R.color.pink_bg));
                // Background tint lists need API 21. Older devices get only the plain background
                // colour.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // A single enabled state, so the white tint applies whenever the spinner is
                    // enabled.
                    int[][] states = new int[][]
                            {
                                    new int[]{android.R.attr.state_enabled}
                            };

                    int[] colors = new int[]
                            {
                                    getResources().getColor(R.color.white)
                            };

                    ColorStateList myList = new ColorStateList(states, colors);
                    spinner.setBackgroundTintList(myList);
                }
                textViewSpinnerTitle.setTextColor(getResources().getColor(R.color.white));
                layoutSpinner.setBackgroundResource(R.color.pink_button_dark_bg);

            } else {
                spinner.setBackgroundColor(getResources().getColor(R.color.pink_bg));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    int[][] states = new int[][]
                            {
                                    new int[]{android.R.attr.state_enabled}
                            };

                    int[] colors = new int[]
                            {
                                    getResources().getColor(R.color.yellow_bg)
                            };

                    ColorStateList myList = new ColorStateList(states, colors);
                    spinner.setBackgroundTintList(myList);
                }
                textViewSpinnerTitle.setTextColor(getResources().getColor(R.color.black));
                layoutSpinner.setBackgroundResource(R.color.yellow_bg);

            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Only ACTION_DOWN and ACTION_UP recolour anything. MOVE, CANCEL and other actions fall
        // through to return true and leave the colours unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!(view instanceof Spinner)) {
                    view.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
                } else {
                    ((LinearLayout) ((ViewGroup) view.getParent()).getParent()).setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                // The row layout goes back to the dark pink on release. For the layout, the true
                // result below consumes the whole gesture.
                if (!(view instanceof Spinner)) {
                    view.setBackgroundColor(getResources().getColor(R.color.pink_button_dark_bg));
                } else {
                    ((LinearLayout) ((ViewGroup) view.getParent()).getParent()).setBackgroundColor(getResources().getColor(R.color.pink_button_dark_bg));
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Does nothing before init has found the button, for example when no options were in the
     * arguments.
     */
    public void setFinishButton() {
        if (nextButton != null)
            nextButton.setText(getResources().getString(R.string.finish));
    }

    /**
     * The field assignment is replaced in onCreateView, which reads options back from the
     * arguments. The bundle copy is what survives re-creation.
     */
    public static FragmentSurveyDropdown getInstance(DropDown options) {
        FragmentSurveyDropdown fragmentSurvey = new FragmentSurveyDropdown();
        fragmentSurvey.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragmentSurvey.setArguments(bundle);
        return fragmentSurvey;
    }

    /**
     * Posts only when connected, otherwise shows the offline toast. The progress dialog is kept in
     * dialog so the callbacks can close it. Request id 1457 comes back to the callbacks as their
     * id argument.
     */
    private void makeCall(JSONObject formdata, String missionId) {
        if (utility.isConnectingToInternet()) {
            dialog = utility.showProgressDialog(getActivity(), "Please wait..");
            try {
                JSONObject parentJson = utility.createAnswerJson(getActivity(), missionId, formdata);

                VolleyServerCall serverCall = new VolleyServerCall(this);
                serverCall.postWithJSON(URLs.URL_POST_ANSWERS, parentJson, 1457);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {


            utility.showInternetToast();
        }
    }


    @Override
    public void onSuccess(JSONObject response, int requestId) {
        Log.e(TAG, "onSuccess: " + response);
        // Closes the dialog and then asks the activity to move to the next question.
        utility.hideProgressDialog(dialog);
        ((BaseActivitySurvey) getActivity()).nextClick();
    }

    @Override
    public void onFailure(JSONObject response, int requestCode) {

        utility.hideProgressDialog(dialog);

        try {
            // Expects a "message" array in the error body and shows its first entry. If the key or
            // entry is missing, the JSONException is only printed and no toast appears.
            JSONArray jsonArray = response.getJSONArray("message");


            utility.showToast(jsonArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String message, int requestId) {
        utility.hideProgressDialog(dialog);
        // The toast shows the message as given. toString on a String returns the same string.
        utility.showToast(message.toString());
    }

    @Override
    public void onInvalidAccessToken(String message, int requestId) {
        utility.hideProgressDialog(dialog);
        utility.showToast(message.toString());

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Restyles the last row's views with a pink background, white tint and title, and dark
        // pink row, the same look as the non-selected branch of spinnerClicked.
        spinner.setBackgroundColor(getResources().getColor(R.color.pink_bg));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][]
                    {
                            new int[]{android.R.attr.state_enabled}
                    };

            int[] colors = new int[]
                    {
                            getResources().getColor(R.color.white)
                    };

            ColorStateList myList = new ColorStateList(states, colors);
            spinner.setBackgroundTintList(myList);
        }
        textViewSpinnerTitle.setTextColor(getResources().getColor(R.color.white));
        layoutSpinner.setBackgroundResource(R.color.pink_button_dark_bg);
    }
}
