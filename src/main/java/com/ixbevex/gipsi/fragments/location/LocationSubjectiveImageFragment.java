/*
 * A location survey question screen answered with one photo, taken with the camera or picked from
 * the gallery. The camera path writes to a timestamped file under the public Pictures folder and
 * stores that file's URI in saved preferences; onActivityResult reads the URI back from
 * preferences rather than from the capturedImgUri field. The gallery path runs the FishBun album
 * picker limited to one image. Both paths end in uploadImageWithION, which checks the file size,
 * sends the compressed image as base64 to the upload endpoint, and on a reply with data.url calls
 * buildJson. buildJson then hands the answer to the host's saveAnswer. The static
 * LocationQuestionActivity.closeOnStop is set to 0 before the camera or picker opens and to 1 just
 * before the answer is saved.
 */
package com.ixbevex.gipsi.fragments.location;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
import com.ixbevex.gipsi.enums.LocationQuestionType;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Questions;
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

public class LocationSubjectiveImageFragment extends BaseFragment implements VolleyServerCallback {
    private BaseFragment.ViewInterface mCallback;
    private LocationQuestionActivity locationQuestionActivity;
    private LocationQuestionWithNoOptions options;
    private TextView mallNameTextView, mallAddressTextView, questionTextView, pointsTextView, skipText;
    private boolean isDaily;
    private Questions model;
    private ProgressDialog dialog;
    private Utility utility = AppController.getInstance().getUtility();
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    private String TAG = getClass().getSimpleName();
    SavedSharedPreferences savedPreferences = AppController.getInstance().getSharedPreferences();

    private TextView cameraTextView, galleryTextView;
    private Uri capturedImgUri;

    /**
     * Must match the case in onActivityResult that handles the camera result.
     */
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 223;
    /**
     * This value is used twice: as the picker's thumbnail size and as the upload limit in
     * megabytes in uploadImageWithION.
     */
    public static final int IMAGE_UPLOAD_MAX_SIZE = 150;

    /**
     * Used only on API 23 and above, to check storage permission before the gallery opens.
     */
    private PermissionCheck permissionCheck;

