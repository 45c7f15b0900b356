/*
 * Presents a numerical rating question as eleven tappable hexagons, numbered 0 to 10, and hands
 * the chosen number to the hosting survey activity. onCreateView reads the question from the
 * arguments bundle. init then wires the hexagon images, their number labels and the previous and
 * next buttons, and passes the serial text and buttons to the host's ViewInterface. A tap on a
 * hexagon goes through clicked, which highlights it, greys the rest and stores its position in
 * rate. Next refuses to proceed until rate is set, then builds the answer JSON and calls
 * saveAnswer on BaseActivitySurvey. makeCall and the VolleyServerCallback methods form a separate
 * posting path that shows a progress dialog, hides it in every callback and moves to the next
 * question on success.
 */
package com.ixbevex.gipsi.fragments.questions;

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
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.QuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSurveyMcqNumerical extends BaseFragment implements View.OnClickListener, VolleyServerCallback {

    private QuestionWithNoOptions options;
    private ArrayList<TextView> tvList = new ArrayList<>();
    private ArrayList<ImageView> layoutList;
    private Button nextButton;
    private Utility utility = AppController.getInstance().getUtility();
    /**
     * Index of the selected hexagon, from 0 to 10, matching its position in layoutList; -1 means
     * nothing has been picked yet, which blocks Next.
     */
    private int rate = -1;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Set by makeCall and kept in a field so that each server callback can hide it.
     */
    private ProgressDialog dialog;
    private BaseActivitySurvey baseActivitySurvey;
    private ViewInterface mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement ViewInterface, mCallback stays null, and init's
        // onViewUpdate call would then fail, so the host activity must implement it.
        try {
            mCallback=(ViewInterface)context;
        }catch (ClassCastException cce){
            cce.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_survey_9, container, false);
        Utility.hideKeyboardStatic(getActivity());
        // options comes from getInstance's arguments. A fragment without them gets no options, so
        // the layout is shown with no text and no click listeners.
        options = (QuestionWithNoOptions) getArguments().getSerializable("options");
        if (options != null) {
            init(root, options);
        }
        return root;
    }

    private void init(View rootView, QuestionWithNoOptions options) {
        layoutList = new ArrayList<>();
        tvList = new ArrayList<>();
        Utility utility = new Utility(getActivity());
        TextView textViewMessage = rootView.findViewById(R.id.textViewMessage);
        TextView textViewSerial=rootView.findViewById(R.id.textViewSerial);
        if (options != null) {
            textViewMessage.setText(options.getQuestionText());
        }
        layoutList.add((ImageView) rootView.findViewById(R.id.layout0));
        layoutList.add((ImageView) rootView.findViewById(R.id.layout1));
        layoutList.add((ImageView) rootView.findViewById(R.id.layout2));
        layoutList.add((ImageView) rootView.findViewById(R.id.layout3));

        layoutList.add((ImageView) rootView.findViewById(R.id.layout4));

        layoutList.add((ImageView) rootView.findViewById(R.id.layout5));
        layoutList.add((ImageView) rootView.findViewById(R.id.layout6));
        layoutList.add((ImageView) rootView.findViewById(R.id.layout7));
        layoutList.add((ImageView) rootView.findViewById(R.id.layout8));
        layoutList.add((ImageView) rootView.findViewById(R.id.layout9));
        layoutList.add((ImageView) rootView.findViewById(R.id.layout10));

        // Every hexagon shares this fragment as listener; onClick tells them apart by view id.
        for (int i = 0; i < layoutList.size(); i++) {
            ImageView item = layoutList.get(i);
            item.setOnClickListener(this);
        }
        nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        // The host must be a BaseActivitySurvey; prev, next and saveAnswer all go through this
        // cast reference.
        baseActivitySurvey = (BaseActivitySurvey) getActivity();
        Button prevButton=rootView.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        mCallback.onViewUpdate(textViewSerial,prevButton,nextButton);
        // Labels are added in the same order as layoutList, text0 to text10, so tvList.get(i) is
        // the label of hexagon i and clicked can recolour both with one index.
        tvList.add((TextView) rootView.findViewById(R.id.text0));
        tvList.add((TextView) rootView.findViewById(R.id.text1));
        tvList.add((TextView) rootView.findViewById(R.id.text2));
        tvList.add((TextView) rootView.findViewById(R.id.text3));


        tvList.add((TextView) rootView.findViewById(R.id.text4));

        tvList.add((TextView) rootView.findViewById(R.id.text5));
        tvList.add((TextView) rootView.findViewById(R.id.text6));
        tvList.add((TextView) rootView.findViewById(R.id.text7));
        tvList.add((TextView) rootView.findViewById(R.id.text8));
        tvList.add((TextView) rootView.findViewById(R.id.text9));
        tvList.add((TextView) rootView.findViewById(R.id.text10));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevButton:
                baseActivitySurvey.prevClick();
                break;
            case R.id.nextButton:
                // rate is still -1 until a hexagon has been tapped, so before then Next only shows
                // a toast.
                if (rate != -1) {
                    try {
                        JSONObject object=new JSONObject();
                        object.put("survey_question_id",options.getQuestionId());
                        object.put("answer_type",options.getQuestionType());
                        // The stored answer is the hexagon index itself: tapping layout7 sends 7.
                        object.put("answer",rate);
                        baseActivitySurvey.saveAnswer(options.getQuestionId(),object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        utility.showToast("Something went wrong ..!");
                    }

                } else {
                    utility.showToast(getString(R.string.select_option_to_proceed));
                }
                break;
            // All eleven hexagon ids fall through to the same handler.
            case R.id.layout0:
            case R.id.layout1:
            case R.id.layout2:
            case R.id.layout3:
            case R.id.layout4:
            case R.id.layout5:
            case R.id.layout6:
            case R.id.layout7:
            case R.id.layout8:
            case R.id.layout9:
            case R.id.layout10:
                clicked((ImageView) v);
        }
    }

    /**
     * Walks all hexagons once. The tapped one turns pink with white text and sets rate to its
     * index, and every other one returns to a grey border with pink text, so exactly one stays
     * highlighted. Tapping layout3 and then layout8 leaves rate at 8 with only hexagon 8 pink.
     */
    private void clicked(ImageView view) {
        Log.e(TAG, "clicked: ");
        for (int i = 0; i < layoutList.size(); i++) {
            ImageView layout = layoutList.get(i);
            if (layout == view) {
                layout.setImageResource(R.mipmap.hexagon_pink);
                tvList.get(i).setTextColor(getResources().getColor(R.color.white));
                rate = i;
            } else {
                tvList.get(i).setTextColor(getResources().getColor(R.color.pink_bg));
                layout.setImageResource(R.mipmap.hexagon_border_gray);
            }
        }
    }

    //make server call, posting the answer json built from the given mission id and answer
    private void makeCall(JSONObject jsonObject, String missionId) {
        if (utility.isConnectingToInternet()) {
            // The dialog is stored in the field so that onSuccess, onFailure and the other
            // callbacks can hide it.
            dialog = utility.showProgressDialog(getActivity(), "Please wait..");
            try {
                JSONObject answerJson = utility.createAnswerJson(getActivity(), missionId, jsonObject);
                VolleyServerCall call = new VolleyServerCall(this);
                // 1457 is the request code that comes back as requestcode in the callbacks below,
                // which do not read it.
                call.postWithJSON(URLs.URL_POST_ANSWERS, answerJson, 1457);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, nothing is posted and no dialog is shown.
            utility.showInternetToast();
        }
    }


    /**
     * Only renames the Next button, and does nothing if init has not yet found the button.
     */
    public void setFinishButton() {
        if (nextButton != null) {
            nextButton.setText(getResources().getString(R.string.finish));
        }
    }

    /**
     * options is set on a field and kept in the arguments Bundle for a re-created fragment.
     */
    public static FragmentSurveyMcqNumerical getInstance(QuestionWithNoOptions options) {
        FragmentSurveyMcqNumerical fragment = new FragmentSurveyMcqNumerical();
        fragment.options = options;
        Bundle bundle = new Bundle();
        // onCreateView reads options back from this bundle, so the value it uses is the one in the
        // arguments, not the field set above.
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSuccess(JSONObject result, int requestcode) {
        Log.e(TAG, "onSuccess: " + result);
        utility.hideProgressDialog(dialog);
        BaseActivitySurvey activity = (BaseActivitySurvey) getActivity();
        // A successful post moves the host survey to its next question.
        activity.nextClick();
    }


    @Override
    public void onFailure(JSONObject failureResult, int requestcode) {
        utility.hideProgressDialog(dialog);
        try {
            // Expects the error body to carry a message array and shows its first entry; a body of
            // any other shape is only logged, with no toast.
            JSONArray array = failureResult.getJSONArray("message");
            utility.showToast(array.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String exception, int requestcode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(exception.toString());
    }

    @Override
    public void onInvalidAccessToken(String reauthenticate_access_token, int requestcode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(reauthenticate_access_token.toString());
    }
}
