package com.ixbevex.gipsi.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.ixbevex.gipsi.utils.AudioFile;

import java.io.File;

/**
 * Starts a media picker from the "type" extra ("audio" or "video") and always finishes with a
 * result. The "path" extra holds the chosen file path or null. RESULT_OK means a non-empty file,
 * EMPTY_FILE means a zero-length file, and RESULT_CANCELED covers everything else.
 */
public class GalleryVideoPicker extends Activity {

    public static final String  VIDEO_INTENT_TYPE = "video/*";
    public static final String AUDIO_INTENT_TYPE = "audio/*";
    /**
     * Custom result code from sendPath. It differs from RESULT_OK (-1) and RESULT_CANCELED (0), so
     * callers can tell an empty file apart from a cancel.
     */
    public static final int EMPTY_FILE=101;
    /**
     * Request codes must stay distinct because onActivityResult routes picker and chooser results
     * by them.
     */
    private static final int SELECT_VIDEO = 11;
    private static final int SELECT_AUDIO = 12;
    private static final int SELECT_VIDEO_CHOOSER = 13;
    private static final int SELECT_AUDIO_CHOOSER = 14;

    private String TAG = this.getClass().getSimpleName();
    /**
     * onActivityResult reads this to choose between ending with a null path and falling back to
     * the ACTION_GET_CONTENT chooser.
     */
    private boolean isMediaActivityAvailable=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to empty, so a missing "type" extra falls through to sendPath(null).
        String type = "";
        if (getIntent().hasExtra("type"))
        {
            type = getIntent().getExtras().getString("type");
        }
        Log.e(TAG, "type "+type );
        /**
         * calling appropriate intent for appropriate file format
         */
        if(type.equals("audio")){
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, SELECT_AUDIO);
                // Set only after startActivityForResult returns without throwing.
                isMediaActivityAvailable=true;
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                isMediaActivityAvailable=false;
                // No picker app: go on as a failed pick does, to the system chooser.
                onActivityResult(SELECT_AUDIO, RESULT_CANCELED, null);
            }
        }
        else if(type.equals("video")){
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, SELECT_VIDEO);
                isMediaActivityAvailable = true;
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                isMediaActivityAvailable = false;
                onActivityResult(SELECT_VIDEO, RESULT_CANCELED, null);
            }
        }else {
            // Any other type ends the activity at once with RESULT_CANCELED.
            sendPath(null);
        }
    }
    /**
     * receives the picker result and sends the selected file back to the caller
     * @param requestCode type of call
     * @param resultCode result of the call
     * @param data data in intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: onActivityResult: data = "+data+" requestCode = "+requestCode+" resultCode = "+resultCode);
        String filePath=null;
        switch (requestCode) {
            case SELECT_VIDEO:
                /**
                 * if the media is opened from below list of the apps(accordingly available)
                 * and file was selected
                 */
                if (resultCode == RESULT_OK) {
                    Uri selectedUri = data.getData();
                    // true makes getPath look the ID up in the external video table.
                    filePath = getPath(true,selectedUri);
                    sendPath(filePath);
                }
                else {
                    /**
                     * if the activity which started for calling the media type was not available on devices then we should call the alternative of that option
                     * which is the chooser of the android
                     */
                    if(isMediaActivityAvailable){
                        sendPath(null);
                    }else {
                        Intent intent = new Intent();
                        intent.setType(VIDEO_INTENT_TYPE);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Video "), SELECT_VIDEO_CHOOSER);
                    }
                }
                break;
            case SELECT_AUDIO:
                /**
                 * if the media is opened from below list of the apps(accordingly available)
                 * and file was selected
                 */
                if (resultCode == RESULT_OK) {
                    Uri selectedUri = data.getData();
                    // false makes getPath look the ID up in the external audio table.
                    filePath = getPath(false,selectedUri);
                    sendPath(filePath);
                }
                else {
                    /**
                     * if the activity which started for calling the media type was not available on devices then we should call the alternative of that option
                     * which is the chooser of the android
                     */
                    if(isMediaActivityAvailable){
                        sendPath(null);
                    }else {
                        Intent intent = new Intent();
                        intent.setType(AUDIO_INTENT_TYPE);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Audio "), SELECT_AUDIO_CHOOSER);
                    }
                }
                break;
            case SELECT_VIDEO_CHOOSER:
                /**
                 * case for the android option chooser and file is selected from this chooser
                 * for video files
                 */
                if (resultCode == RESULT_OK){
                    // Both chooser cases resolve the URI through AudioFile.getRealPathFromURI, for
                    // video as well as audio.
                    Uri selectedUri = data.getData();
                    AudioFile audio = new AudioFile();
                    filePath = audio.getRealPathFromURI(this, selectedUri);
                    sendPath(filePath);
                }
                else
                    sendPath(filePath);
                break;
            case SELECT_AUDIO_CHOOSER:
                /**
                 * case for the android option chooser and file is selected from this chooser
                 * for audio files
                 */
                if (resultCode == RESULT_OK){
                    Uri selectedUri = data.getData();
                    AudioFile audio = new AudioFile();
                    filePath = audio.getRealPathFromURI(this, selectedUri);
                    sendPath(filePath);
                }
                else {
                    sendPath(filePath);
                }
                break;
        }
    }

    /**
     * method to send path back to the calling activity
     * @param filePath path of the selected file
     *                          null in case of file was not selected
     */
    private void sendPath(String filePath) {
        // The "path" key is always put, even with a null value, so callers can read it on every
        // result code.
        Intent fileData = new Intent();
        fileData.putExtra("path", filePath);
        try {
            Log.e(TAG, "sendPath: filePath = "+filePath );
            // A null or empty path is a cancel. For any other path, File.length() is 0 for a
            // missing file as well as an empty one, so both get EMPTY_FILE.
            if((filePath==null) || (filePath.isEmpty())){
                setResult(RESULT_CANCELED, fileData);
            }else {
                File file = new File(filePath);
                Log.e(TAG, "sendPath: file.length() = "+file.length()+" file = "+file );
                if(file.length()>0) {
                    setResult(RESULT_OK, fileData);
                }else {
                    setResult(EMPTY_FILE, fileData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED, fileData);
        }
        finish();
    }
    /**
     * method to get the real path of the selected file
     * @param isVideo true for video
     * @param selectedUri uri of the file
     * @return The real path of the file
     */
    public String getPath(boolean isVideo, Uri selectedUri) {

        Cursor cursor = getContentResolver().query(selectedUri, null, null, null, null);
        cursor.moveToFirst();

        String document_id = cursor.getString(0);
        // With no ':' in the value, lastIndexOf gives -1, so the +1 keeps the whole string.
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();
        String mediaPath = null;
        if(isVideo){
            cursor = getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media._ID + " = ? ", new String[]{document_id}, null);
            if(cursor!=null && cursor.moveToFirst()) {
                mediaPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                cursor.close();
            }
        }else {
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media._ID + " = ? ", new String[]{document_id}, null);
            if(cursor!=null && cursor.moveToFirst())
            {
                mediaPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                cursor.close();
            }
        }

        return mediaPath;
    }
}
