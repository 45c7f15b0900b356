/*
 * Shows one ethnography rating question as five emoji buttons and hands the chosen rating to the
 * host EthnographyQuestionActivity. getInstance puts the question model into the fragment
 * arguments. onCreateView reads it back, fills the question text and the points label, and wires
 * the skip link to the activity's skip(). A FeedbckEmoji holder keeps the five buttons and the
 * current pick. Each button's checked listener retints the old pick, records the new one and calls
 * builldJson at once, so every change of rating is saved again with no separate submit step.
 */
package com.ixbevex.gipsi.fragments.ethnography;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.models.FeedbckEmoji;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class EthnographyEmojiFragment extends BaseFragment {
    TextView skipTextView;
    private EthnographyQuestionActivity ethnographyQuestionActivity;
    private ViewInterface mCallback;
    private Utility utility;
    SavedSharedPreferences sharedPreferences;
    /**
     * Question model, reassigned from the arguments in onCreateView; builldJson reads the id,
     * points and type it sends from here.
     */
    private LocationQuestionWithNoOptions options;
    private TextView questionTextView;
    private TextView pointsTextView;

    /**
     * Utility and preferences come from the AppController singleton. options comes from the
     * arguments that getInstance sets, so an instance built through this constructor alone has
     * options null.
     */
    public EthnographyEmojiFragment() {
        this.utility = AppController.getInstance().getUtility();
        sharedPreferences = AppController.getInstance().getSharedPreferences();
//         Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Stores options in the field and also in the arguments under "options". onCreateView reads
     * the bundle copy, which the framework keeps when it recreates the fragment through the empty
     * constructor. A null options is still put into the bundle, so such a fragment shows no
     * question text or points.
     */
    public static EthnographyEmojiFragment getInstance(LocationQuestionWithNoOptions options) {
        EthnographyEmojiFragment fragment = new EthnographyEmojiFragment();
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
        // Needs the arguments that getInstance sets; a fragment built only through the constructor
        // has none, and getArguments() then returns null.
        options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");

        View view = inflater.inflate(R.layout.ethnography_emoji, container, false);
        utility.hideKeyboardStatic(getActivity());
        // skip and saveAnswer are called on this reference, so any host other than an
        // EthnographyQuestionActivity makes the cast throw ClassCastException.
        ethnographyQuestionActivity = (EthnographyQuestionActivity) getActivity();
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        skipTextView = view.findViewById(R.id.skipText);
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ethnographyQuestionActivity.skip();
            }
        });
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        if (options != null) {
            questionTextView.setText(options.getQuestionText());
            // With getPoints() of 10, Html.fromHtml renders a bold "10" followed by "Points" in
            // light grey.
            String score = "<b>" + options.getPoints() + "</b> ";
            pointsTextView.setText(Html.fromHtml(score + "<font color='#CCCCCC'>Points</font>"));
        }
        sharedPreferences.getLocation();

        // The holder keeps the five buttons and, through setSelected, the current pick in
        // selected. The listeners below capture this local, so it must stay effectively final.
        FeedbckEmoji emoji = new FeedbckEmoji();
        emoji.verySad = view.findViewById(R.id.verySad);
        emoji.sad = view.findViewById(R.id.sad);
        emoji.neutral = view.findViewById(R.id.neutral);
        emoji.happy = view.findViewById(R.id.happy);
        emoji.veryHappy = view.findViewById(R.id.veryHappy);
        emoji.setColorFilter();

        // Each listener acts only when its own button is now checked, so the uncheck event of the
        // button being left is ignored. Before recording the new pick, it tints the previous
        // pick's background black with SRC_ATOP; selected is null on the first tap, so nothing is
        // retinted then. Scores run from 5 for verySad down to 1 for veryHappy.
        emoji.verySad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (emoji.verySad.isChecked()) {
                    if (emoji.selected != null) {
                        emoji.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    }
                    emoji.setSelected(emoji.verySad);
                    builldJson(5);
                }
            }
        });

        emoji.sad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (emoji.sad.isChecked()) {
                    if (emoji.selected != null) {
                        emoji.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    }
                    emoji.setSelected(emoji.sad);
                    builldJson(4);
                }
            }
        });
        emoji.neutral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (emoji.neutral.isChecked()) {
                    if (emoji.selected != null) {
                        emoji.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    }
                    emoji.setSelected(emoji.neutral);
                    builldJson(3);
                }
            }
        });

        emoji.happy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (emoji.happy.isChecked()) {
                    if (emoji.selected != null) {
                        emoji.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    }
                    emoji.setSelected(emoji.happy);
                    builldJson(2);
                }
            }
        });
        emoji.veryHappy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (emoji.veryHappy.isChecked()) {
                    if (emoji.selected != null) {
                        emoji.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    }
                    emoji.setSelected(emoji.veryHappy);
                    builldJson(1);
                }
            }
        });

        return view;
    }

    /**
     * Builds the answer object from options and the given score and hands it to the activity,
     * keyed by the question id. options is read without a null check here, so it must be set by
     * the time a button is tapped. For a 10-point question, tapping sad sends answer 4 and
     * question_points 10, along with the question id and type. A score of -1 saves nothing and
     * asks the user to pick an option.
     */
    private void builldJson(int score) {
        if (score != -1) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ethnography_question_id", options.getQuestionId());
                jsonObject.put("question_points", options.getPoints());
                jsonObject.put("answer_type", options.getQuestionType());
                jsonObject.put("answer", score);
                ethnographyQuestionActivity.saveAnswer(options.getQuestionId(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // If a put fails with JSONException, nothing reaches saveAnswer and only a generic
                // toast is shown.
                utility.showToast("Something went wrong ..!");
            }
        } else {
            utility.showToast(getString(R.string.select_option_to_proceed));
        }
    }
}
