// Stand-in for FishBun (old 0.6/0.7 API): startAlbum() opens AlbumActivity, which lets the system picker choose the images and answers with their file paths.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sangcomz.fishbun.define.Define;
import com.sangcomz.fishbun.ui.album.AlbumActivity;

/**
 * The result comes to the activity or fragment given to with(), under Define.ALBUM_REQUEST_CODE.
 * The system picker has no album grid, action bar or camera button of its own, so the settings
 * for those have nothing to set here.
 */
public final class FishBun {
    private final Activity activity;
    private final Fragment fragment;
    private int pickerCount = 1;
    private String limitReachedText;
    private String nothingSelectedText;

    private FishBun(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity, null);
    }

    public static FishBun with(Fragment fragment) {
        return new FishBun(null, fragment);
    }

    public FishBun setAlbumThumnaliSize(int size) {
        return this;
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor) {
        return this;
    }

    public FishBun setPickerCount(int count) {
        pickerCount = count;
        return this;
    }

    public FishBun setPickerSpanCount(int spanCount) {
        return this;
    }

    public FishBun setCamera(boolean camera) {
        return this;
    }

    public FishBun textOnImagesSelectionLimitReached(String text) {
        limitReachedText = text;
        return this;
    }

    public FishBun textOnNothingSelected(String text) {
        nothingSelectedText = text;
        return this;
    }

    public FishBun setButtonInAlbumActiviy(boolean button) {
        return this;
    }

    public FishBun setReachLimitAutomaticClose(boolean close) {
        return this;
    }

    public void startAlbum() {
        Context context = activity != null ? activity : fragment.getActivity();
        Intent intent = new Intent(context, AlbumActivity.class)
                .putExtra(AlbumActivity.EXTRA_PICKER_COUNT, pickerCount)
                .putExtra(AlbumActivity.EXTRA_LIMIT_REACHED_TEXT, limitReachedText)
                .putExtra(AlbumActivity.EXTRA_NOTHING_SELECTED_TEXT, nothingSelectedText);
        if (fragment != null) {
            fragment.startActivityForResult(intent, Define.ALBUM_REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, Define.ALBUM_REQUEST_CODE);
        }
    }
}
