/*
 * Inflates one inner_home_screen row for each entry of a list, using the fragment's context.
 * Binding leaves every row as inflated, so the list supplies only the item count.
 */
package com.ixbevex.gipsi.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevex.gipsi.R;

import java.util.List;

public class AdapterHomeScreen extends RecyclerView.Adapter<AdapterHomeScreen.CustomViewHolder>
{

    private Fragment fragment;
    private List list;

    public AdapterHomeScreen(Fragment fragment, List list)
    {
        this.fragment = fragment;
        this.list = list;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The fragment must be attached for getContext to return a context. With a null root, the
        // row's root layout params in the XML are not applied.
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.inner_home_screen, null);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    /**
     * Nothing is bound, so each row shows only what the layout itself contains.
     */
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position)
    {

    }

    public class CustomViewHolder extends RecyclerView.ViewHolder
    {

        public CustomViewHolder(View view)
        {
            super(view);

        }
    }
}
