/*
 * Builds a fixed drawer menu of nine entries when constructed and shows them in a RecyclerView,
 * one inflated row per entry. Binding sets each row's icon and label and sends taps to the hosting
 * BaseActivity's onClickItem. It paints a row with the accent color when the entry's selection
 * value equals the requestMode given to the constructor. Spacing depends on the entry's mode:
 * INDIVIDUAL rows get a 2dp bottom margin and SUB rows a 35dp left indent. The context must be a
 * BaseActivity, because the click handler casts it.
 */
package com.ixbevex.gipsi.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivity;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

public class DrawerItemsAdapter extends RecyclerView.Adapter<DrawerItemsAdapter.CustomViewHolder> {
    /**
     * Filled once by the constructor; its order is the display order, since onBindViewHolder reads
     * it by position.
     */
    private ArrayList<NavItems> list = new ArrayList<>();
    /**
     * Compared with each item's selection to pick the highlighted row; for example, requestMode
     * 1474 highlights the Missions row.
     */
    private int requestMode;
    private Context context;
    /**
     * Taken from the app singleton when the adapter is created and used to turn dp values into
     * pixels for margins and padding.
     */
    private Utility utility = AppController.getInstance().getUtility();
    /**
     * Layout modes read in onBindViewHolder: INDIVIDUAL is a top-level row and SUB an indented
     * child row.
     */
    private static final int INDIVIDUAL = 1, SUB = 2;

    public DrawerItemsAdapter(Context context, int requestMode) {
        this.requestMode = requestMode;
        this.context = context;
        // Runs in the constructor so getItemCount is already correct when the RecyclerView first
        // asks.
        addItemsToList();
    }

    /**
     * Every entry here uses INDIVIDUAL, so this list never reaches the SUB branch. The fourth
     * argument is the selection value matched against requestMode.
     */
    private void addItemsToList() {

        NavItems home = new NavItems("Home", R.drawable.home, INDIVIDUAL, 0);
        NavItems checkIn = new NavItems("Check In", R.drawable.marker_check, INDIVIDUAL, 1);
        NavItems survey = new NavItems("Missions", R.drawable.survey, INDIVIDUAL, 1474);
        NavItems gamification = new NavItems("Gamification", R.drawable.done, INDIVIDUAL, 5);
        NavItems goodies = new NavItems("My Goodies", R.drawable.item_gifts, INDIVIDUAL, 6);
        NavItems invite = new NavItems("Invite", R.drawable.ic_group_add_black_24dp, INDIVIDUAL, 7);
        NavItems howToUse = new NavItems("How To Use", R.drawable.ic_help_outline_black_24dp, INDIVIDUAL, 14587);
        NavItems about = new NavItems("About", R.drawable.about, INDIVIDUAL, 8);
        NavItems exit = new NavItems("Exit", R.drawable.ic_exit_to_app_red_900_18dp, INDIVIDUAL, 8);

        list.add(home);
        list.add(checkIn);
        list.add(survey);
        list.add(gamification);
        list.add(goodies);
        list.add(invite);
        list.add(howToUse);
        list.add(about);
        list.add(exit);

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the view itself, while parent still
        // supplies the layout params the XML asks for.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.drawer_inner_items, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final NavItems item = list.get(position);
        holder.imageViewIcon.setImageResource(item.getIcon());
        holder.textViewName.setText(item.getName());

        // A fresh listener on each bind captures this position's item, so a recycled row reports
        // the item it now shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).onClickItem(item);
            }
        });

        /*****************************Changing background color***********************/
        if (requestMode == item.getSelection())
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        /*****************************************************************************/

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each bind replaces the row's layout params with full width and wrapped height before any
        // margin is set.
        switch (item.getMode()) {
            case INDIVIDUAL:
                params.setMargins(0, 0, 0, utility.getPixelFromDp(2));
                holder.layout.setLayoutParams(params);
                break;
            case SUB:
                // matches needs the whole name to fit the pattern, so only a SUB row named exactly
                // "Pending" gets the bottom margin.
                if (item.getName().matches("Pending")) {
                    params.setMargins(0, 0, 0, utility.getPixelFromDp(2));
                    holder.layout.setLayoutParams(params);
                }
                // 35dp is converted to pixels and used as left padding to indent the sub row's
                // content.
                holder.layout.setPadding(utility.getPixelFromDp(35), 0, 0, 0);
                break;
            default:
                Log.w("DrawerItemsAdapter", "onBindViewHolder: switch default case is running");
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the row's container, icon and label once, so later binds reuse the views.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewIcon;
        private TextView textViewName;
        private LinearLayout layout;

        public CustomViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            imageViewIcon = view.findViewById(R.id.imageViewIcon);
            textViewName = view.findViewById(R.id.textViewName);
        }

    }

    /**
     * One drawer row: label, icon resource, layout mode (INDIVIDUAL or SUB) and the selection
     * value compared with the adapter's requestMode.
     */
    public class NavItems {

        public int getSelection() {
            return selection;
        }

        private String name;
        private int icon;
        private int mode, selection;

        public NavItems(String name, int icon, int mode, int selection) {
            this.selection = selection;
            this.icon = icon;
            this.name = name;
            this.mode = mode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIcon() {
            return icon;
        }

        public int getMode() {
            return mode;
        }
    }
}
