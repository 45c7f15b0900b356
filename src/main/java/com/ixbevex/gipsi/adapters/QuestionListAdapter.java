/*
 * Lists surveys with a one-based serial number, name, date and points, and opens the survey screen
 * when a row or its pending button is tapped. showQuestion builds the intent with the survey
 * object and its id, so the receiving activity gets both.
 */
package com.ixbevex.gipsi.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.greendao.Survey;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;
import com.ixbevex.gipsi.utils.Utility;

import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.CustomViewHolder> {


    private Context context;

    private final String requestMode;
    private LayoutInflater inflater;

    private List<Survey> list;

    private Utility utility = AppController.getInstance().getUtility();


    public QuestionListAdapter(Context context, List<Survey> list, String requestMode) {
        this.context = context;
        this.list = list;
        this.requestMode = requestMode;
        // Built once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
    }


    @Override
    public QuestionListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.inner_layout_questionlist, parent, false);

        return new QuestionListAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestionListAdapter.CustomViewHolder holder, final int position) {

        final Survey survey = list.get(position);
        // getName must not return null, since trim is called on it.
        holder.textViewQuestion.setText(survey.getName().trim());
        // Serial is the position plus one, so the first row shows 1.
        holder.textViewSerial.setText(String.valueOf(position + 1));

        // Date and points are shown through String.valueOf with no formatting.
        holder.textViewDate.setText(String.valueOf(survey.getSurveyDate()));
        holder.textViewPoints.setText(String.valueOf(survey.getPoints()));

        // The done button is hidden on every row, leaving only the pending button.
        holder.doneButton.setVisibility(View.GONE);

        holder.pendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showQuestion(survey);
            }
        });

        // Tapping anywhere on the row opens the same screen as the pending button.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuestion(survey);
            }
        });

    }

    /**
     * Starts BaseActivitySurvey for the given survey; with no new-task flag set, context is
     * expected to be an Activity.
     */
    private void showQuestion(Survey survey) {


        Intent intent = new Intent(context, BaseActivitySurvey.class);
        intent.putExtra("requestMode", HomeScreenActivity.PENDING_MISSION);
        // Passes the whole Survey object as an extra, so it has to be a type Intent accepts, such
        // as Parcelable or Serializable.
        intent.putExtra(Constants.survey, survey);
        // The id goes as a String, so the receiver must read it with getStringExtra.
        intent.putExtra(Constants.surveyId, String.valueOf(survey.getSurveyId()));

        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewQuestion,textViewSerial,textViewPoints,textViewDate;
        private Button pendingButton,doneButton;
        private LinearLayout rootLayout;

        public CustomViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            textViewQuestion = itemView.findViewById(R.id.textViewQuestion);
            textViewSerial = itemView.findViewById(R.id.textViewSerial);
            textViewPoints = itemView.findViewById(R.id.textViewPoints);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            doneButton = itemView.findViewById(R.id.buttonDone);
            pendingButton = itemView.findViewById(R.id.buttonPending);
        }
    }

}
