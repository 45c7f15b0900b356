// Stand-in for FishBun's album screen: hosts an ACTION_GET_CONTENT pick of images, copies each picked image to a file and returns the paths under Define.INTENT_PATH.
package com.sangcomz.fishbun.ui.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.sangcomz.fishbun.define.Define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The copies go to the "fishbun" folder of the app's cache. */
public class AlbumActivity extends Activity {
    public static final String EXTRA_PICKER_COUNT = "fishbun.picker_count";
    public static final String EXTRA_LIMIT_REACHED_TEXT = "fishbun.limit_reached_text";
    public static final String EXTRA_NOTHING_SELECTED_TEXT = "fishbun.nothing_selected_text";
    private static final String TAG = "AlbumActivity";
    private static final int PICK_IMAGES = 1;

    private int pickerCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickerCount = getIntent().getIntExtra(EXTRA_PICKER_COUNT, 1);
        // After a re-creation the pick started before is still running.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            if (pickerCount > 1) {
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(pick, PICK_IMAGES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGES) {
            return;
        }
        List<Uri> picked = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    picked.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
        }
        if (resultCode == RESULT_OK && picked.isEmpty()) {
            showText(EXTRA_NOTHING_SELECTED_TEXT);
        }
        // The system picker cannot stop at pickerCount, so the extra images are cut off after the
        // pick. FishBun's own album grid refuses a selection past the limit while the user is
        // choosing.
        if (picked.size() > pickerCount) {
            showText(EXTRA_LIMIT_REACHED_TEXT);
            picked = picked.subList(0, pickerCount);
        }
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < picked.size(); i++) {
            try {
                // FishBun hands back the paths where the images are stored. Each path here names a
                // fresh copy in the cache instead, so callers get the copy's location, not the
                // original's.
                paths.add(copyToFile(picked.get(i), i));
            } catch (IOException e) {
                Log.e(TAG, "cannot copy " + picked.get(i), e);
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Define.INTENT_PATH, paths));
        }
        finish();
    }

    private void showText(String extra) {
        String text = getIntent().getStringExtra(extra);
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    private String copyToFile(Uri uri, int index) throws IOException {
        File folder = new File(getCacheDir(), "fishbun");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        String type = getContentResolver().getType(uri);
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        File file = new File(folder, "image_" + System.currentTimeMillis() + "_" + index
                + (extension != null ? "." + extension : ""));
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no data for " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }
}
