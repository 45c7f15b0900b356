package com.ixbevex.gipsi.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.fragments.FragmentSurvey1;
import com.ixbevex.gipsi.fragments.surveys.FragmentSurvey15;

/**
 * Hosts the survey step fragments one at a time. A step asks for the next one through
 * setFragment(index); an index past the last step ends the survey.
 */
public class SurveyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        if (savedInstanceState == null) {
            setFragment(0);
        }
    }

    private Fragment getStep(int index) {
        switch (index) {
            case 0:
                return new FragmentSurvey1();
            case 1:
                return new FragmentSurvey15();
            default:
                return null;
        }
    }

    public void setFragment(int index) {
        Fragment fragment = getStep(index);
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.surveyContainer, fragment)
                .commit();
    }
}
