/*
 * Fragment base that declares ViewInterface, through which a host receives a question screen's
 * serial TextView and its back and next buttons.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

public class BaseFragment extends Fragment {

    public interface ViewInterface {
        void onViewUpdate(TextView textViewSerial, Button backButton, Button nextButton);
    }
}
