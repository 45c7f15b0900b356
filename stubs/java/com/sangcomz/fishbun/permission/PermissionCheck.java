// Stand-in for FishBun's PermissionCheck: checks, and if missing requests, the permission to read the user's images.
package com.sangcomz.fishbun.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionCheck {
    /** The callers answer this request code (case 28) in onRequestPermissionsResult. */
    private static final int STORAGE_REQUEST_CODE = 28;

    private final Context context;

    public PermissionCheck(Context context) {
        this.context = context;
    }

    /** True when granted; otherwise asks for it (when the context is an Activity) and returns false. */
    public boolean CheckStoragePermission() {
        // From Android 13 reading images takes READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, STORAGE_REQUEST_CODE);
        }
        return false;
    }
}
