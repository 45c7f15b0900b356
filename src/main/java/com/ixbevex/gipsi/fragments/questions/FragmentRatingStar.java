/*
 * Shows one survey question as a five-step rating, where tapping a step sets the rating to that
 * step's number and repaints the steps as chosen or unchosen. The question arrives as a serialized
 * QuestionWithNoOptions in the arguments. onViewCreated reads it, routes the five step buttons
 * plus Prev and Next to onClick, and passes the serial label and both buttons to the host through
 * ViewInterface. Next turns the rating into a JSON answer holding the question id and type and
 * hands it to BaseActivitySurvey.saveAnswer. Prev defers to the activity's prevClick, so the host
 * has to be a BaseActivitySurvey for either button to work.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.greendao.DailyRoutine;
import com.ixbevex.gipsi.questionmodels.QuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRatingStar extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onAttach only when the host implements ViewInterface; onViewCreated calls
     * onViewUpdate on it, so it must be set by then.
     */
    private BaseFragment.ViewInterface mCallback;
    private Utility utility = AppController.getInstance().getUtility();
    private QuestionWithNoOptions options;
    /**
     * The five step layouts, indexed so that index i is step i + 1; onClick compares each index
     * with the chosen rating, so this order decides which steps light up.
     */
    private ArrayList<RelativeLayout> layoutList = new ArrayList<RelativeLayout>();
    /**
     * 0 means no step has been tapped yet, and Next refuses to save in that state; the step
     * buttons set it to a value from 1 to 5.
     */
    private int rating = 0;
    /**
     * False unless the arguments carry a true "daily_routine" flag, since Bundle.getBoolean
     * defaults to false.
     */
    private boolean isDaily;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ViewInterface makes this cast throw; the exception is
            // only logged, so attachment goes on with mCallback left null.
            mCallback = (BaseFragment.ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params in the XML are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.activity_circle_layout, null);
        // Closes the soft keyboard each time this question's view is built.
        utility.hideKeyboardStatic(getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reading options back from the arguments restores it after the system recreates the
        // fragment, when the field set by getInstance no longer holds it.
        if (getArguments() != null) {
            String questionID = getArguments().getString("questionID");
            isDaily = getArguments().getBoolean("daily_routine");
            options = (QuestionWithNoOptions) getArguments().getSerializable("options");
        }
        TextView textViewQuestion = (TextView) view.findViewById(R.id.textViewMessage);
        // options comes from getInstance, which keeps it in the arguments, so the fragment has to
        // be created through that factory before its view is built.
        textViewQuestion.setText(options.getQuestionText());
        Button buttonPrev = (Button) view.findViewById(R.id.prevButton);
        buttonPrev.setOnClickListener(this);
        Button buttonNext = (Button) view.findViewById(R.id.nextButton);
        buttonNext.setOnClickListener(this);

        RelativeLayout layoutFive = (RelativeLayout) view.findViewById(R.id.layoutFive);
        RelativeLayout layoutFour = (RelativeLayout) view.findViewById(R.id.layoutFour);
        RelativeLayout layoutThree = (RelativeLayout) view.findViewById(R.id.layoutThree);
        RelativeLayout layoutTwo = (RelativeLayout) view.findViewById(R.id.layoutTwo);
        RelativeLayout layoutOne = (RelativeLayout) view.findViewById(R.id.layoutOne);

        // Added from one to five, not in the order they were looked up, so list index 0 is step
        // one and index 4 is step five.
        layoutList.add(layoutOne);
        layoutList.add(layoutTwo);
        layoutList.add(layoutThree);
        layoutList.add(layoutFour);
        layoutList.add(layoutFive);

        View button_five = view.findViewById(R.id.buttonFive);
        View button_three = view.findViewById(R.id.buttonThree);
        View button_two = view.findViewById(R.id.buttonTwo);
        View button_four = view.findViewById(R.id.buttonFour);
        View button_one = view.findViewById(R.id.buttonOne);

        // All five step buttons share onClick, where the view id picks the rating.
        button_one.setOnClickListener(this);
        button_two.setOnClickListener(this);
        button_three.setOnClickListener(this);
        button_four.setOnClickListener(this);
        button_five.setOnClickListener(this);

        TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
        // Lets the host activity fill in the question number and set up Prev and Next; needs
        // mCallback from onAttach.
        mCallback.onViewUpdate(textViewSerial, buttonPrev, buttonNext);
    }

    /**
     * The question is stored in a field and in the arguments bundle.
     */
    public static FragmentRatingStar getInstance(QuestionWithNoOptions options) {
        // Only the options are put in the bundle, so a fragment built here carries no
        // "daily_routine" flag and isDaily stays false.
        FragmentRatingStar fragmentRatingStar = new FragmentRatingStar();
        fragmentRatingStar.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragmentRatingStar.setArguments(bundle);
        return fragmentRatingStar;
    }

    @Override
    public void onClick(View view) {
        // Each step case sets rating to N and repaints all five layouts: index i below N is
        // highlighted (ImageView tinted yellow_bg, text black_bg), the rest reset (ImageView
        // black, text white). For example buttonThree gives rating 3, lights indices 0 to 2 and
        // resets 3 and 4. Since every layout is repainted, tapping a lower step after a higher one
        // also clears the higher steps.
        switch (view.getId()) {
            case R.id.buttonOne:
                rating = 1;
                for (int i = 0; i < layoutList.size(); i++) {
                    RelativeLayout relativeLayout = layoutList.get(i);
                    for (int j = 0; j < relativeLayout.getChildCount(); j++) {
                        View child = relativeLayout.getChildAt(j);
                        if (i < 1) {
                            // Any child that is not an ImageView is cast to TextView, so each step
                            // layout may hold only ImageViews and TextViews or a
                            // ClassCastException follows.
                            if (child instanceof ImageView) {
                                ((ImageView) child).setColorFilter(ContextCompat.getColor(getActivity(), R.color.yellow_bg));
                            } else {
                                ((TextView) child).setTextColor(ContextCompat.getColor(getActivity(), R.color.black_bg));
                            }

                        } else {
                            if (child instanceof ImageView) {
                                ((ImageView) child).setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                            } else {
                                ((TextView) child).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            }


                        }
                    }
                }

                break;
            case R.id.buttonTwo:
                rating = 2;
                for (int i = 0; i < layoutList.size(); i++) {
                    RelativeLayout relativeLayout = layoutList.get(i);
                    for (int j = 0; j < relativeLayout.getChildCount(); j++) {
                        View child = relativeLayout.getChildAt(j);
                        if (i < 2) {
                            if (child instanceof ImageView) {
                                ((ImageView) child).setColorFilter(ContextCompat.getColor(getActivity(), R.color.yellow_bg));
                            } else {
                                ((TextView) child).setTextColor(ContextCompat.getColor(getActivity(), R.color.black_bg));
                            }

                        } else {
                            if (child instanceof ImageView) {
                                ((ImageView) child).setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                            } else {
                                ((TextView) child).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            }


                        }
                    }
                }
                break;
            case R.id.buttonThree:
                rating = 3;
                for (int i = 0; i < layoutList.size(); i++) {
                    RelativeLayout relativeLayout = layoutList.get(i);
                    for (int j = 0; j < relativeLayout.getChildCount(); j++) {
                        View child = relativeLayout.getChildAt(j);
                        if (i < 3) {
                            if (child instanceof ImageView) {
                                ((ImageView) child).setColorFilter(ContextCompat.getColor(getActivity(), R.color.yellow_bg));
                            } else {
                                ((TextView) child).setTextColor(ContextCompat.getColor(getActivity(), R.color.black_bg));
                            }

                        } else {
                            if (child instanceof ImageView) {
                                ((ImageView) child).setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                            } else {
                                ((TextView) child).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            }


                        }
                    }
                }

                break;
            case R.id.buttonFour:
                rating = 4;
                for (int i = 0; i < layoutList.size(); i++) {
                    RelativeLayout relativeLayout = layoutList.get(i);
                    for (int j = 0; j < relativeLayout.getChildCount(); j++) {
                        View child = relativeLayout.getChildAt(j);
                        if (i < 4) {
                            if (child instanceof ImageView) {
                                ((ImageView) child).setColorFilter(ContextCompat.getColor(getActivity(), R.color.yellow_bg));
                            } else {
                                ((TextView) child).setTextColor(ContextCompat.getColor(getActivity(), R.color.black_bg));
                            }

                        } else {
                            if (child instanceof ImageView) {
                                ((ImageView) child).setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                            } else {
                                ((TextView) child).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            }


                        }
                    }
                }

                break;
            case R.id.buttonFive:
                rating = 5;
                for (int i = 0; i < layoutList.size(); i++) {
                    RelativeLayout relativeLayout = layoutList.get(i);
                    for (int j = 0; j < relativeLayout.getChildCount(); j++) {
                        View child = relativeLayout.getChildAt(j);
                        // i < 5 holds for every index, so step five lights all five steps and none
                        // are reset.
                        if (i < 5) {
                            if (child instanceof ImageView) {
                                ((ImageView) child).setColorFilter(ContextCompat.getColor(getActivity(), R.color.yellow_bg));
                            } else {
                                ((TextView) child).setTextColor(ContextCompat.getColor(getActivity(), R.color.black_bg));
                            }

                        } else {
                            if (child instanceof ImageView) {
                                ((ImageView) child).setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                            } else {
                                ((TextView) child).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            }


                        }
                    }
                }

                break;
            // Casts the host to BaseActivitySurvey; any other host throws ClassCastException here.
            case R.id.prevButton:
                ((BaseActivitySurvey) getActivity()).prevClick();
                break;
            case R.id.nextButton:
                utility.hideKeyboardStatic(getActivity());
                // A rating of 0 means no step was tapped, so a toast is shown and nothing is
                // saved.
                if (rating != 0) {
                    BaseActivitySurvey baseActivitySurvey = (BaseActivitySurvey) getActivity();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // With question id q, type t and four steps chosen this builds
                        // {"survey_question_id": q, "answer_type": t, "answer": 4}, the rating
                        // stored as a number.
                        jsonObject.put("survey_question_id", options.getQuestionId());
                        jsonObject.put("answer_type", options.getQuestionType());
                        jsonObject.put("answer", rating);
                        // getSurveyId is a String here and Integer.parseInt needs it to be a
                        // decimal integer; a NumberFormatException is not caught by the
                        // JSONException handler below.
                        if (isDaily) {
                            DailyRoutine dailyRoutine = new DailyRoutine();
                            dailyRoutine.setJson(jsonObject.toString());
                            dailyRoutine.setSurveyId(Integer.parseInt(options.getSurveyId()));

                        }
                        // Keyed by the question id; what saveAnswer does with the JSON is up to
                        // the activity.
                        baseActivitySurvey.saveAnswer(options.getQuestionId(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        utility.showToast("Something went wrong..!");
                    }
                } else {
                    utility.showToast("Please provide valid rating rating to proceed.");
                }
                break;
        }
    }
}
