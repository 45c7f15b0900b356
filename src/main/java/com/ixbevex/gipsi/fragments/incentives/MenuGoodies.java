/*
 * Shows one goodies item. The Goodies parcel passed in the arguments supplies an image URL, which
 * Glide loads into the black-tinted icon, falling back to the mob drawable if loading fails. The
 * host can retint the icon with setIconColor and read the URL back with getImageUrl.
 */
package com.ixbevex.gipsi.fragments.incentives;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.models.Goodies;

public class MenuGoodies extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inner_goodies, container, false);
        init(view);
        return view;
    }

    private String TAG=getClass().getSimpleName();
    Goodies goodies;
    ImageView iconImageView;

    private void init(View view) {
        iconImageView = (ImageView) view.findViewById(R.id.imageViewIcon);
        TextView textView = (TextView) view.findViewById(R.id.textViewOption);
        // The arguments must hold a Goodies under "goodies". Without them init throws before any
        // image is shown.
        goodies= getArguments().getParcelable("goodies");

        Log.e(TAG, "init: goodies.getImage() = "+goodies.getImage() );
        iconImageView.setColorFilter(Color.BLACK);
        Glide.with(getActivity()).load(goodies.getImage()).error(R.drawable.mob).dontAnimate().into(iconImageView);
    }

    private int drawable;

    /**
     * Before onCreateView runs, the icon is null and the new color is dropped, not kept for later.
     */
    public void setIconColor(int color) {
        if (iconImageView != null) {
            iconImageView.setColorFilter(color);
        }
    }

    public int getIcon() {
        return drawable;
    }

    /**
     * This works only after init has read the arguments; before that, goodies is null.
     */
    public String getImageUrl() {
        return goodies.getImage();
    }

}
