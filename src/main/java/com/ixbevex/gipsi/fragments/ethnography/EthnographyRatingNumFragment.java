/*
 * Shows a rating question as five tappable hexagons, each with a matching fill image, and saves
 * the chosen step as soon as one is tapped. getInstance puts the question model into the fragment
 * arguments. onCreateView reads it back and, when it is non-null, init binds the question text,
 * points, skip link and the five hexagons, with this fragment as their click listener. A tap goes
 * to onClick, which sets the fill images by view id, then to clicked, which recolours the
 * hexagons, records the 0-based index in rate and passes a JSON answer to the activity's
 * saveAnswer.
 */
package com.ixbevex.gipsi.fragments.ethnography;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Five-step rating question drawn as hexagons. Tapping a step saves the answer at once; there is
 * no separate Done.
 */
public class EthnographyRatingNumFragment extends BaseFragment implements View.OnClickListener {
    private TextView questionTextView;
    private TextView pointsTextView;
    private Button nextButton;
    private ProgressDialog dialog;
    private LocationQuestionWithNoOptions options;
    private ArrayList<ImageView> layoutList;
    private ViewInterface mCallback;
    private String TAG = this.getClass().getSimpleName();
    private Utility utility = AppController.getInstance().getUtility();
    /**
     * -1 until a step is tapped; afterwards the 0-based index of the tapped step.
     */
    private int rate = -1;
    ImageView ratingView0, ratingView1, ratingView2, ratingView3, ratingView4;
    private TextView skipText;
    private EthnographyQuestionActivity ethnographyQuestionActivity;
    SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the model back from the arguments rather than trusting the field set by
        // getInstance, because the system restores only the arguments when it recreates the
        // fragment.
        options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.ethnography_rating_num, container, false);
        utility.hideKeyboardStatic(getActivity());

        // With a null model init is skipped, so no view is bound, no listener is attached, and
        // taps on the steps or Skip do nothing.
        if (options != null) {
            init(view, options);
        }
        return view;
    }

    private int litCount = 0;

    /**
     * Every view field and ethnographyQuestionActivity are assigned only here, so onClick and
     * clicked rely on init having run for this view.
     */
    private void init(View view, LocationQuestionWithNoOptions options) {

        // Fill views: tapping step k shows fill views 0 through k and hides the rest.
        ratingView0 = (ImageView) view.findViewById(R.id.layout00);
        ratingView1 = (ImageView) view.findViewById(R.id.layout01);
        ratingView2 = (ImageView) view.findViewById(R.id.layout02);
        ratingView3 = (ImageView) view.findViewById(R.id.layout03);
        ratingView4 = (ImageView) view.findViewById(R.id.layout04);

        // A fresh list each time init runs, so it holds only the five hexagons of the current
        // layout.
        layoutList = new ArrayList<>();

        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        skipText = (TextView) view.findViewById(R.id.skipText);

        // Skip saves no answer and leaves what happens next to the activity's skip.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ethnographyQuestionActivity.skip();
            }
        });
        // Points show as a bold number followed by a grey Points label, for example 10 Points.
        if (options != null) {
            String points = "<b>" + options.getPoints() + "</b> ";
            pointsTextView.setText(Html.fromHtml(points + "<font color='#CCCCCC'>Points</font>"));
            questionTextView.setText(options.getQuestionText());
        }

        // The order added here sets the saved value: layout0 is index 0, layout4 is index 4.
        layoutList.add((ImageView) view.findViewById(R.id.layout0));
        layoutList.add((ImageView) view.findViewById(R.id.layout1));
        layoutList.add((ImageView) view.findViewById(R.id.layout2));
        layoutList.add((ImageView) view.findViewById(R.id.layout3));
        layoutList.add((ImageView) view.findViewById(R.id.layout4));

        // All five hexagons share this fragment as their listener; onClick tells them apart by
        // view id.
        for (int i = 0; i < layoutList.size(); i++) {
            layoutList.get(i).setOnClickListener(this);
        }
        // Assigned after the listeners are attached; they read it only when tapped.
        ethnographyQuestionActivity = (EthnographyQuestionActivity) getActivity();
    }

    /**
     * The fill images are set before clicked runs, so they change even when building the JSON
     * fails; for layout3, fill views 00 to 03 show and 04 is hidden.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout0: {
                ratingView0.setVisibility(View.VISIBLE);
                ratingView1.setVisibility(View.GONE);
                ratingView2.setVisibility(View.GONE);
                ratingView3.setVisibility(View.GONE);
                ratingView4.setVisibility(View.GONE);
                clicked((ImageView) v);
                litCount = 1;
                break;
            }
            case R.id.layout1: {
                ratingView0.setVisibility(View.VISIBLE);
                ratingView1.setVisibility(View.VISIBLE);
                ratingView2.setVisibility(View.GONE);
                ratingView3.setVisibility(View.GONE);
                ratingView4.setVisibility(View.GONE);
                clicked((ImageView) v);
                litCount = 1;
                break;
            }
            case R.id.layout2: {
                ratingView0.setVisibility(View.VISIBLE);
                ratingView1.setVisibility(View.VISIBLE);
                ratingView2.setVisibility(View.VISIBLE);
                ratingView3.setVisibility(View.GONE);
                ratingView4.setVisibility(View.GONE);
                clicked((ImageView) v);
                litCount = 3;

                break;
            }
            case R.id.layout3: {
                ratingView0.setVisibility(View.VISIBLE);
                ratingView1.setVisibility(View.VISIBLE);
                ratingView2.setVisibility(View.VISIBLE);
                ratingView3.setVisibility(View.VISIBLE);
                ratingView4.setVisibility(View.GONE);
                clicked((ImageView) v);
                litCount = 4;

                break;
            }
            case R.id.layout4: {
                ratingView0.setVisibility(View.VISIBLE);
                ratingView1.setVisibility(View.VISIBLE);
                ratingView2.setVisibility(View.VISIBLE);
                ratingView3.setVisibility(View.VISIBLE);
                ratingView4.setVisibility(View.VISIBLE);
                clicked((ImageView) v);
                litCount = 5;

                break;
            }
            // Any other view id returns without touching the fills or saving.
            default: {
                return;
            }
        }
    }

    /**
     * Highlights the tapped hexagon, greys the others and saves the tapped index.
     */
    private void clicked(ImageView img) {
        Log.e(TAG, "clicked: ");
        // Repaints all five hexagons on every tap, so after any sequence of taps only the last
        // tapped one is pink.
        for (int i = 0; i < layoutList.size(); i++) {
            ImageView view = layoutList.get(i);
            // Reference comparison works because onClick passes the very view object stored in
            // layoutList.
            if (view == img) {
                img.setImageResource(R.mipmap.hexagon_pink);
                // The saved value is the 0-based position: tapping the third hexagon (layout2)
                // saves 2, so the range is 0 to 4.
                rate = i;
            } else {
                view.setImageResource(R.mipmap.hexagon_border_gray);
            }
        }
        // onClick passes only the five step views, so the loop has set rate before this check.
        if (rate != -1) {
            try {
                // Uses the same keys as the other ethnography question types, but answer is a
                // single int rather than an array, for example 3 after tapping layout3.
                JSONObject object = new JSONObject();
                object.put("ethnography_question_id", options.getQuestionId());
                object.put("question_points", options.getPoints());
                object.put("answer_type", options.getQuestionType());
                object.put("answer", rate);
                // Runs on every tap, so changing the choice sends another answer for the same
                // question id.
                ethnographyQuestionActivity.saveAnswer(options.getQuestionId(), object);
            } catch (JSONException e) {
                // On a JSON error nothing reaches the activity, and rate still holds the tapped
                // index.
                e.printStackTrace();
                utility.showToast("Something went wrong ..!");
            }
        } else {
            // Shown only if rate is still -1, which the loop above rules out for the five
            // hexagons; the message comes from the string resources.
            utility.showToast(getString(R.string.select_option_to_proceed));
        }
    }

    /**
     * The question model is also passed through fragment arguments, for a recreated fragment; when
     * it is null, onCreateView builds no rating views.
     */
    public static EthnographyRatingNumFragment getInstance(LocationQuestionWithNoOptions options) {
        EthnographyRatingNumFragment fragment = new EthnographyRatingNumFragment();
        fragment.options = options;
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreateView.
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }

}
