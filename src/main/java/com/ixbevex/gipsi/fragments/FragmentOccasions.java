/*
 * Shows a fixed grid of six occasion tiles under a header with the stored user's picture and name.
 * onCreateView inflates the layout, fills the header, then builds a list of Occasion entries and
 * hands it to a GoodiesAdapter on a two-column grid. onClick passes control to the hosting
 * ActivityGoodies through its next method.
 */
package com.ixbevex.gipsi.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityGoodies;
import com.ixbevex.gipsi.adapters.GoodiesAdapter;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

public class FragmentOccasions extends Fragment {

    /**
     * Both helpers are fetched from the AppController singleton when the fragment object is
     * constructed, before any view exists.
     */
    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_special_ocassions, null);
        loadUserHeader(v);
        init(v);
        return v;
    }

    /**
     * Loads the profile picture through Utility.loadDp and writes the user name kept in
     * SavedSharedPreferences into the header.
     */
    private void loadUserHeader(View v) {
        utility.loadDp(getContext(), (ImageView) v.findViewById(R.id.imageViewProfilePic));
        ((TextView) v.findViewById(R.id.textViewUsername)).setText(sharedPreferences.getUserName());
    }

    private void init(final View v) {
        final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        // A span count of 2 lays the six tiles out as three rows of two.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        ArrayList<Occasion> list = new ArrayList<>();

        list.add(new Occasion("Happy birthday", R.drawable.birth));
        list.add(new Occasion("Independence Day", R.drawable.inde));
        list.add(new Occasion("Women's Day", R.drawable.women));
        list.add(new Occasion("Happy Diwali", R.drawable.diwali));
        list.add(new Occasion("IPL 2016", R.drawable.ipl));
        list.add(new Occasion("World Day", R.drawable.world));
        GoodiesAdapter goodiesAdapter = new GoodiesAdapter(this, list, 2);
        recyclerView.setAdapter(goodiesAdapter);
        // The list is already complete before setAdapter, so this call only asks the grid to bind
        // the same six items again.
        goodiesAdapter.notifyDataSetChanged();
        // The listener returns false from onInterceptTouchEvent and ignores the events it gets, so
        // taps reach the tile views unchanged.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

    }

    /**
     * Casts the host activity, so this fragment must be attached to an ActivityGoodies; any other
     * host throws ClassCastException.
     */
    public void onClick() {
        ((ActivityGoodies) getActivity()).next();
    }

    /**
     * Holder pairing a display title with a drawable resource id; as an inner class, each instance
     * keeps a reference to the enclosing fragment.
     */
    public class Occasion {
        private String title;
        private int icon;

        public Occasion(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }
}
