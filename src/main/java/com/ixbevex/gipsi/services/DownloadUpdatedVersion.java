/*
 * Being an IntentService, onHandleIntent runs on a worker thread and handles one intent at a time.
 * It raises the downloading flag, streams the response body into the file through download, and
 * records the version and cached flag only when download returns without an IOException. The
 * finally block lowers the flag in every outcome, including failures.
 */
package com.ixbevex.gipsi.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK (extra "url") to .gipsi/gipsi.apk on external storage, where the update
 * dialog installs it from, and records its version (extra "version") once the file is complete.
 */
public class DownloadUpdatedVersion extends IntentService {

    private static final String TAG = "DownloadUpdatedVersion";

    public DownloadUpdatedVersion() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
        String url = intent.getStringExtra("url");
        String version = intent.getStringExtra("version");
        // Raised before any I/O and lowered in the finally block.
        sharedPreferences.setDownloadingAppUpdate(true);
        try {
            File directory = new File(Environment.getExternalStorageDirectory(), ".gipsi");
            // The result of mkdirs is ignored. If the directory is missing, FileOutputStream
            // throws and the attempt counts as a failed download.
            directory.mkdirs();
            // An existing gipsi.apk is truncated and overwritten.
            download(url, new File(directory, "gipsi.apk"));
            // Reached only after the whole body has been written and both streams closed.
            sharedPreferences.setAppCachedVersion(version);
            sharedPreferences.appCached(true);
        } catch (IOException e) {
            Log.e(TAG, "onHandleIntent: download failed", e);
        } finally {
            sharedPreferences.setDownloadingAppUpdate(false);
        }
    }

    private void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.connect();
            // Any status other than 200, including redirects, becomes an IOException, so nothing
            // is recorded.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of stream. Each chunk writes only the count bytes
                // actually read.
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                output.close();
                input.close();
            }
        } finally {
            // Runs on success and on every exception path.
            connection.disconnect();
        }
    }
}
