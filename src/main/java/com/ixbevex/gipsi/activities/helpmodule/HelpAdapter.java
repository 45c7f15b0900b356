/*
 * Supplies the rows of the help question list. It builds a fixed list of HelpModel entries once,
 * in its constructor, and binds each entry's question to a row. A row tap hands that entry to the
 * owning FragmentHelpList, which forwards it to ActivityHelp. Each explanation is a JSON array
 * string, either inline or from string resources, and any drawable ids given after it fill that
 * answer's image entries in order.
 */
package com.ixbevex.gipsi.activities.helpmodule;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevex.gipsi.R;

import java.util.ArrayList;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.CustomViewHolder> {

    private ArrayList<HelpModel> modelArrayList = new ArrayList<>();
    /**
     * Used for the activity context, string resources and the tap callback, so it must be attached
     * and must be a FragmentHelpList.
     */
    Fragment fragment;

    public HelpAdapter(Fragment fragment) {
        this.fragment = fragment;
        // Filling the list here means getItemCount() already reports all entries before the
        // RecyclerView first asks.
        initData();
    }

    @Override
    public HelpAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new CustomViewHolder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.inner_help_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final HelpModel model = modelArrayList.get(position);

        // Only even positions (0, 2, 4, ...) have their background set, to the light help colour.
        if (position % 2 == 0) {
            holder.textViewTopic.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.help_item_light));
        }

        holder.textViewTopic.setText(model.question);
        // The listener captures the model bound at this position; rebinding the holder replaces it
        // with the new row's listener.
        holder.textViewTopic.setOnClickListener(v -> {
            ((FragmentHelpList) fragment).onClickModel(model);
        });

    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    /**
     * Method to initialise the data of help
     */
    public void initData() {

        // List order is display order. Entries without trailing drawables have none to place, so
        // any image entry in their JSON adds no picture.
        modelArrayList.add(new HelpModel("What is gipsi?", fragment.getString(R.string.what_gipsi)));
        modelArrayList.add(new HelpModel("Updating Your Profile.", "[ {text: \"Once you complete your profile, we reward you with points for completing your registration. Just complete another mission and you might be eligible for your first redemption.<br><br>Don’t forget to add your photo by tapping on the profile photo shown on the menu bar.\", image:\"\"},{text: \"To change your profile, simply tap the profile photo in the menu bar and make the necessary changes.  To change any data that is protected, write to us at admin@helpdesk.example from the email you’ve registered with us. \"}]", R.drawable.profile_help));
        modelArrayList.add(new HelpModel("What are Missions?", "[{text: \"Missions are what you see on the screen, when you start gipsi.  Every mission consists of a set of simple questions that you need to answer to earn rewards.\",image:\"\"}," +
                "        {text:\"Once started, a mission needs to be completed fully in order to earn points.  An incomplete mission is not eligible for points/rewards.<br><br>Once a mission has been completed, you cannot take it again.  Missions come with an expiry date, we encourage you to participate as early as possible & grab those points.<br><br>Missions can also be accessed from the menu. Simply tap on the “Missions” option once you open the menu.<br><br>gipsi reserves the right to modify/withhold/cancel a mission at its sole discretion.  We also reserve the right to offer Bonus Points on early bird completions! special missions from time to time.\"}]", R.drawable.missions_help));
        // The two drawables here fill the first and second image entries of this answer, in that
        // order.
        modelArrayList.add(new HelpModel("What are Badges?", fragment.getString(R.string.what_are_badges), R.drawable.badges_help, R.drawable.badges_desc));
        modelArrayList.add(new HelpModel("How to earn points?", fragment.getString(R.string.how_earn_redeemable_points), R.drawable.earn_points_help));
        modelArrayList.add(new HelpModel("How to Navigate through gipsi?", fragment.getString(R.string.navigating_through_gipsi), R.drawable.main_menu));
        modelArrayList.add(new HelpModel("How to redeem points?", fragment.getString(R.string.how_i_redeem), R.drawable.goodies_help));
        modelArrayList.add(new HelpModel("How to claim prizes & get goodies?", fragment.getString(R.string.claim_prize_goodies)));
        modelArrayList.add(new HelpModel("Got suggestions or feedback?", fragment.getString(R.string.send_suggestion_feedback)));
        modelArrayList.add(new HelpModel("About notifications & pop-ups", fragment.getString(R.string.notification_and_popup), R.drawable.help_loc, R.drawable.help_enthro));


    }

    /**
     * the custom view holder class for every single help item
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewTopic;

        public CustomViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only sets text, colour and listener.
            textViewTopic = (TextView) itemView.findViewById(R.id.textViewTopic);
        }
    }
}
