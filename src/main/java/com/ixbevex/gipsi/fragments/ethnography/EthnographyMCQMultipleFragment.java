/*
 * Renders a multiple-answer question from a LocationMultipleOptions model as a column of styled
 * checkbox rows, and turns the ticked choices into a JSON answer for the hosting
 * EthnographyQuestionActivity. onCreateView reads the model from the fragment arguments and calls
 * init, which inflates one row per option. init stores each row's checkbox, background layout and
 * tick image at the same index in three parallel lists. onCheckedChanged keeps selectedOptionList
 * and the row styling in step with each tick, and reveals a free-text field for the special other
 * option. Tapping done runs clicked, which checks the selection and hands the JSON to saveAnswer;
 * tapping skip calls the activity's skip.
 */
package com.ixbevex.gipsi.fragments.ethnography;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.greendao.Options;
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
 * The fragment is the checked-change listener of every option checkbox, so all rows share one
 * handler that finds its row by position in checkBoxList.
 */
public class EthnographyMCQMultipleFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView pointsTextView;
    private Button prevButton;
    private ProgressDialog dialog;
    private LocationMultipleOptions options;
    private ArrayList<TextView> tvList = new ArrayList<>();
    private ViewInterface mCallback;
    private List<Options> optionsList;
    private Utility utility = AppController.getInstance().getUtility();
    private String TAG = getClass().getSimpleName();
    private String answer;

    private String isConditional;
    SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    /**
     * checkBoxList, mainLayoutList and tickImageViewList are filled together in init, so one index
     * addresses the same row in all three; onCheckedChanged depends on this.
     */
    private ArrayList<CheckBox> checkBoxList = new ArrayList<>();
    private ArrayList<RelativeLayout> mainLayoutList = new ArrayList<>();
    private ArrayList<ImageView> tickImageViewList = new ArrayList<>();
    /**
     * Holds ticked checkbox labels in tick order, plus at most one typed Other entry added by
     * clicked; it becomes the answer array.
     */
    private ArrayList<String> selectedOptionList = new ArrayList<>();
    /**
     * Created only when the option list contains the other marker and null otherwise, which is why
     * every use checks it for null.
     */
    EditText otherEditText;
    LinearLayout optionsLayout;
    TextView skipTextView;
    TextView doneTextView;
    private EthnographyQuestionActivity ethnographyQuestionActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The question model is also passed through fragment arguments, for a recreated fragment; when
     * it is null, onCreateView returns the layout without points, question or option rows.
     */
    public static EthnographyMCQMultipleFragment getInstance(LocationMultipleOptions options) {
        EthnographyMCQMultipleFragment fragment = new EthnographyMCQMultipleFragment();
        fragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments copy replaces the field set in getInstance, so a fragment recreated by the
        // system still has its model.
        options = (LocationMultipleOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.ethnography_multiple_mcq, container, false);
        ethnographyQuestionActivity = (EthnographyQuestionActivity) getActivity();

        utility.hideKeyboardStatic(getActivity());

        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);

        doneTextView = (TextView) view.findViewById(R.id.doneText);

        skipTextView = (TextView) view.findViewById(R.id.skipText);

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ethnographyQuestionActivity.skip();
            }
        });

        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked();

            }
        });

        // init all views
        if (options != null) {
            // Points are shown bold and followed by a grey label, so 10 points renders as a bold
            // 10 and then a grey Points.
            String points = "<b>" + options.getPoints() + "</b> ";
            pointsTextView.setText(Html.fromHtml(points + "<font color='#CCCCCC'>Points</font>"));
            init(options, view);

        }
        return view;
    }

    private void init(LocationMultipleOptions options, View view) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        optionsLayout = (LinearLayout) view.findViewById(R.id.parentLayoutOptions);

        ArrayList<String> optionsList = options.getOptionList();
        TextView questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        questionTextView.setText(options.getQuestionText());

        // When the other marker is the first entry, the list is walked from last to first so the
        // Other row ends up at the bottom; for example, [marker, A, B] gives rows B, A, Other.
        if (optionsList.get(0).equals("@123#other")) {
            for (int i = optionsList.size() - 1; i >= 0; i--) {
                final String option = optionsList.get(i);
                // Entries equal to Other#, ignoring case and surrounding spaces, get no row.
                if (option.trim().equalsIgnoreCase("Other#")) {
                    continue;
                }
                View optionView = inflater.inflate(R.layout.inner_mcq_multiple, null);
                CheckBox checkBox = (CheckBox) optionView.findViewById(R.id.checkbox);
                RelativeLayout mainLayout = (RelativeLayout) optionView.findViewById(R.id.relativeLayout);
                ImageView tickImg = (ImageView) optionView.findViewById(R.id.imageViewTick);
                // The checkbox's own box is made transparent; the row background and the tick
                // image set in onCheckedChanged show the state instead.
                checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (option.trim().equalsIgnoreCase("@123#other")) {
                    // The leading space in this label matters: onCheckedChanged recognises the
                    // Other row by comparing against exactly this text.
                    checkBox.setText(" Other");
                } else {
                    checkBox.setText(option);
                }
                checkBox.setOnCheckedChangeListener(this);
                optionsLayout.addView(optionView);

                // The free-text field goes right after the Other row and stays hidden until that
                // row is ticked.
                if (option.equals("@123#other")) {
                    View otherView = inflater.inflate(R.layout.single_edittext, optionsLayout, false);
                    otherEditText = (EditText) otherView.findViewById(R.id.editTextOther);
                    otherEditText.setVisibility(View.GONE);
                    optionsLayout.addView(otherEditText);
                }

                checkBoxList.add(checkBox);
                tickImageViewList.add(tickImg);
                mainLayoutList.add(mainLayout);
            }
        } else {
            // Same row building as the branch above, but in list order.
            for (int i = 0; i < optionsList.size(); i++) {
                final String option = optionsList.get(i);
                if (option.trim().equalsIgnoreCase("Other#")) {
                    continue;
                }
                View optionView = inflater.inflate(R.layout.inner_mcq_multiple, null);
                CheckBox checkBox = (CheckBox) optionView.findViewById(R.id.checkbox);
                RelativeLayout mainLayout = (RelativeLayout) optionView.findViewById(R.id.relativeLayout);
                ImageView tickImg = (ImageView) optionView.findViewById(R.id.imageViewTick);
                checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (option.trim().equalsIgnoreCase("@123#other")) {
                    checkBox.setText(" Other");
                } else {
                    checkBox.setText(option);
                }
                checkBox.setOnCheckedChangeListener(this);
                optionsLayout.addView(optionView);

                if (option.equals("@123#other")) {
                    View otherView = inflater.inflate(R.layout.single_edittext, optionsLayout, false);
                    otherEditText = (EditText) otherView.findViewById(R.id.editTextOther);
                    otherEditText.setVisibility(View.GONE);
                    optionsLayout.addView(otherEditText);
                }

                checkBoxList.add(checkBox);
                tickImageViewList.add(tickImg);
                mainLayoutList.add(mainLayout);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views with the textViewOption id go down the same submit path as the done text.
        switch (v.getId()) {
            case R.id.textViewOption: {
                clicked();
                break;
            }
        }
    }

    /**
     * Holds the current typed Other answer, so it can be taken out of selectedOptionList when the
     * text changes or the Other row is unticked.
     */
    ArrayList<String> otherAnswerList = new ArrayList<>();

    /**
     * Copies the typed Other answer into selectedOptionList, then checks the selection and sends
     * it. The Other text is stored as Other plus the trimmed input and replaces any earlier one;
     * ticking A and typing cats sends the answer [A, Other cats]. If the field is hidden, any
     * stored Other answer is dropped first.
     */
    private void clicked() {
        if (otherEditText != null && otherEditText.getVisibility() == View.VISIBLE) {
            if (!otherEditText.getText().toString().trim().isEmpty()) {
                // drop the previously entered "Other" answer before storing the new one
                selectedOptionList.removeAll(otherAnswerList);
                otherAnswerList.clear();
                otherAnswerList.add("Other " + otherEditText.getText().toString().trim());
                Log.e(TAG, "onClick: other entered = " + otherAnswerList);
                selectedOptionList.removeAll(otherAnswerList);
                selectedOptionList.addAll(otherAnswerList);
            }
        } else if (otherEditText != null && otherEditText.getVisibility() == View.GONE) {
            selectedOptionList.removeAll(otherAnswerList);
            otherAnswerList.clear();
        }

        // An open but empty Other field is checked before an empty selection, so ticking only
        // Other without typing shows the Other prompt rather than the select-one prompt.
        if (otherEditText != null && otherEditText.getVisibility() == View.VISIBLE && otherEditText.getText().toString().trim().isEmpty()) {
            utility.showToast("Please enter your choice for Other option.");
        } else if (selectedOptionList.isEmpty()) {
            utility.showToast("Please select at least one option");
        } else {
            try {
                JSONObject object = new JSONObject();
                // The payload carries the question id, its points, its type and the answers in
                // selection order; the same id is also passed separately to saveAnswer.
                object.put("ethnography_question_id", options.id);
                object.put("question_points", options.getPoints());
                object.put("answer_type", options.questionType);

                JSONArray array = new JSONArray();
                for (int j = 0; j < selectedOptionList.size(); j++) {
                    array.put(selectedOptionList.get(j));
                }
                object.put("answer", array);

                Log.e(TAG, "onClick: " + object);

                ethnographyQuestionActivity.saveAnswer(options.id, object);

            } catch (JSONException e) {
                // On a JSON failure the user sees a toast and saveAnswer is not called.
                e.printStackTrace();
                utility.showToast("Sorry something went wrong..");
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The row index is this checkbox's position in checkBoxList, which matches the other two
        // lists.
        int pos = checkBoxList.indexOf(buttonView);

        if (isChecked) {
            mainLayoutList.get(pos).setBackgroundColor(getResources().getColor(R.color.pink_bg));
            buttonView.setTextColor(getResources().getColor(R.color.white));
            tickImageViewList.get(pos).setVisibility(View.VISIBLE);

            // The Other label is never put into selectedOptionList; its answer comes from the text
            // field in clicked. Ticking it opens the keyboard with the window resized and shows
            // the field.
            if (buttonView.getText().toString().equalsIgnoreCase(" Other")) {
                if (otherEditText != null) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(otherEditText, 0);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    otherEditText.setVisibility(View.VISIBLE);
                }
            } else {
                // The contains check keeps each label in the list once, even if the same box is
                // reported checked again.
                if (!selectedOptionList.contains(buttonView.getText().toString())) {
                    selectedOptionList.add(buttonView.getText().toString());
                }
            }
        } else {
            // Unticking restores the unselected colours and hides the tick image.
            mainLayoutList.get(pos).setBackgroundColor(getResources().getColor(R.color.yellow_bg));
            buttonView.setTextColor(getResources().getColor(R.color.pink_bg));
            tickImageViewList.get(pos).setVisibility(View.GONE);

            if (selectedOptionList.contains(buttonView.getText().toString())) {
                selectedOptionList.remove(buttonView.getText().toString());
            }
            // Hiding the field makes the next clicked drop the stored Other answer from the
            // selection.
            if (otherEditText != null && buttonView.getText().toString().equalsIgnoreCase(" Other")) {
                otherEditText.setVisibility(View.GONE);
            }
        }
    }
}
