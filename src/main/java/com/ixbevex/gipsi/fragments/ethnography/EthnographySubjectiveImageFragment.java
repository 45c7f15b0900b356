/*
 * Shows an ethnography question that is answered with one image, taken with the camera or picked
 * from an album, then uploads it and saves the returned image URL as the answer. Taps on the
 * camera and gallery views check permissions, set EthnographyQuestionActivity.finishOnStop to 0,
 * and launch either the capture intent or the FishBun album. onActivityResult gets the file path
 * back and passes it to uploadImageWithION. The camera's target URI is written to
 * SavedSharedPreferences before capture and read back from there, not from the capturedImgUri
 * field. The upload sends the image as a base64 data URI, and on success buildJson sets
 * finishOnStop to 1 and hands the answer to the host activity's saveAnswer.
 */
package com.ixbevex.gipsi.fragments.ethnography;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;
import com.sangcomz.fishbun.permission.PermissionCheck;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.CompressImage;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VolleyServerCallback so the upload's error paths can reuse onFailure. onSuccess stays
 * empty because a successful upload is handled inside the Ion callback.
 */
public class EthnographySubjectiveImageFragment extends BaseFragment implements VolleyServerCallback {

    private TextView skipText, questionTextView, pointsTextView;
    private EthnographyQuestionActivity ethnographyQuestionActivity;
    private LocationQuestionWithNoOptions options;
    private ViewInterface mCallback;
    private Utility utility = AppController.getInstance().getUtility();
    private String TAG = getClass().getSimpleName();
    private TextView cameraTextView, galleryTextView;
    /**
     * Request code for the camera intent, matched in onActivityResult. It is kept apart from
     * Define.ALBUM_REQUEST_CODE, which the album picker returns with.
     */
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 223;
    /**
     * Set in openCamera. onActivityResult reads the copy stored in preferences, not this field.
     */
    private Uri capturedImgUri;
    SavedSharedPreferences savedSharedPreferences = AppController.getInstance().getSharedPreferences();
    private static final int PERMISSIONS_REQUEST_LOCATION = 2;
    // Upload Constants
    public static final int IMAGE_UPLOAD_MAX_SIZE = 150; //In MB
    private ProgressDialog dialog;
    private PermissionCheck permissionCheck;
    private CircularProgressView progress_view;
    /**
     * Request code for the first case handled in onRequestPermissionsResult.
     */
    private final int STORAGE_PERMISSION_CODE = 23;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Options come from the arguments, so a restored fragment gets them even though the field
        // set in getInstance is lost. When they are null, init is skipped and the view shows no
        // text and has no click listeners.
        options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");
        // Inflated with a null parent, so layout parameters declared on the XML root are not
        // applied.
        View view = inflater.inflate(R.layout.ethnography_subjective_with_image, null);
        ethnographyQuestionActivity = (EthnographyQuestionActivity) getActivity();
        utility.hideKeyboardStatic(getActivity());
        if (options != null) {
            init(view, options);
        }
        return view;
    }


    /**
     * Must run before any click, because it sets progress_view and the listeners that the upload
     * and permission paths rely on.
     */
    private void init(View view, final LocationQuestionWithNoOptions options) {
        permissionCheck = new PermissionCheck(getActivity());
        progress_view = (CircularProgressView) view.findViewById(R.id.progress_view);
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        cameraTextView = (TextView) view.findViewById(R.id.cameraLayout);
        galleryTextView = (TextView) view.findViewById(R.id.galleryLayout);
        skipText = (TextView) view.findViewById(R.id.skipText);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ethnographyQuestionActivity.skip();
            }
        });
        cameraTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns false after asking for any missing permission. The tap then does
                // nothing, and the user has to tap again once permission is granted.
                if(checkAndRequestPermissions()) {
                    // Reset to 0 before leaving for the camera. buildJson sets it back to 1 once
                    // an answer is saved.
                    EthnographyQuestionActivity.finishOnStop = 0;
                    openCamera();
                }
            }
        });
        galleryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Here we check permission in run time
                if (Build.VERSION.SDK_INT >= 23) {
                    if(permissionCheck.CheckStoragePermission()){
                        EthnographyQuestionActivity.finishOnStop = 0;
                        openGallery();
                    }
                }else{
                    openGallery();
                }
            }
        });
        if (options != null) {
            // Points appear bold, followed by a grey label; for example, 10 points renders as a
            // bold "10" and then "Points".
            String pointsMakeBold = "<b>" + options.getPoints() + "</b> ";
            pointsTextView.setText(Html.fromHtml(pointsMakeBold + "<font color='#CCCCCC'>Points</font>"));
            questionTextView.setText(options.getQuestionText());
        }
    }

    /**
     * Options are kept in the arguments, so a re-created fragment has them too. onCreateView
     * skips init when they are null.
     */
    public static EthnographySubjectiveImageFragment getInstance(LocationQuestionWithNoOptions options) {
        EthnographySubjectiveImageFragment fragment = new EthnographySubjectiveImageFragment();
        fragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onFailure(JSONObject json, int requestFor) {
        // Expects "message" to be an array and shows its first entry. If the key is missing or is
        // not an array, the JSONException is only printed.
        Log.e(TAG, "onFailure: message = " + json);
        utility.hideProgressDialog(dialog);
        try {
            JSONArray msgJsonArray = json.getJSONArray("message");
            utility.showToast(msgJsonArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String json, int requestFor) {
        utility.hideProgressDialog(dialog);
        utility.showToast(json.toString());
    }

    @Override
    public void onInvalidAccessToken(String json, int requestFor) {
        utility.hideProgressDialog(dialog);
        utility.showToast(json.toString());
    }

    @Override
    public void onSuccess(JSONObject json, int requestFor) {/* Nothing To Do Here.*/}

    public void openGallery() {
        // matches() tests the whole string as a regex, so the album opens only for exactly this
        // question type. For any other type the tap does nothing.
        if (options.getQuestionType().matches("ethnographysubjective_with_image")) {
            // A picker count of 1 with automatic close means the album returns as soon as one
            // image is chosen.
            FishBun.with(EthnographySubjectiveImageFragment.this)
                    .setAlbumThumnaliSize(IMAGE_UPLOAD_MAX_SIZE)
                    .setActionBarColor(Color.WHITE, Color.BLACK)
                    .setPickerCount(1)
                    .setPickerSpanCount(5)
                    .setCamera(true)
                    .textOnImagesSelectionLimitReached("Limit Reached!")
                    .textOnNothingSelected("Nothing Selected")
                    .setButtonInAlbumActiviy(false)
                    .setReachLimitAutomaticClose(true)
                    .startAlbum();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: fragment");
        switch (requestCode) {
            case Define.ALBUM_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "onActivityResult: imagepicked");
                    // FishBun returns the chosen paths under Define.INTENT_PATH. Only the first is
                    // uploaded, which fits the picker count of 1.
                    ArrayList<String> imagePaths = data.getStringArrayListExtra(Define.INTENT_PATH);
                    Log.e(TAG, "onActivityResult: " + imagePaths);
                    if (imagePaths != null && imagePaths.size() > 0) {
                        uploadImageWithION(imagePaths.get(0));
                    }
                }
                break;
            case IMAGE_CAPTURE_REQUEST_CODE:
                String filePath = "";
                Uri fileUri = null;
                String fileName = "";
                if (resultCode == Activity.RESULT_OK) {
                    // Reads back the URI that openCamera stored before launching the capture. Only
                    // its path part is used to locate the file the camera wrote.
                    fileUri = Uri.parse(new SavedSharedPreferences(getActivity()).getFileUri());
                    File file = new File(fileUri.getPath());
                    filePath = file.getAbsolutePath();
                    fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    // The camera path checks connectivity before uploading; the album path does
                    // not.
                    if (utility.isConnectingToInternet()) {
                        if (filePath != null && !filePath.isEmpty()) {
                            uploadImageWithION(filePath);
                        } else {
                            utility.showToast(getString(R.string.select_image_to_upload));
                        }
                    } else {
                        utility.showInternetToast();
                    }
                } else {
                    Log.e(TAG, "onActivityResult: No image is captured");
                }
                break;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_CODE:
                // Only the first grant result is examined. When it is granted, camera permission
                // is checked next: if it is still missing, a toast is shown and it is requested;
                // otherwise the camera opens.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final Set<String> permission = new HashSet<>();
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!hasPermission(Manifest.permission.CAMERA)) {
                            Toast.makeText(getActivity(), "Permission Required!", Toast.LENGTH_LONG).show();
                            permission.add(Manifest.permission.CAMERA);
                        }
                    }
                    if (permission.isEmpty()) {
                        openCamera();
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        requestPermissions(permission.toArray(new String[permission.size()]), 2);
                    }
                } else {
                    int cameraPermission = grantResults[0];
                }
                break;
            // When this request is granted, the album picker opens.
            case 28:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
        }
    }
    private void openCamera() {
        //  Open camera intent to capture image
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name comes from the current time to the second, for example "IMG_" followed by the
        // date, an underscore and the time, then ".jpg". Names are therefore unique only per
        // second.
        String imageFileName = "IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        capturedImgUri = getPhotoFileUri(imageFileName);
        // Stored before the camera starts, so onActivityResult can find the file from preferences.
        new SavedSharedPreferences(getActivity()).setFileUri(capturedImgUri.toString());
        // EXTRA_OUTPUT makes the camera write the full-size image to this file. onActivityResult
        // uses this file, not any data returned in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImgUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, IMAGE_CAPTURE_REQUEST_CODE);

    }

    /**
     * Returns a Uri pointing to a file in the public pictures directory, in a folder named after the app.
     *
     * @param fileName This is a file name of the captured photo.
     * @return This return the Uri object.
     */
    public Uri getPhotoFileUri(String fileName) {
        Log.d(TAG, "getPhotoFileUri(): fileName = " + fileName);
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        // Create the storage directory if it does not exist.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
        }
        // Create and return the file.
        Uri photoUri = Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator
                + fileName));
        Log.d(TAG, "getPhotoFileUri(): capturedImgUri = " + photoUri);
        return photoUri;
    }
    /**
     * Checks the file size, compresses the image to base64, and posts it with the user's access
     * token. The response is handled in the Ion callback on completion.
     */
    private void uploadImageWithION(String filePath) {
        File file = new File(filePath);
        Log.e(TAG, "uploadWithION: file = " + file + " filePath = " + filePath);
        long byteLength = file.length(); // returns the file size in bytes (1 MB = 1048576 Bytes)
        Log.e(TAG, "uploadWithION: file.length() = " + byteLength);
        // get converted file size (bytes to MB) ex: 14
        int fileSizeInMB = Integer.parseInt(String.valueOf(byteLength/1048576));
        // if file size is not more than 150 MB then only it will upload the file
        Log.e(TAG, "uploadFile: fileSizeInMB = "+fileSizeInMB );
        // Integer division truncates, so the check allows files just under 151 MB. For example,
        // 158334975 bytes gives 150 and is uploaded, while 158334976 bytes gives 151 and is
        // refused.
        if(fileSizeInMB <= IMAGE_UPLOAD_MAX_SIZE) {
            // Two indicators run during the upload, this dialog and progress_view. Each completion
            // path below hides progress_view and dismisses the dialog.
            final ProgressDialog progressDialog = utility.showProgressDialogWithStatus(getContext(), "Uploading", utility.getString(R.string.uploading_file), true, false);
            progress_view.setVisibility(View.VISIBLE);
            CompressImage compresImg = new CompressImage();
            // Compression runs here, before the request is built, on the thread that called this
            // method.
            String base64Image = compresImg.compressAndConvertImageToBase64(filePath);
            Ion.with(getContext())
                    .load(URLs.UPLOAD_IMAGE)
                    .uploadProgressDialog(progressDialog)
                    .uploadProgress(new ProgressCallback() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            Log.e(TAG, "onProgress: uploaded = " + uploaded + " total = " + total);
                        }
                    })
                    .setHeader("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken())
                    .setMultipartParameter("image", "data:image/jpeg;base64," + base64Image)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.e(TAG, "onCompleted: Exception = " + e + " result = " + result);
                            JSONObject resultJson = null;
                            // handle upload error
                            try {
                                // When Ion reports an error, result is null. String.valueOf then
                                // gives "null", which JSONObject rejects, so the parse-failure
                                // branch below runs.
                                resultJson = new JSONObject(String.valueOf(result));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // The empty object has no "message" array, so onFailure only logs
                                // and hides its dialog; the failure is told below.
                                onFailure(new JSONObject(), 1);
                            }
                            // After a parse failure both indicators are cleared, the user is told
                            // and nothing is saved.
                            if (resultJson == null) {
                                progress_view.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                utility.showToast("Failed to upload.Please retry.");
                                return;
                            }
                            // handle file upload success
                            try {
                                progress_view.setVisibility(View.GONE);
                                // Success requires a "data" object holding a "url" string. If
                                // either is missing, onFailure receives the whole response and
                                // shows its first "message" entry when there is one.
                                JSONObject dataJson = resultJson.getJSONObject("data");
                                String url = dataJson.getString("url");
                                Log.e(TAG, "string:JSON " + url);
                                buildJson(url);
                            } catch (JSONException e1) {
                                progress_view.setVisibility(View.GONE);
                                onFailure(resultJson, 2);
                            }
                            progressDialog.dismiss();
                        }
                    });
        }else{
            // The 150 in this text is written by hand and has to match IMAGE_UPLOAD_MAX_SIZE.
            Toast.makeText(getActivity(), "File size must be 150 MB maximum.", Toast.LENGTH_SHORT).show();
        }
    }
    private boolean hasPermission(final String permision) {
        // Returns true on API 22 and below, where runtime permissions do not exist.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || ContextCompat.checkSelfPermission(getActivity(), permision) == PackageManager.PERMISSION_GRANTED;
    }
    private void buildJson(String url) { //Build answer for single answer question.
        // An empty URL shows the retry toast and saves nothing.
        if (url != null && !url.matches("")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ethnography_question_id", options.getQuestionId());
                jsonObject.put("question_points", options.getPoints());
                jsonObject.put("answer_type", options.getQuestionType());
                // The "image" key is added only for this question type; other types are saved
                // without it.
                if (options.getQuestionType().matches("ethnographysubjective_with_image")) {
                    jsonObject.put("image", url);
                }
                // Set back to 1 before saving, undoing the 0 set before the camera or album
                // opened.
                EthnographyQuestionActivity.finishOnStop = 1;
                ethnographyQuestionActivity.saveAnswer(options.getQuestionId(), jsonObject);
            } catch (Exception ex) {
                ex.printStackTrace();
                utility.showToast("Failed to upload.Please retry.");
            }
        } else {
            utility.showToast("Failed to upload.Please retry.");
        }
    }
    /**
     * Returns true only when camera and storage permissions are all granted. Otherwise it asks for
     * the missing ones through the activity with request code 1, so the result goes to the
     * activity rather than to this fragment's onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int permissionCAMERA = ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CAMERA);
        int writableExternalStorage = ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readableExternalStorage = ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (writableExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readableExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    1);
            return false;
        }
        return true;
    }
}
