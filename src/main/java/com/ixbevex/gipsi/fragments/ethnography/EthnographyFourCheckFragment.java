/*
 * Shows one ethnography multiple-choice question as a four-column grid of options and saves the
 * picked option through the host EthnographyQuestionActivity. getInstance puts the question model
 * into the arguments. onCreateView reads it back, fills the question and points labels, wires
 * skip, and calls init to build the grid. The adapter reports taps through a LocationInterface
 * callback, which reads the adapter's selected position and passes the chosen option string to
 * saveAnswer. The VolleyServerCallback methods hide the progress dialog and turn server errors
 * into toasts.
 */
package com.ixbevex.gipsi.fragments.ethnography;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
import com.ixbevex.gipsi.adapters.location.EthnographyFourCheckAdapter;
import com.ixbevex.gipsi.fragments.location.LocationInterface;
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

public class EthnographyFourCheckFragment extends BaseFragment implements VolleyServerCallback {
    LinearLayout parentLayout;
    TextView skipTextView;
    /**
     * Question model holding the option strings; reloaded from the arguments in onCreateView, so
     * it survives recreation of the fragment.
     */
    private LocationMultipleOptions options;
    private Button prevButton;
    private String answer;
    private List<Options> optionsList;
    TextView questionTextView;
    private ArrayList<TextView> tvList = new ArrayList<>();
    private Questions model;
    private String isConditional;
    private EthnographyQuestionActivity ethnographyQuestionActivity;
    private ViewInterface mCallback;
    private Utility utility;
    private LocationInterface locationInterface;
    private ProgressDialog dialog;
    private String TAG = getClass().getSimpleName();
    SavedSharedPreferences sharedPreferences;
    private EthnographyFourCheckAdapter adapter;
    private TextView pointsTextView;

    public EthnographyFourCheckFragment() {
        this.utility = AppController.getInstance().getUtility();
        sharedPreferences =  AppController.getInstance().getSharedPreferences();

    }

    public static EthnographyFourCheckFragment getInstance(LocationMultipleOptions options) {
        EthnographyFourCheckFragment fragment = new EthnographyFourCheckFragment();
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
        // Requires the arguments set by getInstance; getArguments() is null for a fragment created
        // only through the constructor.
        options = (LocationMultipleOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.ethnography_four_check, container, false);
        utility.hideKeyboardStatic(getActivity());
        // The host must be an EthnographyQuestionActivity, otherwise this cast throws
        // ClassCastException.
        ethnographyQuestionActivity = (EthnographyQuestionActivity) getActivity();
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        skipTextView = view.findViewById(R.id.skipText);
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ethnographyQuestionActivity.skip();
            }
        });
        // With null options, neither the labels nor the grid are set up, and only the skip link
        // works.
        if (options!= null){
            questionTextView.setText(options.getQuestionText());
            String score = "<b>" + options.getPoints() + "</b> ";
            pointsTextView.setText(Html.fromHtml(score + "<font color='#CCCCCC'>Points</font>"));
            init(options, view);
        }
        return view;
    }


    private void init(LocationMultipleOptions options, View view) {

        parentLayout = (LinearLayout) view.findViewById(R.id.parentLayoutOptions);

        questionTextView.setText(options.getQuestionText());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Four options per row; six options give one full row of four and a second row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // The adapter gets this fragment, the option strings and a callback that it invokes with a
        // position. The callback ignores that position and reads adapter.getSelectedPosition()
        // instead, so the adapter's own selection state decides what is saved.
        adapter = new EthnographyFourCheckAdapter(this, options.getOptionList(), new LocationInterface() {
            @Override
            public void getItem(int position) {
                utility.hideKeyboardStatic(getActivity());

                // -1 stands for no selection. With options ["Tea","Coffee","Juice","Water"] and
                // selected position 2, the saved answer is the string "Juice".
                if (adapter.getSelectedPosition() > -1) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ethnography_question_id", options.getQuestionId());
                        jsonObject.put("question_points", options.getPoints());
                        jsonObject.put("answer_type", options.getQuestionType());
                        jsonObject.put("answer", options.getOptionList().get(adapter.getSelectedPosition()));

                        // Every tap that leaves a selection calls saveAnswer again, so changing
                        // the pick sends another answer for the same question id.
                        ethnographyQuestionActivity.saveAnswer(options.getQuestionId(), jsonObject);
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
     * Only logs the response and hides the dialog; nothing else in this fragment reacts to
     * success.
     */
    @Override
    public void onSuccess(JSONObject result, int requestId) {
        Log.e(TAG, "onSuccess: " + result);
        utility.hideProgressDialog(dialog);
    }

    /**
     * Expects an error body like {"message":["Invalid answer"]} and toasts its first entry. A
     * missing message key or an empty array raises JSONException, which is printed and shows no
     * toast; the dialog has already been hidden by then.
     */
    @Override
    public void onFailure(JSONObject error, int requestId) {
        utility.hideProgressDialog(dialog);
        JSONArray message = null;
        try {
            message = error.getJSONArray("message");
            utility.showToast(message.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the dialog and shows the error text unchanged.
     */
    @Override
    public void onJsonException(String error, int requestId) {
        utility.hideProgressDialog(dialog);
        utility.showToast(error.toString());
    }

    /**
     * Handled the same way as onJsonException; nothing else is reset here.
     */
    @Override
    public void onInvalidAccessToken(String error, int requestId) {
        utility.hideProgressDialog(dialog);
        utility.showToast(error.toString());
    }
}
