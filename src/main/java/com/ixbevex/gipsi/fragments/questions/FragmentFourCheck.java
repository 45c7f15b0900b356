/*
 * Shows a single-choice question as a four-column grid of options and saves the picked option as
 * the answer. getInstance stores the MultipleOptions model in the arguments, and onViewCreated
 * reads it back. init binds the question text and both buttons and hands the option list to
 * FourCheckAdapter, which tracks the selection. On Next the adapter's selected position picks the
 * option that goes to the host's saveAnswer; Prev calls prevClick.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.adapters.FourCheckAdapter;
import com.ixbevex.gipsi.questionmodels.MultipleOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFourCheck extends Fragment implements View.OnClickListener {
    private MultipleOptions options;
    private BaseActivitySurvey activity;
    private BaseFragment.ViewInterface mCallback;
    private FourCheckAdapter adapter;
    private Utility utility = AppController.getInstance().getUtility();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the ViewInterface cast below, this cast is not guarded, so a host that is not a
        // BaseActivitySurvey throws here.
        activity = (BaseActivitySurvey) context;
        try {
            mCallback = (BaseFragment.ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The deprecated Activity overload assigns the same field, so activity is set whichever
        // attach path the platform uses.
        super.onAttach(activity);
        this.activity = (BaseActivitySurvey) activity;
    }

    public static FragmentFourCheck getInstance(MultipleOptions options) {
        FragmentFourCheck fragmentFourCheck = new FragmentFourCheck();
        fragmentFourCheck.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragmentFourCheck.setArguments(bundle);
        return fragmentFourCheck;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the layout's params apply while the
        // fragment manager adds the view.
        View view = inflater.inflate(R.layout.four_check_option, container, false);
        Utility.hideKeyboardStatic(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // options comes from getInstance's arguments. Without it, no text is set and the buttons get
        // no listeners.
        options = (MultipleOptions) getArguments().getSerializable("options");
        if (options != null)
            init(options, view);
    }

    private void init(MultipleOptions options, View view) {

        Button nextBtn = (Button) view.findViewById(R.id.nextButton);
        nextBtn.setOnClickListener(this);

        TextView tv = (TextView) view.findViewById(R.id.textViewMessage);
        tv.setText(options.getQuestionText());
        Button prevBtn = (Button) view.findViewById(R.id.prevButton);
        prevBtn.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Four columns per grid row; a longer option list wraps onto more rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // The adapter receives this fragment and the option list; the selection it tracks is what
        // Next reads.
        adapter = new FourCheckAdapter(this, options.getOptionList());
        recyclerView.setAdapter(adapter);

        mCallback.onViewUpdate((TextView) view.findViewById(R.id.textViewSerial), prevBtn, nextBtn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevButton:
                activity.prevClick();
                break;
            case R.id.nextButton:
                Utility.hideKeyboardStatic(getActivity());
                // A position above -1 means a cell is selected. Picking the third cell gives 2,
                // and the answer becomes optionList.get(2); with no pick a toast asks for a
                // choice.
                if (adapter.getSelectedPosition() > -1) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("survey_question_id", options.getQuestionId());
                        jsonObject.put("answer_type", options.getQuestionType());
                        jsonObject.put("answer", options.getOptionList().get(adapter.getSelectedPosition()));
                        // Saving goes through the host activity with the question id as key; this
                        // fragment does not advance the survey itself.
                        activity.saveAnswer(options.getQuestionId(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        utility.showToast("Sorry something went wrong..");
                    }
                } else {
                    utility.showToast("Choose from the above options.");
                }
                break;
        }
    }
}
