/*
 * Shows a list of option strings as rows in which a tap selects one row, marks it with a tick and
 * reports its position through the callback. The adapter keeps the chosen position and the holder
 * that last showed the tick. A tap hides that holder's tick, shows its own, stores both and then
 * calls back. Binding re-applies the tick from the stored position, so recycled rows match the
 * choice, and getSelectedPosition lets the host read it.
 */
package com.ixbevex.gipsi.adapters.location;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.fragments.location.LocationInterface;

import java.util.ArrayList;

public class EthnographyFourCheckAdapter extends RecyclerView.Adapter<EthnographyFourCheckAdapter.CustomViewHolder> {

	private final Fragment fragment;
	private final ArrayList<String> optionList;
	LocationInterface callback;
	private static final String TAG = "FourCheckAdapter";

	/**
	 * -1 means no row is chosen yet; only a tap sets it.
	 */
	private int selectedPosition = -1;
	/**
	 * Holder whose tick is currently shown, so a new tap can hide it without rebinding the whole
	 * list.
	 */
	private CustomViewHolder prevHolder;

	public EthnographyFourCheckAdapter(Fragment fragment, ArrayList<String> optionList, LocationInterface callback) {
		this.fragment = fragment;
		this.optionList = optionList;
		this.callback = callback;
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates through the fragment's activity, so the fragment has to be attached when rows
		// are created.
		View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.ethnography_inner_check, parent, false);
		return new CustomViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CustomViewHolder holder, final int position) {
		String text = optionList.get(position);
		Log.e(TAG, "onBindViewHolder: ");
		// Bind your data to your ViewHolder
		holder.itemText.setText(text);
		// A recycled holder shows the tick of the row it is bound to now.
		holder.greenTick.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
		// When the selected row is rebound into a different holder, that holder becomes the one
		// whose tick the next tap will clear.
		if (position == selectedPosition) {
			prevHolder = holder; }
		// The listener captures this bind's position; a holder rebound to another row gets a fresh
		// listener with the new position.
		holder.clickLayout.setOnClickListener(view -> {
			Log.e(TAG, "onBindViewHolder: clicked");
			if (prevHolder != null) {
				prevHolder.greenTick.setVisibility(View.GONE); }
			selectedPosition = position;
			holder.greenTick.setVisibility(View.VISIBLE);
			prevHolder = holder;
			// Runs after the ticks are updated and passes the tapped index.
			callback.getItem(selectedPosition);
		});
	}

	@Override
	public int getItemCount() {
		return optionList.size();
	}

	public class CustomViewHolder extends RecyclerView.ViewHolder  {
		View clickLayout;
		ImageView greenTick;
		TextView itemText;

		public CustomViewHolder(View itemView){
			super(itemView);

			clickLayout = itemView.findViewById(R.id.clickLayout);
			greenTick = itemView.findViewById(R.id.greenTick);
			itemText = itemView.findViewById(R.id.itemText);
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
