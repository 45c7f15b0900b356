/*
 * A location question screen that inflates fragment_demo and hides the keyboard. newInstance
 * stores a string under "msg" in the arguments, while getInstance keeps the options only in a
 * field. So init is called only on an instance built by getInstance with non-null options and not
 * recreated by the system. onAttach tries to take the host as a ViewInterface.
 */
package com.ixbevex.gipsi.fragments.location;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.questionmodels.LocationYesNoMayBeOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

public class DemoFrag extends BaseFragment {


    private ViewInterface mCallback;
    private Utility utility = AppController.getInstance().getUtility();
    private LocationYesNoMayBeOptions options;

    public static DemoFrag newInstance(String items) {
        DemoFrag fragment = new DemoFrag();
        Bundle arg = new Bundle();
        arg.putString("msg", items);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ViewInterface only gets a logged stack trace, and
            // mCallback stays null.
            mCallback = (ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public static DemoFrag getInstance(LocationYesNoMayBeOptions options) {
        DemoFrag fragment = new DemoFrag();
        // A null options leaves the field null, so onCreateView skips init.
        if (options != null) {
            fragment.options = options;
        }

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demo, container, false);
        utility.hideKeyboardStatic(getActivity());
        if (options != null) {
            init(options, view);
        }
        return view;
    }

    private void init(LocationYesNoMayBeOptions options, View view) {

    }


}
