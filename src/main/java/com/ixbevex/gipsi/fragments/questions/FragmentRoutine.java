/*
 * Presents a multiple-choice question whose options sit in a CircleLayout, each with a
 * Glide-loaded image, a label and a tap overlay. Taps toggle options in and out of
 * selectedOptionList, and the overlay tint (yellow_bg or transparent_gray) shows the state. An
 * option whose text is "none" clears the others, and while it is the sole selection further picks
 * are refused with a vibration and a shake. Next sends the chosen option texts as a JSON array to
 * BaseActivitySurvey.saveAnswer, and Prev calls prevClick.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.customviews.CircleLayout;
import com.ixbevex.gipsi.questionmodels.FitnessRoutine;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRoutine extends Fragment implements View.OnClickListener {
    private final static String TAG = "FragmentRoutine";
    private BaseFragment.ViewInterface mCallback;
    private FitnessRoutine model;
    private BaseActivitySurvey activity;
    private Utility utility = AppController.getInstance().getUtility();
    /**
     * Holds the chosen options in tap order, which becomes the order of the answer array.
     */
    private ArrayList<FitnessRoutine.Options> selectedOptionList = new ArrayList<>();
    private Vibrator vibrator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated against the container with attachToRoot false, so XML layout params apply and
        // the framework attaches the view itself.
        View view = inflater.inflate(R.layout.circular_mcq, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Unlike the ViewInterface cast below, this one is not caught: a host that is not a
        // BaseActivitySurvey throws ClassCastException at attach time.
        activity = (BaseActivitySurvey) context;
        try {
            mCallback = (BaseFragment.ViewInterface) context;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        // Used only to buzz when a pick is refused because "none" is selected.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static FragmentRoutine getInstance(FitnessRoutine jsonModel) {

        FragmentRoutine fragment = new FragmentRoutine();

        fragment.model = jsonModel;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", jsonModel);
        fragment.setArguments(bundle);

        return fragment;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the field set by getInstance with the copy from the arguments, which survives
        // fragment recreation; getArguments must be non-null, as it is for fragments built through
        // getInstance.
        model = (FitnessRoutine) getArguments().getSerializable("options");
        TextView messageView = (TextView) view.findViewById(R.id.textViewMessage);
        messageView.setText(model.questionText);
        // With fewer than two options the hint text is hidden.
        if (model.optionList.size() < 2) {
            view.findViewById(R.id.hintTextView).setVisibility(View.GONE);
        }

        Button buttonNext = (Button) view.findViewById(R.id.nextButton);
        Button buttonPrev = (Button) view.findViewById(R.id.prevButton);
        buttonNext.setOnClickListener(this);
        buttonPrev.setOnClickListener(this);
        final CircleLayout layout = (CircleLayout) view.findViewById(R.id.circleLayout);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (int i = 0; i < model.optionList.size(); i++) {
            // Final copy of the loop index so each overlay's listener refers to its own option.
            final int position = i;
            View childView = inflater.inflate(R.layout.inner_fitness, null);
            ImageView imageView = (ImageView) childView.findViewById(R.id.imageHolder);
            ImageView clickOverlay = (ImageView) childView.findViewById(R.id.clickLayout);
            imageView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) childView.findViewById(R.id.itemText);
            textView.setText(model.optionList.get(i).text);
            Log.e(TAG, "onViewCreated: " + model.optionList.get(i).image);
            // Keeps the option's ImageView on the option so shake can animate it later.
            model.optionList.get(i).setView(imageView);
            // Glide shows upload_thumbnail until the image loads, and dontAnimate skips the
            // cross-fade.
            Glide.with(getActivity()).load(model.optionList.get(i).image)
                    .dontAnimate()
                    .placeholder(R.drawable.upload_thumbnail)
                    .into(imageView);
            clickOverlay.setOnClickListener(v -> {
                FitnessRoutine.Options option = model.optionList.get(position);
                Log.e(TAG, "onViewCreated: " + option.text);

                // Choosing "none" clears every other selection
                if (option.text.trim().equalsIgnoreCase("none")) {
                    Log.e(TAG, "onViewCreated: " + option.text);
                    if (!selectedOptionList.contains(option)) {
                        for (int j = 0; j < layout.getChildCount(); j++) {
                            ImageView image = (ImageView) layout.getChildAt(j).findViewById(R.id.clickLayout);
                            image.setImageResource(R.color.transparent_gray);
                            selectedOptionList.clear();
                        }
                    }
                }

                if (selectedOptionList.contains(option)) {
                    clickOverlay.setImageResource(R.color.transparent_gray);
                    selectedOptionList.remove(option);
                } else {
                    // If the one selected option is "none", the new pick is refused: the device
                    // vibrates for 150 ms, the "none" image shakes, and the early return skips
                    // adding the option. The text is compared without trimming here, so only an
                    // option whose text is exactly "none", ignoring case, blocks other picks.
                    if (selectedOptionList.size() == 1) {
                        FitnessRoutine.Options selectedOption = selectedOptionList.get(0);
                        if (selectedOption.text.equalsIgnoreCase("none")) {
                            vibrator.vibrate(150);
                            shake(selectedOption);
                            return;
                        }
                    }
                    selectedOptionList.add(option);
                    clickOverlay.setImageResource(R.color.yellow_bg);
                }


            });
            layout.addView(childView);
        }

        TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
        mCallback.onViewUpdate(textViewSerial, buttonPrev, buttonNext);


    }

    private void shake(FitnessRoutine.Options selectedOption) {
        // Loads vibrate_anim with the Facebook SDK's application context and sets it on the image
        // stored for the "none" option.
        Animation shake = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.vibrate_anim);
        selectedOption.view.setAnimation(shake);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prevButton:
                // activity is null only if the fragment was never attached.
                if (activity != null) {
                    activity.prevClick();
                }
                break;
            case R.id.nextButton:
                // With nothing selected a toast is shown and no answer is saved.
                if (selectedOptionList.isEmpty()) {
                    utility.showToast("Please select at least one option");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("survey_question_id", model.questionId);
                        jsonObject.put("answer_type", model.questionType);
                        JSONArray jsonArray = new JSONArray();
                        // Option texts go in tap order, so picking A and then B gives "answer":
                        // ["A", "B"].
                        for (int i = 0; i < selectedOptionList.size(); i++)
                            jsonArray.put(selectedOptionList.get(i).text);
                        jsonObject.put("answer", jsonArray);
                        Log.e(TAG, "onClick: " + jsonObject);
                        activity.saveAnswer(model.questionId, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        utility.showToast("Sorry something went wrong..");
                    }
                }
                break;
        }
    }

}
