/*
 * ArrayAdapter subclass that only forwards the context and item layout resource to its parent.
 */
package com.ixbevex.gipsi.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SpinnerAdapter extends ArrayAdapter {

    public SpinnerAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

}
