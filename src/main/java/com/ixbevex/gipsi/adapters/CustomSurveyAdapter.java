/*
 * Inflates size rows of inner_layout_select_movies. The holder finds the title and preference
 * views, but binding sets nothing, so every row shows the layout's own content. The count is fixed
 * at construction.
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

public class CustomSurveyAdapter extends RecyclerView.Adapter<CustomSurveyAdapter.CustomViewHolder>
{
    private Context context;
    private LayoutInflater inflater;
    private Utility utility;
    /**
     * Item count returned by getItemCount, set once in the constructor.
     */
    private int size;
    private int temp;

    public CustomSurveyAdapter(Context context, int size)
    {
        this.context = context;
        this.size = size;
        utility = new Utility(context);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = inflater.inflate(R.layout.inner_layout_select_movies, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        return size;
    }

    /**
     * Nothing is bound, so holders keep whatever text the layout or an earlier use left.
     */
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position)
    {
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder
    {
        private TextView textView;
        private TextView textViewPref;

        CustomViewHolder(View view)
        {
            super(view);
            // The views are looked up once per holder, so binding code can reach them without
            // repeated findViewById calls.
            textView = view.findViewById(R.id.title);
            textViewPref = view.findViewById(R.id.preference);
        }
    }
}
