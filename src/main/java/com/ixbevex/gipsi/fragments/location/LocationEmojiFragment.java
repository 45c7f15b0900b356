/*
 * Asks for a five-emoji rating of the current location. onCreateView fills the header from options
 * and saved preferences, as the check-in screen does, and hands skip to the host activity. It also
 * gathers the five radio buttons in a FeedbckEmoji holder. Checking a button resets the previous
 * pick's background, makes the new one selected and calls builldJson with its score. That saves
 * the answer at once through LocationQuestionActivity.saveAnswer, with no separate submit step.
 */
package com.ixbevex.gipsi.fragments.location;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.models.FeedbckEmoji;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationEmojiFragment extends BaseFragment {


    private ViewInterface mCallback;
    private Utility utility = AppController.getInstance().getUtility();
    private TextView pointsTextView, mallNameTextView, mallAddressTextView;
    private LocationQuestionWithNoOptions options;
    TextView skipText;
    private TextView questionTextView;
    private LocationQuestionActivity locationQuestionActivity;
    /**
     * Supplies the place name and address shown in the header.
     */
    SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * options is also kept in the arguments, so the fragment reads it back in onCreateView after
     * the system recreates it.
     */
    public static LocationEmojiFragment getInstance(LocationQuestionWithNoOptions options) {
        LocationEmojiFragment fragment = new LocationEmojiFragment();
        if (options != null) {
            fragment.options = options;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getInstance always sets the arguments, so options is read back even after the system
        // recreates the fragment. A null there leaves the question and points at their layout
        // values.
        options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.location_emoji, container, false);
        utility.hideKeyboardStatic(getActivity());
        // The cast fails for any host but LocationQuestionActivity; skip and saveAnswer both go
        // through it.
        locationQuestionActivity = (LocationQuestionActivity) getActivity();
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        mallNameTextView = (TextView) view.findViewById(R.id.mallNameTextView);
        mallAddressTextView = (TextView) view.findViewById(R.id.mallAddressTextView);
        skipText = (TextView) view.findViewById(R.id.skipText);

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationQuestionActivity.skip();
            }
        });

        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        if (options != null) {
            questionTextView.setText(options.getQuestionText());
            pointsTextView.setText(options.getPoints());
        }
        String temp = sharedPreferences.getLocation();

        // A null or empty saved name keeps the layout text; the address below follows the same
        // rule.
        if (temp != null && !temp.equals("")) {
            mallNameTextView.setText(temp);
        }
        temp = sharedPreferences.getLocationAddress();
        if (temp != null && !temp.equals("")) {
            mallAddressTextView.setText(temp);
        }
        // All five listeners share this holder. Its selected field remembers the last pick so the
        // next pick can reset that button.
        FeedbckEmoji feedbckEmoji = new FeedbckEmoji();
        feedbckEmoji.verySad = (RadioButton) view.findViewById(R.id.verySad);
        feedbckEmoji.sad = (RadioButton) view.findViewById(R.id.sad);
        feedbckEmoji.neutral = (RadioButton) view.findViewById(R.id.neutral);
        feedbckEmoji.happy = (RadioButton) view.findViewById(R.id.happy);
        feedbckEmoji.veryHappy = (RadioButton) view.findViewById(R.id.veryHappy);
        feedbckEmoji.setColorFilter();

        // Called on both check and uncheck; the isChecked test drops unchecks, so only the newly
        // checked button acts.
        feedbckEmoji.verySad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (feedbckEmoji.verySad.isChecked()) {
                    // selected is null on the first pick. After that, the previous button's
                    // background is tinted black before the new button replaces it in selected.
                    if (feedbckEmoji.selected != null)
                        feedbckEmoji.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    feedbckEmoji.setSelected(feedbckEmoji.verySad);
                    // The scale runs opposite to the faces: verySad 5, sad 4, neutral 3, happy 2,
                    // veryHappy 1. So a tap on sad saves answer 4.
                    builldJson(5);
                }

            }
        });

        feedbckEmoji.sad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (feedbckEmoji.sad.isChecked()) {
                    if (feedbckEmoji.selected != null)
                        feedbckEmoji.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    feedbckEmoji.setSelected(feedbckEmoji.sad);
                    builldJson(4);
                }
            }
        });

        feedbckEmoji.neutral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (feedbckEmoji.neutral.isChecked()) {
                    if (feedbckEmoji.selected != null)
                        feedbckEmoji.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    feedbckEmoji.setSelected(feedbckEmoji.neutral);
                    builldJson(3);
                }
            }
        });

        feedbckEmoji.happy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (feedbckEmoji.happy.isChecked()) {
                    if (feedbckEmoji.selected != null)
                        feedbckEmoji.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    feedbckEmoji.setSelected(feedbckEmoji.happy);
                    builldJson(2);

                }
            }
        });

        // Follows the same pattern as the other four listeners; only the button and the score
        // differ.
        feedbckEmoji.veryHappy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (feedbckEmoji.veryHappy.isChecked()) {
                    if (feedbckEmoji.selected != null)
                        feedbckEmoji.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    feedbckEmoji.setSelected(feedbckEmoji.veryHappy);
                    builldJson(1);
                }
            }
        });

        return view;
    }

    private void builldJson(int score) {
        // Every shown caller passes 1 to 5, so the toast branch is reached only by a caller
        // passing -1.
        if (score != -1) {
            try {
                JSONObject answerObject = new JSONObject();
                answerObject.put("loc_question_id", options.getQuestionId());
                answerObject.put("question_points", options.getPoints());
                answerObject.put("answer_type", options.getQuestionType());
                // Unlike the check-in answer, answer here holds an int score, not a place name.
                answerObject.put("answer", score);
                // Each new pick calls saveAnswer again under the same question id.
                locationQuestionActivity.saveAnswer(options.getQuestionId(), answerObject);
            } catch (JSONException e) {
                // A JSONException only logs and shows a toast; nothing is saved for this pick.
                e.printStackTrace();
                utility.showToast("Something went wrong ..!");
            }
        } else {
            utility.showToast(getString(R.string.select_option_to_proceed));
        }
    }
}
