/*
 * Runs one survey question in which the user sorts items by dragging them out of a main grid into
 * two category lists, and moves them back when needed. init fills the views from the DragDrop
 * model held in the arguments and builds one ViewAdapter per list. A long-press on an item starts
 * a drag and records the item and its source list in shared fields. onDrag reads those fields when
 * the item is dropped, moves the item between the three ArrayLists and refreshes the adapters.
 * Once the main list is empty, the next button builds a JSON answer and hands it to the host
 * activity; the Volley callbacks at the end hide the progress dialog and either advance the survey
 * or show the server's message.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.DragDrop;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMultiDrag extends BaseFragment implements View.OnClickListener, View.OnDragListener,VolleyServerCallback {


    /**
     * Tags that say which list an item is in: each ViewAdapter keeps one of them, a long-press
     * copies it into draggedFrom, and onDrag compares it to find the source list.
     */
    public static int MAIN = 1;
    public static int SUB1 = 2;
    public static int SUB2 = 3;

    private Questions model;
    private static int position;
    private DragDrop options;
    /**
     * Items not yet placed in either category; the next button accepts the answer only when this
     * list is empty.
     */
    private ArrayList list;
    private TextView categoryFirst;
    private TextView categorySecond;
    private TextView categoryFirstCount;
    private TextView categorySecondCount;
    private String secondCategory;
    private String firstCategory;
    private ViewAdapter adapter;
    private ViewAdapter adapterSub1;
    private ViewAdapter adapterSub2;
    private ArrayList listSub1 = new ArrayList();
    private ArrayList listSub2 = new ArrayList();
    private LinearLayout layoutSub1;
    /**
     * dragtext and draggedFrom are set by the long-press on an item and read by onDrag on the
     * drop. They are what identifies the dragged item, because the ClipData passed to startDrag is
     * empty.
     */
    private String dragtext;
    private int draggedFrom;
    private LinearLayout layoutSub2;
    private Utility utility;
    private ProgressDialog dialog;
    private String TAG = this.getClass().getSimpleName();
    private ViewInterface mCallback;
    private Button nextButton;
    private BaseActivitySurvey baseActivitySurvey;
    private DaoMaster daoMaster;
    LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.MATCH_PARENT);

    /**
     * Gets the shared helpers from the AppController singleton, so they are ready before any
     * lifecycle callback runs.
     */
    public FragmentMultiDrag() {
        utility = AppController.getInstance().getUtility();
        daoMaster=AppController.getInstance().getDaoMaster();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // init later calls mCallback.onViewUpdate, so the host activity has to implement
            // ViewInterface; if the cast fails, mCallback stays null.
            mCallback = (ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_survey_drag_into_multiple_recycler_n, null);
            // A fragment recreated through its no-argument constructor reads options back from its
            // arguments; without them the layout is returned unpopulated.
            options = (DragDrop) getArguments().getSerializable("options");
            if (options != null)
                init(view, options);
        return view;
    }

    /**
     * Binds the layout to the question model and wires the three lists, their drag targets and the
     * navigation buttons. listSub1 and listSub2 begin empty for a new fragment, so every item
     * starts in the main grid.
     */
    private void init(View view, DragDrop model) {

        ArrayList first = new ArrayList();

        layoutSub1 = (LinearLayout) view.findViewById(R.id.layoutSub1);
        layoutSub2 = (LinearLayout) view.findViewById(R.id.layoutSub2);
        categoryFirst = (TextView) view.findViewById(R.id.categoryFirst);
        categorySecond = (TextView) view.findViewById(R.id.categorySecond);
        categoryFirstCount = (TextView) view.findViewById(R.id.categoryFirstCount);
        categorySecondCount = (TextView) view.findViewById(R.id.categorySecondCount);
        LinearLayout layoutMain = (LinearLayout) view.findViewById(R.id.layoutMain);
        TextView textView = (TextView) view.findViewById(R.id.textViewMessage);
        textView.setText(model.getQuestionText());
        // getHeadOptions needs at least two entries: the first names the category shown above
        // layoutSub1, and the second names the one above layoutSub2.
        categoryFirst.setText(model.getHeadOptions().get(0));
        categorySecond.setText(model.getHeadOptions().get(1));
        RecyclerView recyclerViewMain = (RecyclerView) view.findViewById(R.id.recyclerViewMain);
        RecyclerView recyclerViewSub1 = (RecyclerView) view.findViewById(R.id.recyclerViewSub1);
        RecyclerView recyclerViewSub2 = (RecyclerView) view.findViewById(R.id.recyclerViewSub2);
        // A span count of 1 makes the main grid a single vertical column.
        recyclerViewMain.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
        recyclerViewSub1.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewSub2.setLayoutManager(new LinearLayoutManager(getContext()));
        Log.e(TAG, "init: " + model.getItemList());
        Log.e(TAG, "init: " + model.getHeadOptions());
        // The main adapter works on this same list object, so drops that change list show up in
        // the main grid. It is a copy, so the question in the arguments keeps every item for a
        // re-created page.
        list = new ArrayList(model.getItemList());


        adapter = new ViewAdapter(list, MAIN);
        adapterSub1 = new ViewAdapter(listSub1,SUB1);
        adapterSub2 = new ViewAdapter(listSub2, SUB2);
        recyclerViewMain.setAdapter(adapter);
        recyclerViewSub1.setAdapter(adapterSub1);
        recyclerViewSub2.setAdapter(adapterSub2);


        // All three drop targets share this fragment as their listener, and onDrag tells them
        // apart by view id.
        layoutSub1.setOnDragListener(this);
        layoutSub2.setOnDragListener(this);
        recyclerViewMain.setOnDragListener(this);

        nextButton = (Button) view.findViewById(R.id.nextButton);

        nextButton.setOnClickListener(this);
        baseActivitySurvey = (BaseActivitySurvey) getActivity();
        Button prevButton = (Button) view.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        final TextView textViewSerial=(TextView) view.findViewById(R.id.textViewSerial);
        // Passes the serial label and both buttons to the host, which can then set them up for
        // this question's place in the survey.
        mCallback.onViewUpdate(textViewSerial,prevButton,nextButton);
    }

    /**
     * The name label of the item last long-pressed. onDrag tints it yellow when a drag starts and
     * resets it to white on drop or drag end.
     */
    TextView highlightedView;

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        switch (dragEvent.getAction()) {

            case DragEvent.ACTION_DRAG_STARTED:
                Log.e(TAG, "onDrag: started");
                if (highlightedView != null)
                    highlightedView.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                Log.e(TAG, "onDrag: entered");
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                Log.e(TAG, "onDrag: exited");

                break;
            case DragEvent.ACTION_DROP:
                // A drop onto the list the item came from matches no branch, so nothing moves.
                // remove(Object) drops only the first equal string, so an item text that appears
                // twice moves one copy per drop.
                switch (view.getId()) {
                    case R.id.recyclerViewMain:

                        if (draggedFrom == SUB1) {
                            listSub1.remove(dragtext);
                            list.add(dragtext);
                        } else if (draggedFrom == SUB2) {
                            listSub2.remove(dragtext);
                            list.add(dragtext);
                        }
                        break;
                    case R.id.layoutSub1:
                        Log.e(TAG, "onDrag: sub1");
                        if (draggedFrom == MAIN) {
                            list.remove(dragtext);
                            listSub1.add(dragtext);
                        } else if (draggedFrom == SUB2) {
                            listSub2.remove(dragtext);
                            listSub1.add(dragtext);
                        }
                        break;
                    case R.id.layoutSub2:
                        Log.e(TAG, "onDrag: sub2");
                        if (draggedFrom == MAIN) {
                            list.remove(dragtext);
                            listSub2.add(dragtext);
                        } else if (draggedFrom == SUB1) {
                            listSub1.remove(dragtext);
                            listSub2.add(dragtext);
                        }
                        break;
                }
                // All three adapters refresh because the code does not track which two lists
                // changed.
                adapter.notifyDataSetChanged();
                adapterSub2.notifyDataSetChanged();
                adapterSub1.notifyDataSetChanged();
                categoryFirstCount.setText(String.valueOf(listSub1.size()));
                categorySecondCount.setText(String.valueOf(listSub2.size()));
                // falls through to clear the highlight
            case DragEvent.ACTION_DRAG_ENDED:
                Log.e(TAG, "onDrag: ended" + dragtext + " id" + draggedFrom);

                if (highlightedView != null)
                    highlightedView.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
        // Returning true for every action keeps these views receiving the rest of each drag,
        // including the drop.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prevButton:

                baseActivitySurvey.prevClick();

                break;

            case R.id.nextButton:
                Log.e(TAG, "onClick: ");

                if (list.size() == 0) {
                    final BaseActivitySurvey activity = (BaseActivitySurvey) getActivity();

                    Log.e(TAG, "onClick: " + listSub1 + "  sub2" + listSub2);

                    try {
                        JSONObject answer = new JSONObject();
                        // The answer has the form {"survey_question_id": id, "answer_type": type,
                        // "answer": [{"Cat1": first label, "Cat2": second label, "Cat1Items":
                        // [...], "Cat2Items": [...]}]}, and the item arrays follow the order of
                        // the drops.
                        answer.put("survey_question_id", options.getQuestionId());
                        answer.put("answer_type",options.getQuestionType());
                        JSONArray answerArray = new JSONArray();
                        JSONObject object = new JSONObject();
                        // The category labels come from the TextViews, which init filled from
                        // getHeadOptions, so the answer uses the same names the user saw.
                        try {

                            object.put("Cat1", categoryFirst.getText().toString());
                            object.put("Cat2", categorySecond.getText().toString());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONArray firstCategoryItems = new JSONArray();

                        for (int i = 0; i < listSub1.size(); i++) {
                            firstCategoryItems.put(listSub1.get(i));
                        }

                        JSONArray secondCategoryItems= new JSONArray();
                        for (int i = 0; i < listSub2.size(); i++) {
                            secondCategoryItems.put(listSub2.get(i));
                        }
                        object.put("Cat1Items",firstCategoryItems);
                        object.put("Cat2Items",secondCategoryItems);

                        answerArray.put(object);
                        answer.put("answer",answerArray);
                    // Saving is left to the activity; this handler does not call makeCall itself.
                    baseActivitySurvey.saveAnswer(options.getQuestionId(), answer);
                        Log.e(TAG, "onClick:=== "+answer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        utility.showToast(getResources().getString(R.string.internal_error));
                    }

                } else
                    utility.showToast(getResources().getString(R.string.move_all_elements));
                break;
        }
    }

    /**
     * Factory used to create the page. The model is set directly on the new instance and also
     * stored in the arguments, and onCreateView reads it back from the arguments.
     */
    public static FragmentMultiDrag getInstance(DragDrop model) {
        FragmentMultiDrag fragment = new FragmentMultiDrag();
        // The model is also kept in the arguments Bundle, so a re-created fragment has it too.
        fragment.options = model;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows one list of item strings as cards; each card starts a drag on long-press. The id it
     * receives tells onDrag which list the dragged item came from.
     */
    public class ViewAdapter extends RecyclerView.Adapter<ViewAdapter.CustomViewHolder> {


       private List list;
        private int id;

        ViewAdapter(List list, int id) {
            // Keeps the caller's list object, not a copy, so changes that onDrag makes to the
            // fragment's lists show up after notifyDataSetChanged.
            this.list = list;
            this.id = id;
        }

        @Override
        public ViewAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(FragmentMultiDrag.this.getContext());
            View view = inflater.inflate(R.layout.inner_drag_multi, parent, false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewAdapter.CustomViewHolder holder, int position) {
            final String itemText = (String) list.get(position);
            // Each card is a third of the screen width; on a screen 1080 pixels wide that is 360
            // pixels.
            holder.layout.getLayoutParams().width = Utility.getScreenWidth(getActivity()) / 3;
            holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                                                         @Override
                                                         public boolean onLongClick(View view) {
                                                             dragtext = itemText;
                                                             draggedFrom = id;
                                                             // The empty ClipData and null local state carry
                                                             // nothing, because the fragment fields set just
                                                             // above identify the item.
                                                             ClipData clipData = ClipData.newPlainText("", "");
                                                             View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(holder.layout);
                                                             view.startDrag(clipData, shadowBuilder, null, 0);
                                                             highlightedView = holder.textViewName;
                                                             return false;
                                                         }
                                                     }

            );
            holder.textViewName.setText(itemText);


        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private CardView layout;
            private TextView textViewName;

            public CustomViewHolder(View itemView) {
                super(itemView);
                layout = (CardView) itemView.findViewById(R.id.layout);
                textViewName = (TextView) itemView.findViewById(R.id.textViewItem);

            }


        }
    }

    /**
     * nextButton is assigned only in init, so this call changes nothing before the view has been
     * built.
     */
    public void setFinishButton() {
        if (nextButton != null)

            nextButton.setText(getResources().getString(R.string.finish));
    }


    /**
     * Posts an answer to the server when the device is online. The answer is wrapped by
     * utility.createAnswerJson together with the mission id, and this fragment is the callback
     * that receives the result; when offline, only a toast is shown.
     */
    private void makeCall(JSONObject answer, String missionId) {
        if (utility.isConnectingToInternet()) {
            // The dialog is kept in a field so that every result callback can hide it.
            dialog = utility.showProgressDialog(getActivity(), "Please wait..");
            try {

                JSONObject object = new JSONObject();
                object = utility.createAnswerJson(getActivity(),missionId,answer);

                new VolleyServerCall(this).postWithJSON(URLs.URL_POST_ANSWERS, object, 1457);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            utility.showInternetToast();
        }
    }

    @Override
    public void onSuccess(JSONObject result, int responseId) {
        Log.e(TAG, "onSuccess: " + result);
        utility.hideProgressDialog(dialog);
        ((BaseActivitySurvey) getActivity()).nextClick();

    }

    @Override
    public void onFailure(JSONObject result, int responseId) {
        Log.e(TAG, "onFailure: message = " + result);
        utility.hideProgressDialog(dialog);
        try {

            JSONArray jsonArray = result.getJSONArray("message");
            utility.showToast(jsonArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
            utility.showToast(getResources().getString(R.string.internal_error));
        }
    }

    @Override
    public void onJsonException(String error, int responseId) {
        Log.e(TAG, "onJsonException: message = " + error);
        utility.hideProgressDialog(dialog);
        utility.showToast(error.toString());
    }

    @Override
    public void onInvalidAccessToken(String errorMessage, int requestId) {
        Log.e(TAG, "onInvalidAccessToken: message = " + errorMessage);
        utility.hideProgressDialog(dialog);
        utility.showToast(errorMessage.toString());
    }
}
