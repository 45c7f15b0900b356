/*
 * Shows a five-step numeric rating question for a location and submits the rating as soon as one
 * of five hexagons is tapped. getInstance stores the model in the arguments, onCreateView reads it
 * back, and init binds the texts, the five indicator images and the five tappable hexagons.
 * onClick shows the indicator images up to the tapped step, then clicked highlights the tapped
 * hexagon and posts its zero-based index to LocationQuestionActivity.saveAnswer. Every tap sends a
 * new answer; skip is handed to the activity.
 */
package com.ixbevex.gipsi.fragments.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRatingNumFragment extends BaseFragment implements View.OnClickListener {
    private LocationQuestionWithNoOptions options;
    private Button nextButton;
    private TextView questionTextView;
    private TextView pointsTextView;
    private TextView mallNameTextView;
    private TextView mallAddressTextView;
    private TextView skipText;
    private ProgressDialog dialog;
    private BaseFragment.ViewInterface mCallback;
    private String TAG = getClass().getSimpleName();
    private Utility utility = AppController.getInstance().getUtility();
    private LocationQuestionActivity locationQuestionActivity;
    /**
     * -1 means nothing chosen yet; clicked sets it to the tapped hexagon's index, from 0 to 4.
     */
    private int rate = -1;
    SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    /**
     * Indicator images shown cumulatively by onClick: ratingItem00 through ratingItem0N are
     * visible after tapping layoutN.
     */
    ImageView ratingItem01, ratingItem02, ratingItem03, ratingItem04, ratingItem00;
    /**
     * The five tappable hexagons in order, layout0 to layout4; a hexagon's position here is the
     * rate that gets sent.
     */
    private ArrayList<ImageView> layoutList;
    /**
     * Set by onClick to the number of indicator images it made visible, from 1 to 5.
     */
    private int litCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.location_rating_num, container, false);
        utility.hideKeyboardStatic(getActivity());
        // With a null model, init is skipped, so no tap or skip listeners are attached.
        if (options != null) {
            init(view, options);
        }
        return view;
    }

    /**
     * Binds the views and attaches the listeners. The host activity reference is taken at the end,
     * and both the skip listener and clicked use it; both are wired only here.
     */
    private void init(View view, LocationQuestionWithNoOptions options) {
        ratingItem00 = (ImageView) view.findViewById(R.id.layout00);
        ratingItem01 = (ImageView) view.findViewById(R.id.layout01);
        ratingItem02 = (ImageView) view.findViewById(R.id.layout02);
        ratingItem03 = (ImageView) view.findViewById(R.id.layout03);
        ratingItem04 = (ImageView) view.findViewById(R.id.layout04);
        layoutList = new ArrayList<>();
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        mallNameTextView = view.findViewById(R.id.mallNameTextView);
        mallAddressTextView = view.findViewById(R.id.mallAddressTextView);
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        skipText = (TextView) view.findViewById(R.id.skipText);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationQuestionActivity.skip();
            }
        });
        // A null or empty saved location name or address leaves the layout's default text in
        // place.
        String name = sharedPreferences.getLocation();
        if (name != null && !name.equals("")) {
            mallNameTextView.setText(name);
        }

        String address = sharedPreferences.getLocationAddress();
        if (address != null && !address.equals("")) {
            mallAddressTextView.setText(address);
        }
        if (options != null) {
            pointsTextView.setText(options.getPoints());
            questionTextView.setText(options.getQuestionText());
        }
        layoutList.add((ImageView) view.findViewById(R.id.layout0));
        layoutList.add((ImageView) view.findViewById(R.id.layout1));
        layoutList.add((ImageView) view.findViewById(R.id.layout2));
        layoutList.add((ImageView) view.findViewById(R.id.layout3));
        layoutList.add((ImageView) view.findViewById(R.id.layout4));

        // Every hexagon reports to this fragment's onClick, which tells them apart by view id.
        for (int i = 0; i < layoutList.size(); i++) {
            layoutList.get(i).setOnClickListener(this);
        }
        locationQuestionActivity = (LocationQuestionActivity) getActivity();
    }

    public static LocationRatingNumFragment getInstance(LocationQuestionWithNoOptions options) {
        LocationRatingNumFragment newFragment = new LocationRatingNumFragment();
        newFragment.options=options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * Tapping layoutN shows indicators 00 through 0N and hides the rest. For example, layout2
     * shows 00, 01 and 02 and hides 03 and 04. Then clicked submits, and litCount becomes N+1,
     * which is set after the submit call.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout0:
                ratingItem00.setVisibility(View.VISIBLE);
                ratingItem01.setVisibility(View.GONE);
                ratingItem02.setVisibility(View.GONE);
                ratingItem03.setVisibility(View.GONE);
                ratingItem04.setVisibility(View.GONE);
                clicked((ImageView) view);
                litCount = 1;

                break;
            case R.id.layout1:
                ratingItem00.setVisibility(View.VISIBLE);
                ratingItem01.setVisibility(View.VISIBLE);
                ratingItem02.setVisibility(View.GONE);
                ratingItem03.setVisibility(View.GONE);
                ratingItem04.setVisibility(View.GONE);
                clicked((ImageView) view);
                litCount = 2;

                break;
            case R.id.layout2:
                ratingItem00.setVisibility(View.VISIBLE);
                ratingItem01.setVisibility(View.VISIBLE);
                ratingItem02.setVisibility(View.VISIBLE);
                ratingItem03.setVisibility(View.GONE);
                ratingItem04.setVisibility(View.GONE);
                clicked((ImageView) view);
                litCount = 3;

                break;
            case R.id.layout3:
                ratingItem00.setVisibility(View.VISIBLE);
                ratingItem01.setVisibility(View.VISIBLE);
                ratingItem02.setVisibility(View.VISIBLE);
                ratingItem03.setVisibility(View.VISIBLE);
                ratingItem04.setVisibility(View.GONE);
                clicked((ImageView) view);
                litCount = 4;

                break;
            case R.id.layout4:
                ratingItem00.setVisibility(View.VISIBLE);
                ratingItem01.setVisibility(View.VISIBLE);
                ratingItem02.setVisibility(View.VISIBLE);
                ratingItem03.setVisibility(View.VISIBLE);
                ratingItem04.setVisibility(View.VISIBLE);
                clicked((ImageView) view);
                litCount = 5;

                break;
        }
    }

    /**
     * Compares by identity with each hexagon, paints the tapped one pink and the rest gray, and
     * stores its index as rate. For example, tapping layout3 gives rate 3.
     */
    private void clicked(ImageView view) {
        Log.e(TAG, "clicked: ");
        for (int i = 0; i < layoutList.size(); i++) {
            ImageView hexagon = layoutList.get(i);
            if (hexagon == view) {
                hexagon.setImageResource(R.mipmap.hexagon_pink);
                rate = i;
            } else {
                hexagon.setImageResource(R.mipmap.hexagon_border_gray);
            }
        }
        // When called from onClick, the view is always one of the hexagons, so rate is set and the
        // toast branch runs only if no hexagon matched.
        if (rate != -1) {
            try {
                JSONObject postObject = new JSONObject();
                postObject.put("loc_question_id", options.getQuestionId());
                postObject.put("question_points", options.getPoints());
                postObject.put("answer_type", options.getQuestionType());
                // The answer is the zero-based step from 0 to 4, not a count from 1.
                postObject.put("answer", rate);
                // Each tap submits right away; tapping another hexagon submits again with the new
                // value.
                locationQuestionActivity.saveAnswer(options.getQuestionId(), postObject);
            } catch (JSONException e) {
                e.printStackTrace();
                utility.showToast("Something went wrong ..!");
            }
        } else {
            utility.showToast(getString(R.string.select_option_to_proceed));
        }

    }
}
