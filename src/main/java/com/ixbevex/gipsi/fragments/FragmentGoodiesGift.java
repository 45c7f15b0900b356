/*
 * Shows a horizontal strip of gifts fetched from the server, a detail panel for the selected gift
 * and a claim flow that spends the user's points. init wires the views and starts the GET_GIFTS
 * request. The VolleyServerCallback methods receive each reply with its request code and branch on
 * GET_GIFTS or CLAIM_GIFTS. Parsed gifts go into goodiesList, which the adapter shares, and the
 * first gift becomes selectedGoodies through onClick(Goodies). Claiming opens a quantity dialog,
 * checks points locally, posts the claim, then saves the returned score to shared preferences and
 * shows a redemption popup.
 */
package com.ixbevex.gipsi.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityGoodies;
import com.ixbevex.gipsi.activities.ActivityProfile;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.models.Goodies;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.PopUp;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGoodiesGift extends Fragment implements View.OnClickListener, VolleyServerCallback {
    /**
     * Request codes passed to VolleyServerCall and handed back to the callbacks, so each reply can
     * be routed to the gift-list or claim handling.
     */
    private static final int CLAIM_GIFTS = 102;
    private static final int GET_GIFTS = 101;
    /**
     * The same list object is given to the adapter in init, so onSuccess can fill it in place and
     * then call notifyDataSetChanged.
     */
    ArrayList<Goodies> goodiesList = new ArrayList<>();
    /**
     * Set by onClick(Goodies). It is read by the claim dialog, by claim() for the URL id, and by
     * the CLAIM_GIFTS reply to build its message.
     */
    Goodies selectedGoodies;
    private RecyclerView recyclerView;
    private Button claimButton;
    private TextView textViewScore;
    private RelativeLayout errorLayout;
    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences preferences =
            AppController.getInstance().getSharedPreferences();
    private ProgressDialog dialog;
    private String TAG = getClass().getSimpleName();
    private SavedSharedPreferences sharedPreferences =
            AppController.getInstance().getSharedPreferences();
    /**
     * The fragment's root view, kept so onSuccess can reveal the goodies layout after items
     * arrive.
     */
    private View view;
    private ImageView imageViewGift;
    private TextView descTitle, desc;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is passed to init before it is returned, so every lookup and listener is in
        // place before the fragment is shown.
        View v = inflater.inflate(R.layout.fragment_goodiesgift, container, false);

        init(v);

        return v;
    }

    private void init(View view) {

        this.view = view;
        imageViewGift = view.findViewById(R.id.imageViewGift);
        desc = view.findViewById(R.id.desc);
        descTitle = view.findViewById(R.id.descTitle);

        ImageView userPic = (ImageView) view.findViewById(R.id.userProfilePic);
        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityProfile.class));
            }
        });

        TextView userMail = (TextView) view.findViewById(R.id.textViewMail);
        // Filled once from shared preferences when the view is built. It does not refresh if the
        // stored email changes later.
        userMail.setText(sharedPreferences.getEmail());

        errorLayout = (RelativeLayout) view.findViewById(R.id.layoutError);

        // The gift image, title, description, both scroll arrows and the claim button all use this
        // fragment's onClick(View), which switches on the view id.
        imageViewGift.setOnClickListener(this);
        descTitle.setOnClickListener(this);
        desc.setOnClickListener(this);

        view.findViewById(R.id.leftScroll).setOnClickListener(this);
        view.findViewById(R.id.rightScroll).setOnClickListener(this);

        TextView tv = (TextView) view.findViewById(R.id.textViewUsername);
        tv.setText(preferences.getUserName());

        claimButton = (Button) view.findViewById(R.id.claimButton);
        claimButton.setOnClickListener(this);

        // set up dp
        ImageView imageViewProfilePic = (ImageView) view.findViewById(R.id.userProfilePic);
        utility.loadDp(getContext(), imageViewProfilePic);

        TextView username = ((TextView) view.findViewById(R.id.textViewUsername));
        username.setText(preferences.getUserName());

        textViewScore = ((TextView) view.findViewById(R.id.score));
        Log.e(TAG, "init: sharedPref score: " +
                AppController.getInstance().getSharedPreferences().getUserScore());
        // The score is kept as a string in preferences and shown as is. It is parsed to int only
        // when a claim is checked.
        textViewScore.setText(AppController.getInstance().getSharedPreferences().getUserScore());

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the fragment itself as well as the list, so it can call back into this
        // fragment.
        GoodiesItemAdapter adapter = new GoodiesItemAdapter(this, goodiesList);
        recyclerView.setAdapter(adapter);

        // server call
        serverCall();
    }

    /**
     * Without a connection, the error layout with its retry button is shown directly.
     * onJsonException is then called with code 1, which is not GET_GIFTS, so it only hides the
     * progress dialog and shows a toast.
     */
    private void serverCall() {
        if (utility.isConnectingToInternet()) {
            dialog = utility.showProgressDialog(getActivity(), getResources().getString(R.string.please_wait));
            VolleyServerCall sc = new VolleyServerCall(this);

            sc.getCall(URLs.GET_GOODIES_GIFTS, GET_GIFTS);
        } else {
            utility.showInternetToast();
            hideProgressBar();
            showError(true);
            onJsonException(getResources().getString(R.string.no_internet_connection), 1);
        }
    }

    /**
     * The retry listener is attached each time the layout is shown. It reruns serverCall, which
     * starts another GET_GIFTS request.
     */
    private void showError(boolean show) {
        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show)
            errorLayout.findViewById(R.id.retryButton).setOnClickListener(v -> serverCall());
    }

    private void hideProgressBar() {
        // Posted to the UI thread because the callbacks that call this may run elsewhere. It
        // dismisses whichever progress dialog was last stored in the dialog field.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utility.hideProgressDialog(dialog);
            }
        });
    }

    /**
     * Assumes the host activity is an ActivityGoodies. Any other host fails the cast.
     */
    public void onClick() {
        ((ActivityGoodies) getActivity()).next();
    }

    /**
     * The progress dialog opens before the connectivity check, so the offline branch has to hide
     * it again. Code 1 keeps the error layout hidden, since that is shown only for GET_GIFTS.
     */
    private void claim(int quantity) {

        if (selectedGoodies == null || selectedGoodies.getId().isEmpty()) {
            utility.showToast("Selected gift id not available.");
        } else {


            dialog = utility.showProgressDialog(getActivity(),
                    getResources().getString(R.string.please_wait));
            if (utility.isConnectingToInternet()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("quantity", String.valueOf(quantity));
                VolleyServerCall sc = new VolleyServerCall(this);
                // The gift id goes in the URL path and the chosen quantity is the only form
                // parameter. The reply arrives in onSuccess under CLAIM_GIFTS.
                sc.postCall(URLs.CLAIM_GOODIES_GIFTS + "/" + selectedGoodies.getId(), params,
                        CLAIM_GIFTS);
            } else {
                utility.showInternetToast();
                hideProgressBar();
                onJsonException(getResources().getString(R.string.no_internet_connection), 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case (R.id.claimButton):
                // This local Dialog hides the progress-dialog field of the same name inside this
                // case only.
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.claim_dialog);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // The current window attributes are copied first so that only width and height
                // change, letting the dialog span the screen width.
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                Spinner spinner = dialog.findViewById(R.id.spinnerQuantity);
                // The quantity choices are fixed at 1 to 10. The value is read back as a String
                // and parsed when Claim is tapped.
                String[] quantities = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.simple_spinner_item, quantities);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                spinner.setAdapter(dataAdapter);

                {
                    TextView textViewDesc = dialog.findViewById(R.id.textViewDescription);
                    textViewDesc.setText(selectedGoodies.getName());
                    textViewDesc.append("\n" + getString(R.string.goodies_claim_text));

                    TextView titleTv = dialog.findViewById(R.id.titleTv);
                    titleTv.setText(selectedGoodies.getDescription());

                    dialog.findViewById(R.id.claimButton).setOnClickListener(x -> {

                        // The cost is the gift's points times the quantity. For example, with
                        // score 100 and 30 points per gift, quantity 3 costs 90 and is claimed,
                        // while quantity 4 costs 120 and only shows the insufficient-points toast,
                        // keeping the dialog open.
                        int score = Integer.parseInt(sharedPreferences.getUserScore());
                        int point = Integer.parseInt(selectedGoodies.getPoints());
                        int quantity = Integer.parseInt((String) spinner.getSelectedItem());

                        Log.e(TAG, "claim: " + quantity);

                        if (score < (point * quantity))
                            utility.showToast(utility.getString(R.string.insuffecient_points));
                        else {
                            // The dialog is dismissed only after the claim request has started.
                            // The score is not reduced here; it changes only when the server reply
                            // arrives.
                            claim(quantity);
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.cancelButton).setOnClickListener(x -> dialog.dismiss());
                    ImageView cancel = dialog.findViewById(R.id.cancel);
                    cancel.setColorFilter(Color.YELLOW);
                    cancel.setOnClickListener(x -> dialog.dismiss());
                }
                dialog.show();
                break;


            case (R.id.leftScroll):
                // Each arrow scrolls by four positions from the first visible item, for example
                // from position 6 to 2 or to 10. Any exception from the scroll call is caught and
                // printed, so the click does not fail.
                int firstPosition =
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                Log.e(TAG, "onClick: " + firstPosition);
                try {
                    recyclerView.smoothScrollToPosition(firstPosition - 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case (R.id.rightScroll):

                int firstVisiblePosition =
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                try {
                    recyclerView.smoothScrollToPosition(firstVisiblePosition + 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestMode) {
        // A reply to a page that was left meanwhile (e.g. turned) has no screen to go to.
        if (!isAdded())
            return;
        Log.e(TAG, "onSuccess: jsonObject = " + jsonObject + " requestMode = " + requestMode);
        switch (requestMode) {
            case GET_GIFTS:
                // Each object in "data" needs all seven string fields. A missing field throws
                // JSONException, which stops the loop, shows the error layout and keeps the items
                // parsed before it.
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonArray = jsonObject.getJSONArray("data");

                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject obj = jsonArray.getJSONObject(x);
                        Goodies goodies = new Goodies();
                        goodies.setId(obj.getString("id"));
                        goodies.setName(obj.getString("name"));
                        goodies.setDescription(obj.getString("description"));
                        goodies.setImage(obj.getString("image"));
                        goodies.setPoints(obj.getString("points"));
                        goodies.setCreatedAt(obj.getString("created_at"));
                        goodies.setUpdatedAt(obj.getString("updated_at"));

                        // The first gift is selected before it is added to the list, so the detail
                        // panel and claim button state follow it as soon as data arrives.
                        if (x == 0)
                            onClick(goodies);

                        goodiesList.add(goodies);

                        if (!goodiesList.isEmpty())
                            view.findViewById(R.id.goodiesLayout).setVisibility(View.VISIBLE);
                    }
                    showError(false);

                } catch (JSONException e) {
                    showError(true);
                    e.printStackTrace();
                }

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The adapter is notified even after a parse error, so any items added before the
                // failure are still shown.
                recyclerView.getAdapter().notifyDataSetChanged();
                break;

            case CLAIM_GIFTS:
                try {
                    // "data" must contain "points", the user's new total. "redemptionPopUp" is
                    // optional: if it is missing or cannot be mapped, popup stays null and the
                    // alert falls back to the locally built message.
                    JSONObject object = jsonObject.getJSONObject("data");
                    PopUp.HomeScreen popup = null;

                    try {
                        JSONObject redemptionPopUp = object.getJSONObject("redemptionPopUp");
                        popup = new PopUp.HomeScreen().map(redemptionPopUp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String finalPoint = object.getString("points");
                    Log.e(TAG, "onSuccess: points = " + finalPoint);

                    // The new total is saved before the button check below, which compares one
                    // unit of the selected gift against this updated score.
                    sharedPreferences.setUserScore(finalPoint);
                    textViewScore.setText(finalPoint);

                    String s = "You have just redeemed " + selectedGoodies.getName() +
                            " for " + selectedGoodies.getPoints()
                            + " points and your revised total points are";

                    try {
                        setClaimButtonEnable(Integer.parseInt(selectedGoodies.getPoints()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    showRedeemptionAlert(finalPoint, s, popup);
                    // On success this break leaves the switch. A JSONException skips it and the
                    // alert. In both cases the progress dialog is hidden below.
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        hideProgressBar();
    }

    /**
     * Tapping the score dismisses the popup and moves the activity on through next(). The cancel
     * icon only dismisses it. The description uses the server's popup text when present, otherwise
     * s.
     */
    private void showRedeemptionAlert(String finalPoint, String s, PopUp.HomeScreen redemptionPopUp) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_redeemption, null);
        Dialog popUp = utility.getPopup(getActivity(), view, false, true);
        popUp.getWindow().getAttributes().windowAnimations =
                R.style.Theme_Dialog_Translucent;

        ImageView imageViewProfilePic = (ImageView) popUp.findViewById(R.id.imageViewProfilePic);
        utility.loadDp(getContext(), imageViewProfilePic);

        TextView textViewPoints = ((TextView) popUp.findViewById(R.id.score));
        textViewPoints.setText(finalPoint);
        textViewPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUp.dismiss();
                ((ActivityGoodies) getActivity()).next();
            }
        });

        ((TextView) popUp.findViewById(R.id.textViewDesc)).setText(redemptionPopUp != null ? redemptionPopUp.description : s);

        ((TextView) popUp.findViewById(R.id.textViewUsername))
                .setText(sharedPreferences.getUserName());

        LinearLayout layoutPoints = (LinearLayout) popUp.findViewById(R.id.layoutPoints);
        TextView textViewPoint = (TextView) popUp.findViewById(R.id.textViewPoint);
        TextView textViewTotalPoint = (TextView) popUp.findViewById(R.id.textViewDetails);

        popUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popUp.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUp.dismiss();
            }
        });

        textViewPoint.setText(String.valueOf(sharedPreferences.getExpiredPoints()));
        // The subtraction runs before the string join because evaluation goes left to right, so
        // the label shows the previous year's number followed by the text.
        textViewTotalPoint.setText(Calendar.getInstance().get(Calendar.YEAR) - 1
                + " Expired\npoints");
        popUp.show();
    }

    /**
     * Shows a popup with the stored total score and the given point count. The dialog is built
     * through utility.getPopup with the view inflated here.
     */
    public void onClickPoint(String point) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_achieved_point, null);

        Dialog popUp = utility.getPopup(getActivity(), view, true);

        TextView awesome = (TextView) popUp.findViewById(R.id.awesome);
        TextView pointsCount = (TextView) popUp.findViewById(R.id.pointsCount);
        TextView points = (TextView) popUp.findViewById(R.id.points);

        ((TextView) popUp.findViewById(R.id.textViewTotalPoints))
                .setText(sharedPreferences.getUserScore());
        pointsCount.setText(point);

        popUp.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUp.dismiss();
            }
        });
        popUp.show();
    }

    @Override
    public void onFailure(JSONObject object, int requestMode) {
        if (!isAdded())
            return;
        Log.e(TAG, "onFailure: jsonObject = " + object + " requestMode = " + requestMode);
        hideProgressBar();
        // The server's "message" field replaces the generic server-error text when the reply has
        // one. Only a failed gift-list load shows the retry layout; a failed claim only shows a
        // toast.
        String message = getResources().getString(R.string.serverError);
        try {
            message = object.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestMode == GET_GIFTS) {
            showError(true);
        }
        utility.showToast(message);
    }

    @Override
    public void onJsonException(String message, int requestCode) {
        if (!isAdded())
            return;
        Log.e(TAG, "onJsonException: message = " + message + " requestMode = " + requestCode);
        hideProgressBar();
        if (requestCode == GET_GIFTS) {
            showError(true);
        }
        utility.showToast(message);
    }

    @Override
    public void onInvalidAccessToken(String message, int requestMode) {
        if (!isAdded())
            return;
        Log.e(TAG, "onInvalidAccessToken: message = " + message + " requestMode = " + requestMode);
        hideProgressBar();
        if (requestMode == GET_GIFTS) {
            showError(true);
        }
        utility.showToast(message);
    }

    /**
     * Looks up R.id.error under the fragment's current view, which is not the errorLayout field. A
     * gift costing more than the stored score disables the button, greys it and shows that view.
     * For example, 50 points against a score of 40 disables it, while equal values leave it
     * enabled.
     */
    private void setClaimButtonEnable(int points) {

        View errorLayout = getView().findViewById(R.id.error);

        if (points > Integer.parseInt(sharedPreferences.getUserScore())) {
            claimButton.setEnabled(false);
            claimButton.setBackgroundResource(R.drawable.round_layout_gray);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            claimButton.setEnabled(true);
            claimButton.setBackgroundResource(R.drawable.round_layout_pink);
            errorLayout.setVisibility(View.GONE);
        }
    }

    public void onClick(Goodies goodies) {
        this.selectedGoodies = goodies;
        Glide.with(getActivity())
                .load(goodies.getImage())
                .placeholder(R.drawable.upload_thumbnail)
                .dontAnimate()
                .into(imageViewGift);

        String point = goodies.getPoints();
        String s = getString(R.string.gifts_desc_dynamic, point);
        try {
            // If the points string is not a number, the exception is swallowed and the button
            // keeps its previous state.
            setClaimButtonEnable(Integer.parseInt(point));
        } catch (Exception e) {
        }

        SpannableString spannableString = new SpannableString(s);
        // The span enlarges the text from point.length() plus 8 characters before the end up to 6
        // characters before the end. For points "50" that is 4 characters, from length-10 to
        // length-6. It assumes the formatted resource text has this fixed tail after the number.
        spannableString.setSpan(new RelativeSizeSpan(2f),
                s.length() - point.length() - 8,
                s.length() - 6, 0);
        desc.setText(spannableString);

        descTitle.setText(goodies.getName());
    }
}
