/*
 * Shows a survey question whose options appear as a two-column grid drawn by
 * McqWithImagesMultipleCheckAdapter, and sends the choice to the host survey activity. getInstance
 * stores the model in the arguments, onViewCreated reads it back, and init builds the grid. The
 * adapter holds the selection state. On Next, the fragment reads the adapter's type flag and sends
 * either one selected text or a JSON array of selected options through saveAnswer.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.adapters.McqWithImagesMultipleCheckAdapter;
import com.ixbevex.gipsi.questionmodels.MCQWithImage;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMcqWithImages extends Fragment implements View.OnClickListener {

    private Utility utility = AppController.getInstance().getUtility();
    private MCQWithImage options;
    private BaseActivitySurvey activity;
    /**
     * Holds the selection state that onClick reads when Next is pressed.
     */
    private McqWithImagesMultipleCheckAdapter adapter;
    /**
     * Copy of every option, first entry included, passed to the adapter alongside the shortened
     * list.
     */
    MCQWithImage fullOptions;
    private static String MULTIPLE = "multiple#";
    private static String SINGLE = "single#";
    /**
     * Replaced by the adapter's list on each Next press in multiple mode.
     */
    private ArrayList<String> selectedOptionList = new ArrayList<String>();
    private BaseFragment.ViewInterface mCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mcq_images, container, false);
        utility.hideKeyboardStatic(getActivity());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host is not a BaseActivitySurvey. A host without ViewInterface only leaves
        // mCallback null.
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
    public static FragmentMcqWithImages getInstance(MCQWithImage model) {
        FragmentMcqWithImages fragmentMcqWithImages = new FragmentMcqWithImages();
        fragmentMcqWithImages.options = model;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", model);
        fragmentMcqWithImages.setArguments(bundle);
        return fragmentMcqWithImages;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the arguments so a re-created fragment gets the model back. With a null model
        // the grid and buttons are never set up.
        options = (MCQWithImage) getArguments().getSerializable("options");
        if (options != null) {
            init(options, view);
        }
    }

    private void init(MCQWithImage options, View view) {

        Button nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        TextView questionTextView = (TextView) view.findViewById(R.id.textViewMessage);
        questionTextView.setText(options.questionText);

        Button prevButton = (Button) view.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Lays the option items out two per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        fullOptions = new MCQWithImage();
        for (int i = 0; i < options.optionList.size(); i++) {
            fullOptions.optionList.add(options.optionList.get(i));
        }
        // The options shown in the grid skip the first entry
        MCQWithImage shownOptions = new MCQWithImage();
        // Starts at index 1. Example: options [x, a, b, c] give a grid of a, b, c, while
        // fullOptions keeps all four.
        for (int i = 1; i < options.optionList.size(); i++) {
            shownOptions.optionList.add(options.optionList.get(i));
        }

        // The adapter receives this fragment along with the shown list and the full list.
        adapter = new McqWithImagesMultipleCheckAdapter(this, shownOptions.getOptionList(), fullOptions.getOptionList());
        recyclerView.setAdapter(adapter);

        TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
        // Hands the serial label and both buttons to the host to set up.
        mCallback.onViewUpdate(textViewSerial, prevButton, nextButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevButton:
                activity.prevClick();
                break;
            case R.id.nextButton:
                utility.hideKeyboardStatic(getActivity());
                // A selected position above -1 means something has been picked; otherwise a toast
                // asks for a choice.
                if (adapter.getSelectedPosition() > -1) {
                    // Flag 0 sends the single selected text as the answer. Any other value sends
                    // the adapter's selection list as a JSON array.
                    if (adapter.getSingleMultipleTypeFlag() == 0) {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("survey_question_id", options.questionId);
                            params.put("answer_type", options.questionType);
                            params.put("answer", adapter.getSelectedPositionText());
                            activity.saveAnswer(options.questionId, params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            utility.showToast("Sorry something went wrong..");
                        }
                    } else {
                        selectedOptionList = adapter.getSelectedOptionList();
                        // The selection list is checked separately from the selected position, and
                        // an empty list refuses the press.
                        if (selectedOptionList.isEmpty()) {
                            utility.showToast("Please select at least one option");
                            return;
                        }

                        try {
                            JSONObject params = new JSONObject();
                            params.put("survey_question_id", options.questionId);
                            params.put("answer_type", options.questionType);
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < selectedOptionList.size(); i++) {
                                array.put(selectedOptionList.get(i));
                            }
                            params.put("answer", array);
                            // Logs the request body under an empty tag before the save call.
                            Log.e("", "onClick: " + params);
                            activity.saveAnswer(options.questionId, params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            utility.showToast("Sorry something went wrong..");
                        }

                    }
                } else {
                    utility.showToast("Choose from the above options.");
                }
                break;

        }
    }
}
