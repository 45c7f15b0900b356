/*
 * Shows a ranking question as a reorderable list of option texts and images with previous/next
 * buttons. init copies each option into a DragRecycler.PoJO and hands that same optionsList
 * instance to the DragRecycler adapter. It also attaches an ItemTouchHelper driven by
 * MyItemTouchHelperCallback for drag handling. On next, the texts are read from optionsList in
 * whatever order it then holds and saved through the hosting BaseActivitySurvey. makeCall and the
 * server callbacks share the dialog field, which is shown before a post and hidden on every
 * outcome.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.adapters.DragRecycler;
import com.ixbevex.gipsi.customviews.draglistview.MyItemTouchHelperCallback;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.FitnessRoutine;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRank extends BaseFragment implements View.OnClickListener, VolleyServerCallback {

    private Questions model;

    private ViewInterface mCallback;

    private Utility utility = AppController.getInstance().getUtility();

    private FitnessRoutine options;

    private BaseActivitySurvey baseActivitySurvey;

    private Button nextButton;

    private RecyclerView recyclerView;

    private DragRecycler adapter;

    private ProgressDialog dialog;

    /**
     * Built in init and shared with the adapter; onClick reads the ranking from this list, and a
     * null or empty list makes next do nothing.
     */
    private ArrayList<DragRecycler.PoJO> optionsList;


    private String TAG = getClass().getSimpleName();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ViewInterface only gets a printed stack trace here,
            // and mCallback stays null.
            mCallback = (ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_survey_5, null);
        Utility.hideKeyboardStatic(getContext());
        // options comes from getInstance's arguments. Without it the view is returned empty and
        // unwired.
        options = (FitnessRoutine) getArguments().getSerializable("options");
        if (options != null) {
            init(view, options);
        }
        return view;

    }

    private void init(View rootView, FitnessRoutine model) {

        TextView tvMessage = (TextView) rootView.findViewById(R.id.textViewMessage);
        tvMessage.setText(model.questionText);

        TextView tvSerial = (TextView) rootView.findViewById(R.id.textViewSerial);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setNestedScrollingEnabled(false);

        // Returning false leaves every touch unconsumed, so list scrolling and the item touch
        // helper still receive the events.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                }
                return false;
            }
        });


        ArrayList<FitnessRoutine.Options> tempList = model.optionList;

        optionsList = new ArrayList<>();

        // Only text and image are carried over, so when saving, the question id and type are read
        // from options rather than from the list items.
        for (FitnessRoutine.Options options : tempList) {

            DragRecycler.PoJO pojo = new DragRecycler.PoJO();
            pojo.text = options.text;
            pojo.image = options.image;

            optionsList.add(pojo);
        }


        // The adapter receives the fragment itself and this very list, not a copy.
        adapter = new DragRecycler(this, optionsList);

        // The callback wraps the adapter, and the helper is attached to the same RecyclerView that
        // the adapter is set on just after.
        MyItemTouchHelperCallback callback =
                new MyItemTouchHelperCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        baseActivitySurvey = (BaseActivitySurvey) getActivity();

        Button prevButton = (Button) rootView.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);

        mCallback.onViewUpdate(tvSerial, prevButton, nextButton);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.prevButton:

                baseActivitySurvey.prevClick();

                break;
            case R.id.nextButton:

                JSONObject object;

                // With no options there is nothing to rank, so next neither saves nor advances.
                if (optionsList == null || optionsList.size() == 0) {
                    return;
                }

                try {

                    object = new JSONObject();

                    object.put("survey_question_id", options.questionId);
                    object.put("answer_type", options.questionType);

                    // the answer is the option texts in their current ranked order
                    JSONArray jsonArray = new JSONArray();

                    DragRecycler.PoJO poJO;

                    // Each row adds its text once, so repeated option texts appear repeatedly in
                    // the array, each at its ranked position.
                    for (int i = 0; i < optionsList.size(); i++) {
                        poJO = optionsList.get(i);
                        jsonArray.put(poJO.text);
                    }

                    object.put("answer", jsonArray);

                    baseActivitySurvey.saveAnswer(options.questionId, object);

                } catch (Exception e) {
                    // If building or saving the answer throws, next is enabled again and the error
                    // is printed.
                    nextButton.setEnabled(true);
                    e.printStackTrace();
                }


                break;
        }
    }

    /**
     * Posts the answer only when online. It shows the dialog, wraps the JSON with createAnswerJson
     * and the mission id, and posts with request code 1457, whose result comes back through the
     * callbacks below. When offline it shows only the internet toast.
     */
    private void makeCall(JSONObject json, String missionId) {

        if (utility.isConnectingToInternet()) {

            dialog = utility.showProgressDialog(getActivity(), "Please wait..");

            try {

                json = utility.createAnswerJson(getActivity(), missionId, json);

                new VolleyServerCall(this).postWithJSON(URLs.URL_POST_ANSWERS, json, 1457);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            utility.showInternetToast();
        }
    }

    /**
     * Does nothing until init has found the button, for example when options were missing.
     */
    public void setFinishButton() {
        if (nextButton != null) {
            nextButton.setText(getResources().getString(R.string.finish));
        }
    }

    public static FragmentRank getInstance(FitnessRoutine model) {
        FragmentRank fragment = new FragmentRank();
        // The arguments keep the model across fragment recreation, and onCreateView reads it back
        // from there.
        fragment.options = model;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {

        Log.e(TAG, "onSuccess: " + response);

        utility.hideProgressDialog(dialog);

        ((BaseActivitySurvey) getActivity()).nextClick();
    }

    @Override
    public void onFailure(JSONObject response, int requestCode) {

        utility.hideProgressDialog(dialog);

        try {
            JSONArray jsonArray = response.getJSONArray("message");
            utility.showToast(jsonArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String response, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(response.toString());
    }

    @Override
    public void onInvalidAccessToken(String response, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(response.toString());
    }
}
