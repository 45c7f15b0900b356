/*
 * Runs an eight-page registration wizard in a CustomViewPager, with one hexagon dot per page
 * marking progress. The fragment registers itself as ActivityRegistration's back-press listener,
 * so Back steps to the previous page. On the first page, Back opens a confirm dialog that can
 * finish the activity. The position field mirrors the current page and is updated both by
 * onPageSelected and by next/previous. Soft-keyboard visibility changes are forwarded to
 * mKeyboardToggle whenever it is set.
 */
package com.ixbevex.gipsi.fragments.user_details;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.adapters.ViewPagerAdapter;
import com.ixbevex.gipsi.customviews.CustomViewPager;
import com.ixbevex.gipsi.fragments.registration.KeyBoardUtility;
import com.ixbevex.gipsi.fragments.registration.TellUsCityFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsDOBFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsEducationFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsEmailFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsGenderFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsMaritalStatusFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsNameFragment;
import com.ixbevex.gipsi.fragments.registration.TellUsOccupationFragment;
import com.ixbevex.gipsi.interfaces.BackPressedListener;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.KeyboardUtils;
import com.ixbevex.gipsi.utils.Utility;

/**
 * Fill User Details Screen
 */
public class FillUserDetailsFragment extends Fragment implements ViewPager.OnPageChangeListener, BackPressedListener {
    private static final String TAG = "FillUserDetailsFragment";
    public LinearLayout indicatorLayout;
    /**
     * There is one indicator view per adapter page, and the index in this array equals the page
     * index.
     */
    private View[] dots;
    private CustomViewPager viewPager;
    /**
     * Holds the current page index, starting at 0. next and previous use it as the page to move
     * from.
     */
    private int position;
    private Utility utility = AppController.getInstance().getUtility();
    private BackPressedListener backPressedListener;
    /**
     * The keyboard toggle callback may be null, in which case keyboard changes are dropped.
     */
    public KeyBoardUtility mKeyboardToggle;
    private static FillUserDetailsFragment instance;

    /**
     * Builds a new fragment on every call, and no instance is cached here.
     */
    public static Fragment getInstance() {
        return new FillUserDetailsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fill_user_details, container, false);
        initViewPager(view);
        return view;
    }

    /**
     * setupViewPager must run before setUpDotsLayout, because the number of dots comes from the
     * adapter it installs. indicatorLayout must also be assigned before the dots are added to it.
     */
    private void initViewPager(View view) {
        ActivityRegistration.getInstance().setBackPressedListener(this);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
        setupViewPager(viewPager);

        viewPager.addOnPageChangeListener(this);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.indicatorLayout);
        setUpDotsLayout(view);

        ImageView back = (ImageView) ActivityRegistration.getInstance().findViewById(R.id.backButton);
        back.setVisibility(View.VISIBLE);
    }

    private void setUpDotsLayout(View view) {
        // The adapter needs at least one page, since dots[0] is set below. With the eight pages
        // added here, eight views are created, each sized from the hexagon dimens with 2px side
        // margins.
        dots = new View[viewPager.getAdapter().getCount()];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new View(ActivityRegistration.getInstance());
            dots[i].setBackgroundResource(R.drawable.hexagon_empty);

            int size = getResources().getDimensionPixelSize(R.dimen.hexagon_size);
            int height = getResources().getDimensionPixelSize(R.dimen.hexagon_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, height);
            params.setMargins(2, 0, 2, 0);
            indicatorLayout.addView(dots[i], params);
        }
        // The pager opens on page 0, so the first dot starts active.
        dots[0].setBackgroundResource(R.drawable.hexagon_activate);
    }

    private void setupViewPager(ViewPager viewPager) {
        // With eight pages, a limit of 8 keeps every page fragment's view alive instead of
        // destroying pages far from the current one.
        viewPager.setOffscreenPageLimit(8);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // The order of adding fixes the page indices used by next, previous and the dots, with
        // Gender as page 0.
        adapter.addFragment(new TellUsGenderFragment(), "Gender");
        adapter.addFragment(new TellUsNameFragment(), "Name");
        adapter.addFragment(new TellUsEmailFragment(), "Email");
        adapter.addFragment(new TellUsCityFragment(), "City");
        adapter.addFragment(new TellUsDOBFragment(), "DOB");
        adapter.addFragment(new TellUsMaritalStatusFragment(), "Marital");
        adapter.addFragment(new TellUsOccupationFragment(), "Occupation");
        adapter.addFragment(new TellUsEducationFragment(), "Education");
        viewPager.setAdapter(adapter);
        KeyboardUtils.addKeyboardToggleListener(getActivity(), new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if (mKeyboardToggle !=null){
                    mKeyboardToggle.onKeyBoardToggle(isVisible);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.e(TAG, "onPageSelected: " + position);
        // Only the first page gets the green indicator background, and all other pages get a
        // transparent one.
        if (position == 0) {
            indicatorLayout.setBackgroundColor(getResources().getColor(R.color.green_bg));
        } else {
            indicatorLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        // Dots before the selected page are left untouched, so they stay active from earlier
        // visits. For example, moving from 0 to 1 to 2 leaves dots 0 to 2 active, and going back
        // to 1 empties dot 2.
        dots[position].setBackgroundResource(R.drawable.hexagon_activate);
        for (int i = position + 1; i < dots.length; i++) {
            dots[i].setBackgroundResource(R.drawable.hexagon_empty);
        }
        // Syncing the field here keeps swipes and the next/previous buttons in agreement.
        this.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void next() {
        Log.e(TAG, "next: " + position);
        Log.e(TAG, "next: " + viewPager.getAdapter().getCount());
        // With 8 pages the last index is 7, so calling next on page 7 does nothing.
        if (position < viewPager.getAdapter().getCount() - 1) {
            position++;
            viewPager.setCurrentItem(position);
        }
    }

    public void previous() {
        // On page 0 there is no earlier page, so the exit confirmation is shown instead.
        if (position > 0) {
            position--;
            viewPager.setCurrentItem(position);
        } else {
            alert(getActivity());
        }
    }

    @Override
    public void onBackPressed() {
        previous();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops ActivityRegistration from forwarding Back presses to this
        // destroyed fragment.
        ActivityRegistration.getInstance().setBackPressedListener(null);
    }

    public void alert(Context context) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.alert_finish, null);
        // The buttons are looked up on the Dialog returned by getPopup, not on popupView.
        final Dialog dialog = utility.getPopup(context, popupView, true);
        Button yes = (Button) dialog.findViewById(R.id.buttonYes);
        Button no = (Button) dialog.findViewById(R.id.buttonNo);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Yes closes the dialog and then finishes the hosting activity, leaving the wizard. No
        // only closes the dialog.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.show();
    }

    interface KeyboardVisibility {
        void onToggleKeyboard(boolean isShown);
    }
}