    /**
     * Shown when an upload starts; every branch of the Ion completion callback hides it again.
     */
    private CircularProgressView progress_view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments copy takes the place of the field set in getInstance. getArguments() must
        // be non-null, and a missing key leaves the screen without listeners or text.
        options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.location_subjective_with_image, null);
        // The host is cast before init, so it must be a LocationQuestionActivity; skip and
        // buildJson both use this reference.
        locationQuestionActivity = (LocationQuestionActivity) getActivity();
        Utility.hideKeyboardStatic(getActivity());
        if (options != null) {
            init(view, options);
        }
        return view;
    }

    private void init(View view, LocationQuestionWithNoOptions options) {

        permissionCheck = new PermissionCheck(getActivity());
        progress_view = (CircularProgressView)view.findViewById(R.id.progress_view);

        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        mallNameTextView = (TextView) view.findViewById(R.id.mallNameTextView);
        mallAddressTextView = (TextView) view.findViewById(R.id.mallAddressTextView);
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        cameraTextView = (TextView) view.findViewById(R.id.cameraLayout);
        galleryTextView = (TextView) view.findViewById(R.id.galleryLayout);
        skipText = (TextView) view.findViewById(R.id.skipText);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationQuestionActivity.skip();
            }
        });


        cameraTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result is false whenever camera or storage permission is missing; the
                // request is then issued through the activity with code 1, which no case in this
                // fragment's onRequestPermissionsResult handles, so the camera does not open on
                // this tap.
                if (checkAndRequestPermissions()) {
                    LocationQuestionActivity.closeOnStop = 0;
                    openCamera();
                }


            }
        });

        galleryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 there are no runtime permissions and the gallery opens at once. On
                // newer versions a false check leaves it closed here, and case 28 of
                // onRequestPermissionsResult opens it once the grant arrives.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionCheck.CheckStoragePermission()) {
                        LocationQuestionActivity.closeOnStop = 0;
                        openGallery();
                    }
                }else {
                    LocationQuestionActivity.closeOnStop = 0;
                    openGallery();
                }

            }
        });

        String mallName = savedPreferences.getLocation();
        if (mallName != null && !mallName.equals("")) {
            mallNameTextView.setText(mallName);
        }

        String mallAddress = savedPreferences.getLocationAddress();
        if (mallAddress != null && !mallAddress.equals("")) {
            mallAddressTextView.setText(mallAddress);
        }

        if (options != null) {
            pointsTextView.setText(options.getPoints());
            questionTextView.setText(options.getQuestionText());
        }
    }


    public static LocationSubjectiveImageFragment getInstance(LocationQuestionWithNoOptions options) {
        LocationSubjectiveImageFragment homeFragment = new LocationSubjectiveImageFragment();
        homeFragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    public void onFailure(JSONObject object, int requestId) {
        Log.e(TAG, "onFailure: message = " + object);
        utility.hideProgressDialog(dialog);
        try {
            JSONArray errArray = object.getJSONArray("message");
            utility.showToast(errArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onJsonException(String error, int requestId) {
        utility.hideProgressDialog(dialog);
        utility.showToast(error.toString());
    }

    @Override
    public void onInvalidAccessToken(String error, int requestId) {
        utility.hideProgressDialog(dialog);
        utility.showToast(error.toString());
    }

    @Override
    public void onSuccess(JSONObject object, int requestId) {
    }

    private final int STORAGE_PERMISSION_CODE = 23;

    public void openGallery() {

        // The picker opens only when the question type matches locationsubjective_with_image; for
        // any other type the tap does nothing. matches treats the type string as a regular
        // expression.
        if (options.getQuestionType().matches(LocationQuestionType.locationsubjective_with_image.getType())) {

            // setPickerCount(1) means at most one path comes back, under
            // Define.ALBUM_REQUEST_CODE. The picker also offers its own camera button.
            FishBun.with(this)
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

    /**
     * Routes both the camera result and the album picker result into uploadImageWithION. A
     * cancelled result only logs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: fragment");
        switch (requestCode) {
            case IMAGE_CAPTURE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    // The URI is read from preferences written by openCamera rather than taken
                    // from the result Intent. Because EXTRA_OUTPUT was set, the camera writes to
                    // that file and the returned data may carry no image.
                    SavedSharedPreferences sharedPreferences = new SavedSharedPreferences(getActivity());
                    String fileUri = sharedPreferences.getFileUri();
                    Uri imgUri = Uri.parse(fileUri);
                    // Turns the file: URI into a plain path, e.g. a URI ending in Pictures/<app
                    // name>/IMG_<timestamp>.jpg becomes the absolute path of that same file.
                    String mediaPath = new File(imgUri.getPath()).getAbsolutePath();
                    String imageName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
                    // Only the camera path checks connectivity before uploading; the album path
                    // below uploads directly.
                    if (utility.isConnectingToInternet()) {
                        if (mediaPath != null && !mediaPath.isEmpty()) {
                            uploadImageWithION(mediaPath);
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

            // album picker result
            case Define.ALBUM_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "onActivityResult: imagepicked");
                    // Only the first returned path is used. A null or empty list does nothing and
                    // shows no message.
                    ArrayList<String> images = data.getStringArrayListExtra(Define.INTENT_PATH);
                    Log.e(TAG, "onActivityResult: " + images);
                    if (images != null && images.size() > 0) {
                        String mediaPath = images.get(0);
                        uploadImageWithION(mediaPath);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Case 28 reopens the gallery once it is granted. Case STORAGE_PERMISSION_CODE reacts to a
        // storage grant by opening the camera, or, if the camera is still not allowed on API 23
        // and above, by showing a toast and asking for it with code 2.
        switch (requestCode) {
            case 28:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
            case STORAGE_PERMISSION_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Set<String> permissionNeed = new HashSet<>();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermission(Manifest.permission.CAMERA)) {
                        Toast.makeText(getActivity(), "Permission Required!", Toast.LENGTH_LONG).show();
                        permissionNeed.add(Manifest.permission.CAMERA);
                    }

                    if (permissionNeed.isEmpty()) {
                        // nothing missing, open the camera
                        openCamera();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(permissionNeed.toArray(new String[permissionNeed.size()]), 2);
                    }
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        //카메라 권한이 없음.
                    }
                }
                break;

        }
    }

    /**
     * Permissions are granted at install time up to API 22, so those versions count as granted
     * without a check.
     */
    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) return true;

        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The file name is "IMG_" plus the current time in yyyyMMdd_HHmmss. Its URI is stored in
     * preferences before the camera starts, so onActivityResult can find the file.
     */
    private void openCamera() {

        Intent imgCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imgFileName = "IMG_" + timeStamp + ".jpg";
        capturedImgUri = getPhotoFileUri(imgFileName);
        SavedSharedPreferences sharedPreferences = new SavedSharedPreferences(getActivity());
        sharedPreferences.setFileUri(capturedImgUri.toString());
        imgCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImgUri);
        imgCaptureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(imgCaptureIntent, IMAGE_CAPTURE_REQUEST_CODE);

    }

    /**
     * Builds a file: URI for fileName inside Pictures/<app name> on shared external storage,
     * creating the folder first when it does not exist.
     */
    public Uri getPhotoFileUri(String fileName) {
        Log.d(TAG, "getPhotoFileUri(): fileName = " + fileName);
        Uri capturedImgUri = null;
        // Pictures/<app name> in shared external storage
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        capturedImgUri = Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator + fileName));
        Log.d(TAG, "getPhotoFileUri(): capturedImgUri = " + capturedImgUri);

        // Return the file target for the photo based on file name
        return capturedImgUri;
    }

    /**
     * Sizes are whole megabytes from integer division: a 157,286,400-byte file gives 150 and
     * passes, while 151 MB or more shows the size toast and uploads nothing. A missing file has
     * length 0 and so passes the check.
     */
    private void uploadImageWithION(final String storeImgPath) {

        File file = new File(storeImgPath);
        Log.e(TAG, "uploadWithION: file = " + file + " filePath = " + storeImgPath);
        Log.e(TAG, "uploadWithION: file.length() = " + file.length());
        int file_size = Integer.parseInt(String.valueOf(file.length() / (1024 * 1024)));
        Log.e(TAG, "uploadFile: fileSizeInMB = " + file_size);
        if (file_size <= IMAGE_UPLOAD_MAX_SIZE) {

            // This dialog is separate from the dialog field that onFailure hides; it is tied to
            // Ion's upload progress and dismissed in the completion callback.
            final ProgressDialog ion_dialog = utility.showProgressDialogWithStatus(getContext(), "Uploading", utility.getString(R.string.uploading_file), true, false);

            progress_view.setVisibility(View.VISIBLE);

            CompressImage compressImage = new CompressImage();
            // The compressed image is sent as a data URI string in the multipart field "image",
            // not as a file part.
            String encodedImgStr = compressImage.compressAndConvertImageToBase64(storeImgPath);

            Ion.with(getContext())
                    .load(URLs.UPLOAD_IMAGE)
                    .uploadProgressDialog(ion_dialog)
                    .uploadProgress(new ProgressCallback() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            Log.e(TAG, "onProgress: uploaded = " + uploaded + " total = " + total);
                        }
                    })
                    .setHeader("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken())
                    .setMultipartParameter("image", "data:image/jpeg;base64," + encodedImgStr)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.e(TAG, "onCompleted: Exception = " + e + " result = " + result);
                            JSONObject object = null;
                            try {
                                // When the request fails, result is null and String.valueOf gives
                                // "null". JSONObject rejects that, and onFailure gets an empty
                                // object, which shows no toast; the failure is told below.
                                object = new JSONObject(String.valueOf(result));
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                onFailure(new JSONObject(), 1);
                            }
                            // Parse failure path: hide the progress UI, tell the user and stop here.
                            if (object == null) {
                                progress_view.setVisibility(View.GONE);
                                ion_dialog.dismiss();
                                utility.showToast("Failed to upload.Please retry.");
                                return;
                            }
                            try {
                                progress_view.setVisibility(View.GONE);
                                // A successful reply must have the shape {"data":{"url":...}}. A
                                // missing key throws JSONException, and onFailure then shows the
                                // reply's first "message" entry if it has one.
                                JSONObject jsonObject = object.getJSONObject("data");
                                String imageURL = jsonObject.getString("url");

                                Log.e(TAG, "string:JSON " + imageURL);

                                // buildJson runs before ion_dialog is dismissed, so the answer is
                                // handed to saveAnswer while the dialog is still shown.
                                buildJson(imageURL);
                            } catch (JSONException ex) {
                                progress_view.setVisibility(View.GONE);
                                onFailure(object, 2);
                            }

                            ion_dialog.dismiss();
                        }
                    });

        } else {
            Toast.makeText(getActivity(), "File size must be " + IMAGE_UPLOAD_MAX_SIZE + " MB maximum.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the same answer record as the text question, with an "image" entry instead of
     * "answer"; that entry is added only when the type is locationsubjective_with_image. An empty
     * or null URL shows the retry toast and saves nothing.
     */
    private void buildJson(String imgURL) {
        if (imgURL != null && !imgURL.matches("")) {
            try {
                JSONObject object = new JSONObject();
                object.put("loc_question_id", options.getQuestionId());
                object.put("question_points", options.getPoints());
                object.put("answer_type", options.getQuestionType());
                if (options.getQuestionType().matches(LocationQuestionType.locationsubjective_with_image.getType())) {
                    object.put("image", imgURL);
                }

                // Set back to 1 right before the answer is saved, after the camera or picker set
                // it to 0.
                LocationQuestionActivity.closeOnStop = 1;

                locationQuestionActivity.saveAnswer(options.getQuestionId(), object);

            } catch (Exception e) {
                e.printStackTrace();
                utility.showToast("Failed to upload.Please retry.");
            }

        } else {
            utility.showToast("Failed to upload.Please retry.");
        }
    }


    /**
     * Checks CAMERA and WRITE_EXTERNAL_STORAGE and returns true only when both are granted.
     * Otherwise it asks for just the missing ones through the activity with request code 1 and
     * returns false.
     */
    private boolean checkAndRequestPermissions() {
        int permissionCAMERA = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    private static final int PERMISSIONS_REQUEST_LOCATION = 2;

}
