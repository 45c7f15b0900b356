/*
 * Shows a question answered by tapping one of two or three circles, and saves the tapped option's
 * text as the answer right away. onCreateView picks the three-circle layout when the option list
 * has more than two entries and the two-circle layout otherwise. It fills the labels from list
 * positions 0, 1 and 2, and wires each circle to show only its own tick and call submitAnswere.
 * init then colours the header, sets the question and points text, and wires skip. submitAnswere
 * builds the answer JSON and passes it to the host EthnographyQuestionActivity's saveAnswer.
 */
package com.ixbevex.gipsi.fragments.ethnography;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.questionmodels.EthnographyMultipleOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * selectedAnswer is shared between the circle listeners, which set it, and submitAnswere, which
 * reads it.
 */
public class EthnographyYesNoMayBeFragment extends BaseFragment {

    private TextView yesCircleTextView, noCircleTextView, pointsTextView, questionTextView, mayBeCircleTextView;
    private CircleImageView yesCircle, noCircle, mayBeCircle;
    private EthnographyMultipleOptions options;
    private BaseFragment.ViewInterface mCallback;
    private EthnographyQuestionActivity ethnographyQuestionActivity;
    private Utility utility = AppController.getInstance().getUtility();
    RelativeLayout questionRelativeLayout;
    private ImageView yesCircleTick, noCircleTick, mayBeCircleTick;
    private LinearLayout mayBeLinear;
    /**
     * Starts empty, and submitAnswere refuses an empty value, so nothing is saved before a tap.
     */
    String selectedAnswer = "";
    TextView skipText;

    SavedSharedPreferences savedSharedPreferences = AppController.getInstance().getSharedPreferences();

