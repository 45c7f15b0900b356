/*
 * Shows one location question whose options sit in a four-column grid, and saves whichever option
 * the adapter marks as selected. getInstance stores the question model in the arguments.
 * onCreateView reads it back, fills in the saved location name, address and points, and then init
 * builds the grid. The adapter's LocationInterface callback turns the current selection into a
 * JSON answer and hands it to the hosting LocationQuestionActivity. The skip text hands control to
 * that activity's skip. The VolleyServerCallback methods only hide the progress dialog and show
 * messages.
 */
package com.ixbevex.gipsi.fragments.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
import com.ixbevex.gipsi.adapters.location.LocationFourCheckAdapter;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.greendao.Options;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.questionmodels.LocationMultipleOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a LocationQuestionActivity, because onCreateView casts getActivity() to that
 * type and both skipping and saving go through the cast reference.
 */
public class LocationFourCheckFragment extends BaseFragment implements VolleyServerCallback {

    TextView questionTextView;
    private TextView mallNameTextView;
    private TextView mallAddressTextView;
    private TextView pointsTextView;
    TextView skipTextView;
    LinearLayout parentLayout;
    private ProgressDialog dialog;
    private LocationFourCheckAdapter adapter;
    private LocationInterface locationInterface;
    private BaseFragment.ViewInterface mCallback;
    /**
     * Set by getInstance and read again from the "options" argument in onCreateView.
     */
    private LocationMultipleOptions options;
    private List<Options> optionsList;
    private Button prevButton;
    private String isConditional;
    private Questions model;
    private String answer;
    private ArrayList<TextView> tvList = new ArrayList<TextView>();
    private Utility utility = AppController.getInstance().getUtility();
    private String TAG = this.getClass().getSimpleName();
    SavedSharedPreferences savedPreferences = AppController.getInstance().getSharedPreferences();

    /**
     * Captured in onCreateView, so the skip listener and the answer callback can only reach the
     * activity after the view exists.
     */
    private LocationQuestionActivity locationQuestionActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * options is also kept in the arguments, so a fragment the system recreates reads it back in
     * onCreateView, which builds the question only when it is non-null.
     */
    public static LocationFourCheckFragment getInstance(LocationMultipleOptions options) {
        LocationFourCheckFragment f = new LocationFourCheckFragment();
        f.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments come from getInstance; a fragment created without them gets null from
        // getArguments() and this line throws.
        options = (LocationMultipleOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.location_four_check, container, false);
        utility.hideKeyboardStatic(getActivity());
        locationQuestionActivity = (LocationQuestionActivity) getActivity();
        questionTextView = view.findViewById(R.id.questionTextView);
        mallNameTextView = view.findViewById(R.id.mallNameTextView);
        mallAddressTextView = view.findViewById(R.id.mallAddressTextView);
        pointsTextView = view.findViewById(R.id.pointsTextView);
        skipTextView = view.findViewById(R.id.skipText);

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationQuestionActivity.skip();
            }
        });

        if (options != null) {
            String mallName = savedPreferences.getLocation();
            // Preference values replace the layout's text only when they are non-null and
            // non-empty.
            if (mallName != null && !mallName.equals(""))
                mallNameTextView.setText(mallName);
            String address = savedPreferences.getLocationAddress();
            if (address != null && !address.equals(""))
                mallAddressTextView.setText(address);
            pointsTextView.setText(options.getPoints());
            init(options, view);
        }
        return view;
    }

    private void init(final LocationMultipleOptions options, View v) {
        parentLayout = v.findViewById(R.id.parentLayoutOptions);
        questionTextView.setText(options.getQuestionText());
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        // Four spans per row with the default span size of one, so eight options take two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // The callback ignores position and asks the adapter for its selected index, so the saved
        // answer is whatever the adapter marks as selected when it calls back.
        adapter = new LocationFourCheckAdapter(this, options.getOptionList(), new LocationInterface() {
            @Override
            public void getItem(int position) {
                utility.hideKeyboardStatic(getActivity());
                // A selected index of -1 means nothing is chosen yet, and only a prompt toast is
                // shown.
                if (adapter.getSelectedPosition() > -1) {
                    try {
                        // The answer value is the option string at the selected index; for
                        // example, index 2 of [A, B, C, D] saves C.
                        JSONObject answerObject = new JSONObject();
                        answerObject.put("loc_question_id", options.getQuestionId());
                        answerObject.put("question_points", options.getPoints());
                        answerObject.put("answer_type", options.getQuestionType());
                        answerObject.put("answer", options.getOptionList().get(adapter.getSelectedPosition()));
                        // Uses the two-argument saveAnswer, because this question type has no
                        // conditional branch.
                        locationQuestionActivity.saveAnswer((options.getQuestionId()), answerObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        utility.showToast("Sorry something went wrong..");
                    }
                } else {
                    utility.showToast("Choose from the above options.");
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Success does not advance to another question here; it only logs the result and hides the
     * dialog.
     */
    @Override
    public void onSuccess(JSONObject result, int mRequestCode) {
        Log.e(TAG, "onSuccess: " + result);
        utility.hideProgressDialog(dialog);
    }

    @Override
    public void onFailure(JSONObject result, int mRequestCode) {
        utility.hideProgressDialog(dialog);
        try {
            // Shows only the first entry of the "message" array; a body without that array just
            // prints the stack trace.
            JSONArray jsonArray = result.getJSONArray("message");
            utility.showToast(jsonArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string callbacks show the raw text as a toast.
     */
    @Override
    public void onJsonException(String result, int mRequestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(result.toString());
    }

    @Override
    public void onInvalidAccessToken(String result, int mRequestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(result.toString());
    }
}
