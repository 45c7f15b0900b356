/*
 * Produces size rows of inner_multiple_options_, each showing a number taken from a running
 * counter rather than from data. The row count is fixed at construction, and the adapter holds no
 * list.
 */
package com.ixbevex.gipsi.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.Utility;

public class CustomRecyclerView extends RecyclerView.Adapter<CustomRecyclerView.CustomViewHolder>
{
    private Context context;
    private LayoutInflater inflater;
    private Utility utility;
    /**
     * Item count returned by getItemCount, set once in the constructor.
     */
    private int size;
    /**
     * Starts at 0, is raised after each bind and is never reset inside the adapter.
     */
    private int bindCount;

    public CustomRecyclerView(Context context, int size)
    {
        this.context = context;
        this.size = size;
        // A new Utility is built from this context rather than taken from AppController.
        utility = new Utility(context);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = inflater.inflate(R.layout.inner_multiple_options_, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position)
    {
        // bindCount counts binds, not positions. The first bind shows 0 and the next shows 1. A row
        // rebound after scrolling shows the next count, not its earlier number.
        holder.textView.setText(String.valueOf(bindCount));
        bindCount++;
    }

    @Override
    public int getItemCount()
    {
        return size;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder
    {
        private TextView textViewStatus;
        private TextView textView;

        CustomViewHolder(View view)
        {
            super(view);
            // Only the number view is looked up here, and it is the one onBindViewHolder writes.
            textView = view.findViewById(R.id.number);
        }
    }
}
