/*
 * Shows the closing welcome screen of registration with the saved user name. An OK button opens
 * the home screen, passing along a popup object, and finishes the registration activity. Its
 * factory can be given one popup whose text replaces the default greeting and message, and a
 * second one that is sent on to the home screen.
 */
package com.ixbevex.gipsi.fragments.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.PopUp;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;

public class WelcomeFragment extends Fragment implements View.OnClickListener {

    /**
     * This is static so that setUserName can update the name from outside without a fragment
     * reference. It always points at the view from the most recently created instance.
     */
    private static TextView textViewUsername;
    private PopUp.HomeScreen mPopUp;
    private PopUp.HomeScreen afterReg;
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private TextView buttonOk;

    /**
     * Both popups are stored straight into fields, so either may be null. A null mPopUp keeps the
     * default greeting, and a null afterReg is still put into the intent extra.
     */
    public static Fragment getInstance(PopUp.HomeScreen popUp, PopUp.HomeScreen afterReg) {
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.mPopUp = popUp;
        fragment.afterReg = afterReg;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, null);
        init(view);
        return view;
    }

    private void init(View view) {
        // Back navigation is hidden here so the user cannot return into the registration steps
        // from this page.
        ActivityRegistration.getInstance().hideBackButton();
        textViewUsername = view.findViewById(R.id.textViewUsername);
        TextView textViewDescription = view.findViewById(R.id.textViewDescription);
        // The greeting string resource is read as HTML so its markup is rendered. It is then
        // overwritten when a popup was supplied.
        textViewDescription.setText(Html.fromHtml(getActivity().getResources().getString(R.string.hello)));
        TextView textViewMessage = view.findViewById(R.id.textViewMessage);

        textViewMessage.setVisibility(View.VISIBLE);
        buttonOk = view.findViewById(R.id.buttonOk);
        buttonOk.setVisibility(View.VISIBLE);
        buttonOk.setOnClickListener(this);
        if (mPopUp != null) {
            textViewDescription.setText(mPopUp.description);
            textViewMessage.setText(mPopUp.name);
        }
        // The user name shown comes from saved preferences and not from the static registration
        // fields.
        textViewUsername.setText(sharedPreferences.getUserName());
    }

    /**
     * This requires that a WelcomeFragment view has already been created; until then
     * textViewUsername is still null.
     */
    public static void setUserName(String name) {
        textViewUsername.setText(name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonOk) {
            Intent intent = new Intent(getContext(), HomeScreenActivity.class);
            // The follow-up popup travels to the home screen under the "popup" extra key, which
            // the home screen must read under that same key.
            intent.putExtra("popup", afterReg);
            startActivity(intent);
            // Finishing the registration activity removes it from the back stack, so pressing back
            // on the home screen does not return here.
            getActivity().finish();
        }
    }
}
