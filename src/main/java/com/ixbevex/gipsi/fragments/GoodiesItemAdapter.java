/*
 * Adapter that shows Goodies images in a RecyclerView and reports taps back to a
 * FragmentGoodiesGift. It keeps the fragment and the caller's list as given and uses the
 * fragment's activity as the context for inflating rows and loading images. Each bound row
 * forwards its own Goodies item to the fragment's onClick.
 */
package com.ixbevex.gipsi.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.models.Goodies;

import java.util.ArrayList;

public class GoodiesItemAdapter extends RecyclerView.Adapter<GoodiesItemAdapter.CustomViewHolder> {

    private final FragmentGoodiesGift fragmentGoodiesGift;
    /**
     * This is the caller's list itself, not a copy, so getItemCount follows its current size.
     */
    private final ArrayList<Goodies> list;

    public GoodiesItemAdapter(final FragmentGoodiesGift fragmentGoodiesGift, final ArrayList<Goodies> list) {
        this.fragmentGoodiesGift = fragmentGoodiesGift;
        this.list = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(fragmentGoodiesGift.getActivity()).inflate(R.layout.inner_goodies, null);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Goodies goodies = list.get(position);
        // Glide shows upload_thumbnail until the image arrives and skips the fade, so recycled
        // rows switch images directly.
        Glide.with(fragmentGoodiesGift.getActivity()).load(goodies.getImage()).placeholder(R.drawable.upload_thumbnail).dontAnimate().into(holder.imageView);
        // The lambda captures the item for this position, so a recycled holder gets a new listener
        // with the new item on each bind.
        holder.imageView.setOnClickListener(view -> {
            fragmentGoodiesGift.onClick(goodies);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private LinearLayout layout;

        public CustomViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageViewIcon);
            layout = (LinearLayout) v.findViewById(R.id.layout);
        }
    }
}