    /**
     * The field is set only when data is non-null, but the bundle always receives data.
     * onCreateView reads from the bundle, so that is the value that counts.
     */
    public static EthnographyYesNoMayBeFragment getInstance(EthnographyMultipleOptions data) {

        EthnographyYesNoMayBeFragment fragment = new EthnographyYesNoMayBeFragment();
        if (data != null) {
            fragment.options = data;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Taken from the arguments, so it survives re-creation. When it is null, onCreateView
        // returns null and no view is shown.
        options = (EthnographyMultipleOptions) getArguments().getSerializable("options");

        ethnographyQuestionActivity = (EthnographyQuestionActivity) getActivity();

        if (options != null) {
            // With more than two options the three-circle layout is used, and only the first three
            // are shown. For example, with four options the entry at index 3 never appears.
            if (options.getOptionList().size() > 2) {

                // Inflated against the container without attaching, so the parent's layout
                // parameters apply and the fragment manager adds the view itself.
                View view = inflater.inflate(R.layout.enthrography_yes_no_maybe, container, false);
                utility.hideKeyboardStatic(getActivity());
                questionRelativeLayout = (RelativeLayout) view.findViewById(R.id.questionRelative);
                noCircle = (CircleImageView) view.findViewById(R.id.noCircle);
                noCircleTextView = (TextView) view.findViewById(R.id.noCircleTextView);
                noCircleTick = (ImageView) view.findViewById(R.id.noCircleTick);
                // Position 1 labels the "no" circle, 0 labels "yes" and 2 labels "maybe". The
                // visible words come from each option's toString, not from fixed text.
                noCircleTextView.setText(options.getOptionList().get(1).toString());

                yesCircle = (CircleImageView) view.findViewById(R.id.yesCircle);
                yesCircleTextView = (TextView) view.findViewById(R.id.yesCircleTextView);
                yesCircleTick = (ImageView) view.findViewById(R.id.yesCircleTick);
                yesCircleTextView.setText(options.getOptionList().get(0).toString());

                mayBeCircle = (CircleImageView) view.findViewById(R.id.mayBeCircle);
                mayBeCircleTextView = (TextView) view.findViewById(R.id.mayBeCircleTextView);
                mayBeCircleTick = (ImageView) view.findViewById(R.id.mayBeCircleTick);
                mayBeCircleTextView.setText(options.getOptionList().get(2).toString());

                yesCircle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Hides the other ticks so only the tapped circle shows one.
                        noCircleTick.setVisibility(View.GONE);
                        yesCircleTick.setVisibility(View.VISIBLE);
                        mayBeCircleTick.setVisibility(View.GONE);

                        // The answer is read back from the label, so it is the option's display
                        // text.
                        selectedAnswer = yesCircleTextView.getText().toString();
                        // Submits on every tap. Tapping another circle afterwards calls saveAnswer
                        // again with the new text.
                        submitAnswere();

                    }
                });

                noCircle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        yesCircleTick.setVisibility(View.GONE);
                        noCircleTick.setVisibility(View.VISIBLE);
                        mayBeCircleTick.setVisibility(View.GONE);

                        selectedAnswer = noCircleTextView.getText().toString();
                        submitAnswere();
                    }
                });

                mayBeCircle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        yesCircleTick.setVisibility(View.GONE);
                        noCircleTick.setVisibility(View.GONE);
                        mayBeCircleTick.setVisibility(View.VISIBLE);

                        selectedAnswer = mayBeCircleTextView.getText().toString();
                        submitAnswere();
                    }
                });
                init(options, view);
                return view;
            } else if (options.getOptionList().size() <= 2) {
                // This layout has no maybe views, so the maybe fields stay null here and only the
                // yes and no listeners are wired.
                View view = inflater.inflate(R.layout.enthrography_yes_no_fragment, container, false);
                utility.hideKeyboardStatic(getActivity());
                questionRelativeLayout = (RelativeLayout) view.findViewById(R.id.questionRelative);
                noCircle = (CircleImageView) view.findViewById(R.id.noCircle);
                noCircleTextView = (TextView) view.findViewById(R.id.noCircleTextView);
                noCircleTick = (ImageView) view.findViewById(R.id.noCircleTick);
                noCircleTextView.setText(options.getOptionList().get(1).toString());

                yesCircle = (CircleImageView) view.findViewById(R.id.yesCircle);
                yesCircleTextView = (TextView) view.findViewById(R.id.yesCircleTextView);
                yesCircleTick = (ImageView) view.findViewById(R.id.yesCircleTick);
                yesCircleTextView.setText(options.getOptionList().get(0).toString());
                yesCircle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        noCircleTick.setVisibility(View.GONE);
                        yesCircleTick.setVisibility(View.VISIBLE);
                        selectedAnswer = yesCircleTextView.getText().toString();
                        submitAnswere();

                    }
                });

                noCircle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        yesCircleTick.setVisibility(View.GONE);
                        noCircleTick.setVisibility(View.VISIBLE);
                        selectedAnswer = noCircleTextView.getText().toString();
                        submitAnswere();
                    }
                });
                init(options, view);
                return view;
            }
        }
        // Reached only when options is null.
        return null;
    }

    private void init(EthnographyMultipleOptions options, View view) {

        // Uses a case-sensitive equals, so only the exact string "#26b0b2" gets the green header.
        // Any other value, including "#26B0B2", gets pink. questionRelativeLayout must already be
        // set, which onCreateView does before calling init.
        if (options.getQuestionColor().equals("#26b0b2")) {
            questionRelativeLayout.setBackgroundResource(R.drawable.shape_relative_top_green);
        } else {
            questionRelativeLayout.setBackgroundResource(R.drawable.shape_relative_top_pink);
        }
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        if (options != null) {
            questionTextView.setText(options.getQuestionText());
            String pointsMakeBold = "<b>" + options.getPoints() + "</b> ";
            pointsTextView.setText(Html.fromHtml(pointsMakeBold + "<font color='#CCCCCC'>Points</font>"));
        }
        // Skip hands control to the activity without saving an answer.
        skipText = (TextView)view.findViewById(R.id.skipText);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ethnographyQuestionActivity.skip();
            }
        });
    }

    private void submitAnswere() {
        // matches("") is true only for the empty string, so any non-empty label passes.
        if (selectedAnswer != null && !selectedAnswer.matches("")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ethnography_question_id", options.getQuestionId());
                jsonObject.put("question_points", options.getPoints());
                jsonObject.put("answer_type", options.getQuestionType());
                // Stores the option's display text as the answer, not its position in the list.
                jsonObject.put("answer", selectedAnswer);
                ethnographyQuestionActivity.saveAnswer(options.getQuestionId(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                utility.showToast("Sorry something went wrong..");
            }
        } else {
            utility.showToast(getString(R.string.select_option_to_proceed));
        }
    }
}
