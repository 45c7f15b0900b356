/*
 * Shows one help answer as a heading plus a column of views built from the answer's JSON array.
 * Each element adds text, then an image, then a fixed table, for whichever of those keys it holds.
 * A static field keeps the instance whose views were made last, and getInstance() hands that
 * instance to ActivityHelp, which calls setModel() on it. setModel() needs onCreateView and
 * onViewCreated to have run first, since it uses the saved inflater and the found views.
 */
package com.ixbevex.gipsi.activities.helpmodule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExplanation extends Fragment {
    private LinearLayout container;
    private ScrollView scrollView;
    private TextView explnationTv;
    private TextView head;
    private static FragmentExplanation explanation;
    private HelpModel model;
    private static String TAG = "FragmentExplanation";
    private LayoutInflater inflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.explanation_layout, container, false);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        container = (LinearLayout) v.findViewById(R.id.linearLayoutContainer);
        head = (TextView) v.findViewById(R.id.head);
        // Registering here rather than at construction means getInstance() returns the instance
        // the ViewPager built views for.
        explanation = this;

        v.findViewById(R.id.backButton).setOnClickListener(view -> ((ActivityHelp) getActivity()).onBackPressed());
    }

    /**
     * The explanation page whose views were made last, the one the open ActivityHelp shows;
     * ActivityHelp.next() fills it through this method.
     */
    public static FragmentExplanation getInstance() {
        if (explanation == null) {
            explanation = new FragmentExplanation();
        }
        return explanation;
    }

    /**
     * sets the different attributes of the explanation
     *
     * @param model  the model corresponding to this parituclar fragment page
     */
    public void setModel(final HelpModel model) {
        Log.e(TAG, "setModel: " + model.explanation);
        // Scrolling to the top and clearing the previous answer's rows before building the new
        // ones keeps answers from stacking.
        scrollView.smoothScrollTo(0, 0);
        container.removeAllViews();
        try {
            // The heading is set before parsing, so it still shows when the explanation is not a
            // valid JSON array; the outer catch then leaves the body empty.
            head.setText(model.question);
            JSONArray array = new JSONArray(model.explanation);
            // imageArrayIndex counts image entries seen so far and picks the next drawable from
            // model.images. For the profile entry, the elements {text, image} and {text} with one
            // drawable give text, picture, text.
            for (int i = 0, imageArrayIndex = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                try {
                    // A missing key throws JSONException, which is caught and only skips that kind
                    // of row for this element.
                    String text = object.getString("text");
                    TextView tv = (TextView) inflater.inflate(R.layout.inner_que_explanation, container, false);
                    tv.setText(Html.fromHtml(text));
                    container.addView(tv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // an image entry only marks where the next image of the model goes
                    object.getString("image");
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.explanation_icon));
                    View imageRow = inflater.inflate(R.layout.inner_que_explanation_image, null);
                    ImageView imageView = (ImageView) imageRow.findViewById(R.id.imageViewIcon);
                    // If the JSON has more image entries than the model has drawables, the index
                    // runs past the array and the generic catch below skips that image row.
                    imageView.setImageResource(model.images[imageArrayIndex++]);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    params.setMargins((int) Utility.convertDpToPixel(15, getActivity()), (int) Utility.convertDpToPixel(2, getActivity()), (int) Utility.convertDpToPixel(15, getActivity()), (int) Utility.convertDpToPixel(5, getActivity()));
                    imageView.setLayoutParams(params);
                    container.addView(imageRow);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    object.getString("table");
                    // Inflating with a null parent drops the layout's own root parameters, and the
                    // container supplies default ones when the view is added.
                    View tableView = inflater.inflate(R.layout.table_layout, null);
                    container.addView(tableView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
