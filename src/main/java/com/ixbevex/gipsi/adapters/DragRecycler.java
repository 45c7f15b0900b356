/*
 * Backs a ranking question: a list of PoJO rows, each with text and an image, that the user
 * reorders by dragging. As a CallbackItemTouch, it receives each drag step in itemTouchOnMove,
 * which swaps the two entries in the stored list, notifies the RecyclerView and records the
 * dragged entry in movedElements. Binding numbers rows from 1 by their current position and
 * colours moved entries yellow and the rest pink. Once all but one entry have moved, the remaining
 * one is coloured yellow too. The list is the caller's own object, so swaps reorder it in place.
 */
package com.ixbevex.gipsi.adapters;

import android.content.Context;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.customviews.draglistview.CallbackItemTouch;
import com.ixbevex.gipsi.fragments.questions.FragmentRank;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class DragRecycler extends RecyclerView.Adapter<DragRecycler.CustomViewHolder> implements CallbackItemTouch
{
    public CustomViewHolder clickedHolder;

    /**
     * One rankable entry. equals compares text ignoring case and casts without a type check.
     */
    public static class PoJO
    {
        public String text;
        public String image;

        /**
         * Holder most recently bound to this entry. onBindViewHolder uses it to restyle an entry
         * other than the one being bound.
         */
        public CustomViewHolder holder;

        @Override
        public boolean equals(Object obj)
        {
            PoJO pojo = (PoJO) obj;
            return pojo.text.equalsIgnoreCase(text);
        }
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder
    {

        private TextView label;
        private TextView srNo;
        private LinearLayout layout;
        private ImageView imageView;


        public CustomViewHolder(View view)
        {
            super(view);
            layout = view.findViewById(R.id.layout);
            label = view.findViewById(R.id.label);
            srNo = view.findViewById(R.id.position);
            imageView = view.findViewById(R.id.imageView);
        }
    }

    /**
     * Entries dropped into a new position at least once. They are added in itemTouchOnMove and
     * never removed.
     */
    private HashSet<PoJO> movedElements = new HashSet<>();
    private int dragIndex;
    private FragmentRank fragment;
    private final List<PoJO> list;
    private LayoutInflater inflater;
    private boolean isDragged;
    private Vibrator vibrator;
    private String TAG = "DragRecycler";

    public DragRecycler(FragmentRank fragment, List<PoJO> list)
    {
        this.fragment = fragment;
        this.list = list;
        inflater = LayoutInflater.from(fragment.getContext());
        // Taken from the hosting activity, so the fragment must be attached when the adapter is
        // built.
        vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.inner_layout_drag_n_drop, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position)
    {
        PoJO pojo = list.get(position);
        Log.e(TAG, "onBindViewHolder: " + holder);
        // Stored so that a later bind of another row can recolour this entry without a lookup.
        pojo.holder = holder;

        holder.label.setText(pojo.text);
        // Rank numbers are 1-based and follow current list order, so they change as rows are
        // swapped and rebound.
        holder.srNo.setText(String.valueOf(position + 1));
        holder.srNo.setTextColor(fragment.getResources().getColor(R.color.black_bg));
        Glide.with(fragment).load(pojo.image).placeholder(R.mipmap.placeholder_no_image).error(R.mipmap.placeholder_no_image).dontAnimate().into(holder.imageView);

        if (movedElements.contains(pojo))
        {
            setSelection(holder);
        } else
        {
            clearSelection(holder);
        }

        // When every entry but one has moved, the leftover entry's order is settled too. For
        // example, with 4 entries and 3 moved, the fourth is painted yellow through its stored
        // holder.
        if (movedElements.size() == list.size() - 1)
        {
            for (PoJO po : list)
            {
                if (!movedElements.contains(po))
                {
                    setSelection(po.holder);
                }
            }
        }
        Log.e(TAG, "onBindViewHolder: " + movedElements.size());

    }

    private void clearSelection(CustomViewHolder holder)
    {
        holder.label.setTextColor(fragment.getResources().getColor(R.color.white));
        holder.layout.setBackgroundColor(fragment.getResources().getColor(R.color.pink_bg));
    }

    private void setSelection(CustomViewHolder holder)
    {
        holder.label.setTextColor(fragment.getResources().getColor(R.color.black_bg));
        holder.layout.setBackgroundColor(fragment.getResources().getColor(R.color.yellow));
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    @Override
    public void itemTouchOnMove(int fromPosition, int toPosition, RecyclerView.ViewHolder holder)
    {
        // The swap happens first, so the entry now at toPosition is the dragged one. Both rows are
        // marked changed so their rank numbers rebind, then the move is reported.
        Collections.swap(list, fromPosition, toPosition);
        Log.e("LIST", "itemTouchOnMove: " + toPosition);
        isDragged = true;
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Reads after the swap, so the dragged entry is the one recorded as moved.
        movedElements.add(list.get(toPosition));
    }
}
