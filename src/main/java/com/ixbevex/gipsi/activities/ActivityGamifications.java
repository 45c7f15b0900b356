/*
 * Shows the user's gamification profile: name, email, score and photo from shared preferences,
 * plus two horizontal lists of badges, those already won and those still to win. init binds the
 * views and attaches both adapters to the shared won and available lists. Each onResume requests
 * the badges from the server, or clears the lists and shows a no-connection hint when offline. The
 * Volley callback onSuccess refills both lists from the response, stores and shows the new score,
 * and sets each hint's visibility from whether its list is empty. Tapping the profile photo opens
 * the profile screen, and an album-picker result reloads the photo.
 */
package com.ixbevex.gipsi.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sangcomz.fishbun.define.Define;
import com.squareup.picasso.Picasso;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.AdapterBadges;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.models.Badge;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGamifications extends BaseActivity implements View.OnClickListener,VolleyServerCallback {
    private static final String TAG = "ActivityGamification";
    /**
     * Request type passed to the Volley call; onSuccess does not check it, since this is the only
     * request the activity makes.
     */
    private static final int GET_BADGE = 1458;
    private Utility utility=AppController.getInstance().getUtility();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private ImageView imageViewProfPic;
    private TextView textViewUserName, textViewMail, textViewScore;
    /**
     * Mode values given to AdapterBadges to mark which list an adapter serves; onClickBadge
     * compares its argument against WON.
     */
    public static int
            WON = 11, TOBWON = 12;
  /**
   * These two lists are shared with the adapters by reference, so they are cleared and refilled in
   * place and never replaced; the adapters are then told the data changed.
   */
  ArrayList<Badge>wonBadges=new ArrayList<>();
    ArrayList<Badge>availableBadges=new ArrayList<>();
    private TextView textViewMyBadgesHint,textViewBadgesToBeWonHint,textViewHint;
    private AdapterBadges badgeAdapter,badgesToWonAdapter;


    @Override
    public void initViews() {
        init();

    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return new DrawerItemsAdapter(this, 5);
    }



    @Override
    public void onNotificationReceived() {
        super.onNotificationReceived();
    }

    //initialize views
    private void init() {

        // Runs once from initViews and must run before onResume, because callToGetBadges uses the
        // adapters and hint views created here.
        hideCheckInIcon();
        getIntent().getBooleanExtra("isShowPopup",false);
      textViewMyBadgesHint=(TextView)findViewById(R.id.textViewMyBadgesHint);
        textViewBadgesToBeWonHint=(TextView)findViewById(R.id.textViewBadgesToBeWonHint);
        textViewHint=(TextView)findViewById(R.id.textViewHint);

        textViewMail = (TextView) findViewById(R.id.textViewMail);
        textViewScore = (TextView) findViewById(R.id.score);

        imageViewProfPic = (ImageView) findViewById(R.id.profileImage);

      textViewUserName=(TextView) findViewById(R.id.textViewUsername);
        imageViewProfPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityGamifications.this, ActivityProfile.class));
            }
        });

        ImageView backButton=(ImageView)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each RecyclerView needs its own layout manager, so two horizontal managers are created.
        LinearLayoutManager managerMyBadges = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager managerToBeWonBadges = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerViewBadgesWon = (RecyclerView) findViewById(R.id.recyclerViewAchievedBadges);
        RecyclerView recyclerViewBadgesToBeWon = (RecyclerView) findViewById(R.id.recyclerViewBadgetsToBeWon);
        recyclerViewBadgesWon.setLayoutManager(managerMyBadges);
        recyclerViewBadgesToBeWon.setLayoutManager(managerToBeWonBadges);


        setToolbarTitle(R.string.gamification);
        textViewUserName.setText(sharedPreferences.getUserName());
        textViewMail.setText(sharedPreferences.getEmail());
        textViewScore.setText(sharedPreferences.getUserScore());

        try {

                // Picasso loads the stored profile image URL with a placeholder; any exception is
                // caught so a bad URL cannot stop the rest of the setup.
                Picasso.with(this).load(sharedPreferences.getProfileImageUrl()).
                        placeholder(R.drawable.no_profile_pic).into(imageViewProfPic);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lists are still empty at this point, so both hints start visible until the first
        // successful response hides them.
        if(wonBadges.size()==0)
            textViewMyBadgesHint.setVisibility(View.VISIBLE);
        if(availableBadges.size()==0)
            textViewBadgesToBeWonHint.setVisibility(View.VISIBLE);

        badgeAdapter = new AdapterBadges(this, wonBadges, WON);
         badgesToWonAdapter = new AdapterBadges(this, availableBadges, TOBWON);
        recyclerViewBadgesWon.setAdapter(badgeAdapter);
        recyclerViewBadgesToBeWon.setAdapter(badgesToWonAdapter);
    }

    /**
     * Starts the badge request when a connection is available; the reply comes back through the
     * VolleyServerCallback methods of this class.
     */
    private void callToGetBadges(){
        if (utility.isConnectingToInternet()) {
            VolleyServerCall volleyServerCall = new VolleyServerCall(this);
            volleyServerCall.getCall(URLs.GET_BADGES, GET_BADGE);
        }

        else{
            // Offline, both lists are emptied and both hints show the no-connection message, so
            // badges from an earlier load are not left on screen.
            availableBadges.clear();
            wonBadges.clear();
            badgeAdapter.notifyDataSetChanged();
            badgesToWonAdapter.notifyDataSetChanged();
            utility.showInternetToast();
            textViewHint.setVisibility(View.GONE);
            textViewMyBadgesHint.setVisibility(View.VISIBLE);
            textViewBadgesToBeWonHint.setVisibility(View.VISIBLE);
            textViewBadgesToBeWonHint.setText(getString(R.string.no_internet_connection));
            textViewMyBadgesHint.setText(getString(R.string.no_internet_connection));

        }
    }
    @Override
    public void setToolbarTitle(int res) {
        TextView textView = (TextView) findViewById(R.id.toolbarTextView);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getString(res));
        textView.setTextColor(getResources().getColor(R.color.black_bg));

    }


    /**
     * Badges and score are fetched again on every resume, so changes made elsewhere appear when
     * the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        callToGetBadges();

        String profImage=sharedPreferences.getProfileImageUrl();
        // Glide loads the photo only for a non-null, non-empty URL; otherwise the image loaded in
        // init stays.
        if (profImage!= null && !profImage.matches("")) {

                Glide.with(this).load(profImage).
                        placeholder(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfPic);

        }
        // Registers this activity as the notification listener on a new service object, then calls
        // onNotificationReceived once straight away.
        CustomGcmListenerService customGcmListenerService = new CustomGcmListenerService();
        customGcmListenerService.setNotificationListener(this);
        onNotificationReceived();
    }


    /**
     * Shows the badge dialog with a cancel button that dismisses it; for the WON mode the dialog
     * image is set to the polygon1 drawable, and any other mode keeps the layout's image.
     */
    public void onClickBadge(int showBadgeHint) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_badges, null);
        final Dialog dialog = utility.getPopup(this, layout, true);
        View cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (showBadgeHint == WON) {
            ImageView imageView=(ImageView) dialog.findViewById(R.id.imageViewBadge);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.polygon1));

        }
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
    /**
     * For an album-picker result with RESULT_OK, the first returned path is loaded into the
     * profile image; a failed load, or an empty path list, is caught inside the try.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to (album picker)
        if (requestCode == Define.ALBUM_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                ArrayList<String> imagePath = data.getStringArrayListExtra(Define.INTENT_PATH);
                try {

                    Picasso.with(ActivityGamifications.this).load(imagePath.get(0)).placeholder(R.drawable.no_profile_pic).
                            into(imageViewProfPic);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Parses a response shaped as data.won, data.available and data.userPoints.points, then
     * refreshes the hints and both adapters.
     */
    @Override
    public void onSuccess(JSONObject result, int type) {
        Log.e(TAG, "onSuccess: " + result);
        try {
            // If "data", "won" or "available" is missing, the outer catch skips the clearing, so
            // the lists keep their earlier contents, while the hint and adapter updates below
            // still run.
            JSONObject dataObject = result.getJSONObject("data");
            JSONArray arrayWonBadges = dataObject.getJSONArray("won");
            JSONArray availableBadgesArray = dataObject.getJSONArray("available");
            wonBadges.clear();
            availableBadges.clear();
            try{
                // The score has its own try, so a response without userPoints still fills both
                // badge lists.
                String userScore=dataObject.getJSONObject("userPoints").getString("points");
                sharedPreferences.setUserScore(userScore);
                textViewScore.setText(userScore);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {

                for (int i = 0; i < arrayWonBadges.length(); i++) {
                    JSONObject jsonObject = arrayWonBadges.getJSONObject(i);
                    Badge badge = new Badge();
                    // A non-numeric id throws NumberFormatException, which the try around this
                    // loop catches, so the won list stops at that entry.
                    badge.setId(Integer.parseInt(jsonObject.getString("id")));
                    badge.setDescription(jsonObject.getString("description"));
                    badge.setName(jsonObject.getString("name"));
                    badge.setIcon(jsonObject.getString("icon"));
                    badge.point = jsonObject.getString("badge_point");
                      // contains depends on Badge's equals, which drops a repeated badge within
                      // one response.
                      if(!wonBadges.contains(badge))
                    wonBadges.add(badge);
                }
                TextView textViewNumSurveyTaken=(TextView)findViewById(R.id.numberSurveyTaken);
                // The counter shows the number of badges won after the duplicate check, for
                // example 3 for three distinct won badges.
                textViewNumSurveyTaken.setText(String.valueOf(wonBadges.size()));


            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                for (int i = 0; i < availableBadgesArray.length(); i++) {

                    JSONObject jObject = availableBadgesArray.getJSONObject(i);
                    Badge badge = new Badge();
                    // Parsed the same way as the won badges; a bad entry ends this loop at that
                    // point but does not affect the won list.
                    badge.setId(Integer.parseInt(jObject.getString("id")));
                    badge.setDescription(jObject.getString("description"));
                    badge.setName(jObject.getString("name"));
                    badge.setIcon(jObject.getString("icon"));
                    badge.point = jObject.getString("badge_point");
                    if(!availableBadges.contains(badge))
                    availableBadges.add(badge);

                }
                Log.d("", "" + availableBadges.toString());
                Log.d("", "" + availableBadges.toString());
                Log.d("", "" + availableBadges.toString());
                Log.d("", "" + availableBadges.toString());
            } catch (Exception e) {
                e.printStackTrace();

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
                // The hints are set after parsing whether or not it succeeded, so an empty list
                // shows its "none" message instead of a stale no-connection text.
                if(wonBadges.isEmpty()){
                   textViewMyBadgesHint.setVisibility(View.VISIBLE);
                    textViewMyBadgesHint.setText(getString(R.string.no_badge_won));
               }
                else{
                    textViewMyBadgesHint.setVisibility(View.GONE);
                }

                if(availableBadges.isEmpty()){
                    textViewBadgesToBeWonHint.setVisibility(View.VISIBLE);
                    textViewBadgesToBeWonHint.setText(getString(R.string.no_badges_available));
                }
                else{
                    textViewBadgesToBeWonHint.setVisibility(View.GONE);
                }
                // The general hint shows only when at least one badge is left to win.
                if(availableBadges.size()>0){
                    textViewHint.setVisibility(View.VISIBLE);
                }
                else{
                    textViewHint.setVisibility(View.GONE);
                }

                // Both adapters are notified last, after the lists are in their final state.
                badgesToWonAdapter.notifyDataSetChanged();
                badgeAdapter.notifyDataSetChanged();


    }

    /**
     * Failure and error callbacks only log, so the lists, score and hints keep their last state.
     */
    @Override
    public void onFailure(JSONObject result, int type) {
        Log.e(TAG,"onFailure: "+result);
    }

    @Override
    public void onJsonException(String name, int type) {
        Log.e(TAG,"onJsonException: "+name);
    }

    @Override
    public void onInvalidAccessToken(String name, int type) {
        Log.e(TAG,"onInvalidAccessToken: "+name);
    }

    @Override
    public int getContent() {
        return R.layout.activity_gamification_with_nav;
    }

    @Override
    public boolean hasDrawer() {
        return true;
    }
}
