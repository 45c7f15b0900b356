/*
 * Shows one location question with two or three round answer buttons, chosen by option count: more
 * than two options inflates the three-circle layout, otherwise the two-circle one. onCreateView
 * reads the question from the arguments, binds the views and fills in the stored mall name and
 * address; init then sets the texts and click listeners. Tapping a circle goes through select,
 * which shows only that circle's tick, records its label as the answer and calls submitAnswer.
 * That builds a JSON answer and hands it to LocationQuestionActivity.saveAnswer, with an extra
 * true flag when a conditional question is not answered with the first option. The skip text calls
 * the activity's skip.
 */
package com.ixbevex.gipsi.fragments.location;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.questionmodels.LocationMultipleOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One location yes/no (two options) or yes/no/maybe (three or more) question. Tapping a circle
 * ticks only that circle and submits its label right away.
 */
public class LocationYesNoMayBeFragment extends BaseFragment {

    private TextView yesCircleTextView, noCircleTextView, mayBeCircleTextView;
    private TextView pointsTextView, questionTextView, mallNameTextView, mallAddressTextView, skipText;
    private CircleImageView yesCircle, noCircle, mayBeCircle;
    /**
     * The maybe widgets stay null in the two-circle layout, which init and select test for before
     * using them.
     */
    private ImageView yesCircleTick, noCircleTick, mayBeCircleTick;
    /**
     * Set by getInstance, then read back from the arguments in onCreateView.
     */
    private LocationMultipleOptions options;
    private LocationQuestionActivity locationQuestionActivity;
    private Utility utility = AppController.getInstance().getUtility();
    SavedSharedPreferences savedPreferences = AppController.getInstance().getSharedPreferences();
    /**
     * Label of the last tapped circle; empty until the first tap.
     */
    private String selectedAnswer = "";

    /**
     * options is also kept in the arguments like the other location pages, so a fragment recreated
     * by the system shows its question.
     */
    public static LocationYesNoMayBeFragment getInstance(LocationMultipleOptions options) {
        LocationYesNoMayBeFragment fragment = new LocationYesNoMayBeFragment();
        fragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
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
        // getArguments() must be non-null, so the fragment has to be made through getInstance.
        options = (LocationMultipleOptions) getArguments().getSerializable("options");
        // Example: options [Yes, No] give the two-circle layout and [Yes, No, Maybe] the
        // three-circle one; a null options also gives two circles.
        boolean withMayBe = options != null && options.getOptionList().size() > 2;
        View view = inflater.inflate(withMayBe ? R.layout.location_yes_no_maybe : R.layout.location_yes_no_fragment,
                container, false);
        utility.hideKeyboardStatic(getActivity());
        // The cast requires the host to be LocationQuestionActivity, since skip and saveAnswer are
        // called on it.
        locationQuestionActivity = (LocationQuestionActivity) getActivity();
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        mallNameTextView = (TextView) view.findViewById(R.id.mallNameTextView);
        mallAddressTextView = (TextView) view.findViewById(R.id.mallAddressTextView);
        skipText = (TextView) view.findViewById(R.id.skipText);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationQuestionActivity.skip();
            }
        });

        yesCircle = (CircleImageView) view.findViewById(R.id.yesCircle);
        yesCircleTextView = (TextView) view.findViewById(R.id.yesCircleTextView);
        yesCircleTick = (ImageView) view.findViewById(R.id.yesCircleTick);
        noCircle = (CircleImageView) view.findViewById(R.id.noCircle);
        noCircleTextView = (TextView) view.findViewById(R.id.noCircleTextView);
        noCircleTick = (ImageView) view.findViewById(R.id.noCircleTick);
        // The maybe views are looked up only in the three-circle layout; in the other they stay
        // null.
        if (withMayBe) {
            mayBeCircle = (CircleImageView) view.findViewById(R.id.mayBeCircle);
            mayBeCircleTextView = (TextView) view.findViewById(R.id.mayBeCircleTextView);
            mayBeCircleTick = (ImageView) view.findViewById(R.id.mayBeCircleTick);
        }

        String mallName = savedPreferences.getLocation();
        // A missing or empty stored value leaves the layout's own text in place.
        if (mallName != null && !mallName.equals(""))
            mallNameTextView.setText(mallName);
        String address = savedPreferences.getLocationAddress();
        if (address != null && !address.equals(""))
            mallAddressTextView.setText(address);

        // Without options the texts and click listeners are never set, so tapping a circle does
        // nothing.
        if (options != null) {
            init(options);
        }
        return view;
    }

    /**
     * Needs at least two options, at index 0 and 1; index 2 is read only when the maybe circle
     * exists, which onCreateView allows only for more than two options.
     */
    private void init(LocationMultipleOptions options) {
        questionTextView.setText(options.getQuestionText());
        pointsTextView.setText(options.getPoints());
        yesCircleTextView.setText(options.getOptionList().get(0));
        noCircleTextView.setText(options.getOptionList().get(1));
        yesCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(yesCircleTick, yesCircleTextView);
            }
        });
        noCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(noCircleTick, noCircleTextView);
            }
        });
        if (mayBeCircle != null) {
            mayBeCircleTextView.setText(options.getOptionList().get(2));
            mayBeCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(mayBeCircleTick, mayBeCircleTextView);
                }
            });
        }
    }

    /**
     * Clears every tick first so that just one shows; the answer is the label text, which init set
     * from the option list, so it equals that option string.
     */
    private void select(ImageView tick, TextView label) {
        yesCircleTick.setVisibility(View.GONE);
        noCircleTick.setVisibility(View.GONE);
        if (mayBeCircleTick != null) {
            mayBeCircleTick.setVisibility(View.GONE);
        }
        tick.setVisibility(View.VISIBLE);
        selectedAnswer = label.getText().toString();
        // Each tap submits at once, so tapping a second circle sends a second answer; there is no
        // confirm step.
        submitAnswer();
    }

    private void submitAnswer() {
        // Guards an empty label, such as an option that is itself the empty string.
        if (selectedAnswer == null || selectedAnswer.matches("")) {
            utility.showToast(getString(R.string.select_option_to_proceed));
            return;
        }
        try {
            JSONObject answerObject = new JSONObject();
            // Points and question type are sent in the form the model holds them.
            answerObject.put("loc_question_id", options.getQuestionId());
            answerObject.put("question_points", options.getPoints());
            answerObject.put("answer_type", options.getQuestionType());
            answerObject.put("answer", selectedAnswer);
            // As on the MCQ page: a conditional question answered with anything but the first
            // option ends the survey early.
            if ("yes".equalsIgnoreCase(options.getConditional()) && !options.getOptionList().get(0).equals(selectedAnswer)) {
                // Example: conditional "Yes" with options [Yes, No]: tapping No saves with true,
                // tapping Yes saves without it. The conditional check ignores case, but the label
                // comparison is exact.
                locationQuestionActivity.saveAnswer(options.getQuestionId(), answerObject, true);
            } else {
                locationQuestionActivity.saveAnswer(options.getQuestionId(), answerObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The toast replaces the save, so nothing is sent when the JSON cannot be built.
            utility.showToast("Sorry something went wrong..");
        }
    }
}
