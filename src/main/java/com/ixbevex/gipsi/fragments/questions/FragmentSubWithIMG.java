/*
 * Shows one survey question whose answer is a media file (image, audio or video) plus a typed
 * description, then uploads the file and saves the answer. The user picks or records a file
 * through a source dialog, the FishBun album, GalleryVideoPicker or the camera. The chosen
 * location reaches `path` either through `show`, which is public and called from outside, or
 * through onActivityResult for camera captures, which also sets `type` and `videoUri`. Tapping
 * next checks the file and description, uploads with Ion, and passes the returned URL to
 * buildJson, which hands a JSON answer to BaseActivitySurvey.saveAnswer. The host activity is used
 * both as a ViewInterface and as a BaseActivitySurvey.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.permission.PermissionCheck;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.AndroidMultiPartEntity;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.GalleryVideoPicker;
import com.ixbevex.gipsi.enums.QuestionType;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.questionmodels.QuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.CompressImage;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VolleyServerCallback so the callbacks below can report request outcomes; the Ion
 * upload callbacks in this class also call onFailure directly, with codes 0 for no response, 1 for
 * an unparsable response and 2 for a response without data.url.
 */
public class FragmentSubWithIMG extends BaseFragment implements View.OnClickListener, VolleyServerCallback {

    private RelativeLayout layoutUpload;
    private TextView textViewUpload;
    private QuestionWithNoOptions options;
    /**
     * Target URI for the full-size camera photo, built by getPhotoFileUri; it is also stored in
     * SavedSharedPreferences because onActivityResult rebuilds the URI from there, not from this
     * field.
     */
    private Uri capturedImgUri;
    private Utility utility = AppController.getInstance().getUtility();
    private ProgressDialog dialog;
    /**
     * Filled from the response's data.url in onSuccess for UPLOAD_IMAGE, and cleared to null by
     * each failure callback.
     */
    private String uploadedImagePath;
    private ImageView imageViewUploadedPic;
    /**
     * Location of the selected file; onClick refuses to upload while it is null. After a gallery
     * pick it is whatever show received, after a camera photo an absolute file path, and after a
     * camera video the string form of a content Uri.
     */
    private String path;
    private Button nextButton;
    private BaseActivitySurvey baseActivitySurvey;
    private PermissionCheck permissionCheck;
    /**
     * Assigned in onAttach only when the host implements ViewInterface; init calls it without a
     * null check.
     */
    private BaseFragment.ViewInterface mCallback;
    private String TAG = getClass().getSimpleName();
    /**
     * Video capture is started with the fragment's own startActivityForResult, so its result comes
     * back to this fragment's onActivityResult.
     */
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    private CircularProgressView progress_view;
    /**
     * Photo capture likewise uses the fragment's startActivityForResult, so onActivityResult here
     * receives it.
     */
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 223;
    private EditText editTextInput;
    /**
     * Request code that onSuccess treats as an image upload whose response carries data.url.
     */
    private static final int UPLOAD_IMAGE = 1451;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws ClassCastException when the host does not implement ViewInterface; the
            // exception is only printed, leaving mCallback null.
            mCallback = (ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads back the question that getInstance stored in the arguments bundle under "options".
        options = (QuestionWithNoOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.fragment_sub_with_img, container, false);
        utility.hideKeyboardStatic(getActivity());

        // options comes from the arguments getInstance put it in, so a re-created fragment has it
        // too. When it is null, the view is returned with no listeners or question text.
        if (options != null) {
            init(view, options);
        }

        return view;
    }

    private void init(View view, QuestionWithNoOptions options) {
        // FishBun's permission helper; its storage check reports with request code 28, which
        // onRequestPermissionsResult handles.
        permissionCheck = new PermissionCheck(getActivity());
        editTextInput = (EditText) view.findViewById(R.id.editTextInput);

        imageViewUploadedPic = (ImageView) view.findViewById(R.id.imageViewUploadedPic);
        textViewUpload = (TextView) view.findViewById(R.id.upload);
        TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
        textViewMessage.setText(options.getQuestionText());

        progress_view = (CircularProgressView) view.findViewById(R.id.progress_view);
        TextView newGraphic = (TextView) view.findViewById(R.id.newgraphic);
        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        baseActivitySurvey = (BaseActivitySurvey) getActivity();
        RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
        Button backButton = (Button) view.findViewById(R.id.prevButton);
        backButton.setOnClickListener(this);

        TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);

        // Lets the host set up the serial label and the back and next buttons; this depends on
        // onAttach having cast the context successfully.
        mCallback.onViewUpdate(textViewSerial, backButton, nextButton);

        // String.matches treats the enum's type string as a regular expression that must match the
        // whole question type. Video questions get the email colours, audio questions green, and
        // every other type keeps the layout colours with only the label changed.
        if (options.getQuestionType().matches(QuestionType.subjective_with_video.getType())) {
            parentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tell_us_email_bg));
            // A MULTIPLY colour filter tints the existing button background drawable rather than
            // replacing it.
            nextButton.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.tell_us_email_options), PorterDuff.Mode.MULTIPLY);
            backButton.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.tell_us_email_options), PorterDuff.Mode.MULTIPLY);

            newGraphic.setText("A New video");
        } else if (options.getQuestionType().matches(QuestionType.subjective_with_audio.getType())) {
            parentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_bg));
            nextButton.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.green_button_dark_bg), PorterDuff.Mode.MULTIPLY);
            backButton.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.green_button_dark_bg), PorterDuff.Mode.MULTIPLY);
            newGraphic.setText("An Audio File");
        } else {
            newGraphic.setText("An New Image");
        }

        layoutUpload = (RelativeLayout) view.findViewById(R.id.layoutUpload);

        // The listener returns true for every event, so it consumes the whole gesture: the area
        // turns pink on press and yellow on release, and only the release starts the picker.
        layoutUpload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        layoutUpload.setBackgroundColor(getResources().getColor(R.color.pink_button_dark_bg));
                        break;
                    case MotionEvent.ACTION_UP: {

                        // From API 23, both storage checks must pass on the same touch. When
                        // either returns false it has already sent its request, and the gallery
                        // opens from onRequestPermissionsResult once access is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                            if (permissionCheck.CheckStoragePermission()) {
                                if (checkAndRequestPermissions(getActivity()) ) {
                                    openGallery();
                                }
                            }


                        } else {
                            openGallery();
                        }
                        // Runs after the permission branch whatever its result, so the highlight
                        // is cleared even when a permission request was sent instead of opening
                        // the picker.
                        layoutUpload.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                        break;
                    }
                }
                return true;
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // 28 comes from FishBun's storage check, 1 from checkAndRequestPermissions and
            // checkAndRequestCamera. The gallery opens only when storage access is fully granted
            // at that point.
            case 1:
            case 28: {
                // Only the first grant result is read; checkAndRequestPermissions then re-checks
                // both storage permissions and, if either is still missing, requests again instead
                // of opening the picker. A camera grant reported with code 1 takes this same path.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkAndRequestPermissions(getActivity())) {
                        if (checkAndRequestPermissions(getActivity())) {
                            openGallery();
                        }

                    }
                }
                break;
            }

        }
    }

    /**
     * Prefixes the message with the media kind, e.g. ("not uploaded yet!", image type) gives
     * "Image not uploaded yet!"; a type matching none of the three returns the message unchanged.
     */
    private String getMessage(String message, String questionType) {

        if (questionType.matches(QuestionType.subjective_with_image.getType())) {
            message = "Image " + message;
        } else if (questionType.matches(QuestionType.subjective_with_audio.getType())) {
            message = "Audio " + message;
        } else if (questionType.matches(QuestionType.subjective_with_video.getType())) {
            message = "Video " + message;
        }
        return message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevButton:
                baseActivitySurvey.prevClick();
                break;

            case R.id.nextButton:
                 // Checks run in order: a file must be chosen, then a description typed, and only
                 // then does an upload start. With a file but an empty description on an image
                 // question, the toast formats "picture" into provide_file_description.
                 utility.hideKeyboardStatic(getActivity());
                 String message = editTextInput.getText().toString().trim();
                 if (path == null){
                     utility.showToast(getString(R.string.select_file));
                 } else{

                 if ( TextUtils.isEmpty(message)) {
                     // Fills the placeholder in provide_file_description; it stays empty for a
                     // question type matching none of the branches.
                     String fileType = "";
                     if(options.getQuestionType().matches(QuestionType.subjective_with_image.getType())){
                         fileType = "picture";
                     } else if(options.getQuestionType().matches(QuestionType.subjective_with_audio.getType())){
                         fileType = "audio ";
                     } else if(options.getQuestionType().matches(QuestionType.subjective_with_video.getType())){
                         fileType = "video ";
                     }
                     utility.showToast(String.format(getString(R.string.provide_file_description), fileType));

                 }  else {
                     try {
                         // Image questions always upload `path` directly. For the others `type`
                         // picks the source: 0 (set by show for a video question) uploads `path`,
                         // 1 (set by a camera video) resolves the real file path from videoUri
                         // through getPath, and -1, the audio case, uploads `path` as is.
                         if (options.getQuestionType().matches(QuestionType.subjective_with_image.getType())) {
                             uploadImageWithION(path);
                         } else {
                             if (type == 0) {
                                 uploadAudioVideoWithION(path);
                             } else if (type == 1) {
                                 // The camera result stored a content Uri string in `path`, which
                                 // is not a file path, so the file location is looked up in
                                 // MediaStore before uploading.
                                 String videoPath = getPath(true, videoUri);
                                 uploadAudioVideoWithION(videoPath);
                             } else {
                                 uploadAudioVideoWithION(path);
                             }
                         }


                     } catch (Exception e) {
                              // Any exception while starting the upload, including one thrown by
                              // getPath, ends here with a prefixed message such as "Video not
                              // uploaded yet!".
                              utility.showToast(getMessage("not uploaded yet!", options.getQuestionType()));
                     }

                 }
             }
            break;
        }

    }

    /**
     * Build JSON out of user input
     */
    private void buildJson(String path) {

        // The description is read again when the upload finishes, so text edited while the file
        // was uploading is what gets saved.
        String answer = editTextInput.getText().toString().trim();

           // A null or empty URL skips saving and shows the retry toast.
           if (path != null && !path.matches("")) {
               try {
                   JSONObject jsonObject = new JSONObject();
                   jsonObject.put("survey_question_id", options.getQuestionId());
                   jsonObject.put("answer_type", options.getQuestionType());
                   jsonObject.put("answer", answer);

                   // The uploaded URL goes under "image" for image questions and under "file" for
                   // audio and video; any other type gets only the id, type and answer keys.
                   if (options.getQuestionType().matches(QuestionType.subjective_with_image.getType())) {
                       jsonObject.put("image", path);
                   } else if (options.getQuestionType().matches(QuestionType.subjective_with_video.getType()) ||
                           options.getQuestionType().matches(QuestionType.subjective_with_audio.getType())) {
                       jsonObject.put("file", path);
                   }

                   // The activity receives the answer keyed by the question id.
                   baseActivitySurvey.saveAnswer(options.getQuestionId(), jsonObject);
               } catch (Exception e) {
                   e.printStackTrace();
                   utility.showToast("Failed to upload.Please retry.");
               }

           } else {
               utility.showToast("Failed to upload.Please retry.");
           }


    }

    /**
     * Each question type gets a different picker: image shows a gallery or camera dialog, audio
     * opens GalleryVideoPicker directly, and video shows the same dialog retitled. A type matching
     * none of the three does nothing.
     */
    public void openGallery() {
        Intent intent;
        Log.e(TAG, "openGallery: options.getQuestionType() = " + options.getQuestionType());
        if (options.getQuestionType().matches(QuestionType.subjective_with_image.getType())) {
            //*********************** Fish Bun *********************
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.gallery_camera_layout, null);
            Dialog dialog = utility.getPopup(getActivity(), view, false);
            // Sets the dialog window's enter and exit animations from a theme style.
            dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            dialog.setCancelable(true);
            dialog.findViewById(R.id.imageViewGallery).setOnClickListener(v -> {
                dialog.dismiss();
                // Opens FishBun's album limited to one image, with its own camera tile; the picked
                // image is not handled in this method.
                FishBun.with(getActivity())
                        .setAlbumThumnaliSize(150) // set album's image width & height
                        .setActionBarColor(Color.WHITE, Color.BLACK)
                        .setPickerCount(1)
                        .setPickerSpanCount(5)
                        .setCamera(true)
                        .textOnImagesSelectionLimitReached("Limit Reached!")
                        .textOnNothingSelected("Nothing Selected")
                        .setButtonInAlbumActiviy(false)
                        .setReachLimitAutomaticClose(true)
                        .startAlbum();
            });

            dialog.findViewById(R.id.imageViewCamera).setOnClickListener(v -> {
                // When the camera permission is missing, the request is sent and the dialog stays
                // open, so the user taps the camera icon again after granting.
                if(checkAndRequestCamera(getActivity())){
                    dialog.dismiss();

                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Name is IMG_ followed by the date and time to the second and .jpg, so two
                    // photos taken within the same second get the same file name.
                    String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                    capturedImgUri = getPhotoFileUri(fileName);
                    SavedSharedPreferences sharedPreferences = new SavedSharedPreferences(getActivity());
                    // onActivityResult reads this stored string back to find the photo, since the
                    // capture result's data is not consulted for this request code.
                    sharedPreferences.setImageUri(capturedImgUri.toString());
                    // With EXTRA_OUTPUT the camera writes the full image to this URI.
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImgUri); // set the image file name
                    captureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(captureIntent, IMAGE_CAPTURE_REQUEST_CODE);
                }

            });

            dialog.show();
        } else if (options.getQuestionType().matches(QuestionType.subjective_with_audio.getType())) {
            intent = new Intent(getContext(), GalleryVideoPicker.class);
            intent.putExtra("type", "audio");
            // Started from the activity with request code 3, so the chosen audio is delivered to
            // the activity's onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 3);
        } else if (options.getQuestionType().matches(QuestionType.subjective_with_video.getType())) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.gallery_camera_layout, null);
            Dialog dialog = utility.getPopup(getActivity(), view, false);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            dialog.setCancelable(true);

            TextView textViewTitle  = (TextView) dialog.findViewById(R.id.textViewTitle);
            textViewTitle.setText("Select a video source");

            dialog.findViewById(R.id.imageViewGallery).setOnClickListener(v -> {
                dialog.dismiss();
                Log.e(TAG, "onClick: Gallery" );
                Intent i = new Intent(getContext(),GalleryVideoPicker.class);
                i.putExtra("type", "video");
                // Request code 2 through the activity, so the activity receives the picked video
                // rather than this fragment.
                getActivity().startActivityForResult(i, 2);
            });

            dialog.findViewById(R.id.imageViewCamera).setOnClickListener(v -> {
                // Unlike the image branch, the dialog is dismissed before the permission check, so
                // after a refusal the user sees the toast and must reopen the picker.
                dialog.dismiss();
                Log.e(TAG, "onClick: Gallery" );

                    if(checkAndRequestCamera(getActivity())){
                        Intent intentCam = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                        // When no app can handle video capture, nothing is started and no message
                        // is shown.
                        if (intentCam.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivityForResult(intentCam, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                        }


                    }else{

                        utility.showToast("Camera permission required!");

                    }
            });

            dialog.show();
        }

    }

    /**
     * Content Uri of the last camera video, set in onActivityResult and resolved to a file path by
     * getPath when uploading.
     */
    Uri videoUri = null;
    /**
     * Upload source selector read by onClick: -1 initially, 0 after show stores a path for a video
     * question, 1 after a camera video.
     */
    private int type = -1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult: fragment");

        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                // Stores the Uri string so the null check in onClick passes; the real file path is
                // resolved only at upload time.
                path = String.valueOf(data.getData());
                videoUri = data.getData();
                type = 1;

                try {
                    textViewUpload.setText("cam_video_uplaod");
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }

        if(requestCode == IMAGE_CAPTURE_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                SavedSharedPreferences sharedPreferences = new SavedSharedPreferences(getActivity());
                // Rebuilds the URI saved before launching the camera; for a file URI, getPath
                // gives the file system path, which becomes the upload path.
                Uri imageUri = Uri.parse(sharedPreferences.getImageUri());
                String imagePath= new File(imageUri.getPath()).getAbsolutePath();
                capturedImagePath = imagePath;
                path = imagePath;
                // Previews the captured photo directly from the file URI.
                imageViewUploadedPic.setImageURI(imageUri);
                textViewUpload.setText("camera_img");

            } else {
                Log.e(TAG, "onActivityResult: No image is captured");
            }
        }

    }

    String capturedImagePath = null;
    /**
     * Stores the selected path and previews it with Glide, falling back to a type-specific
     * drawable on load failure. The label shows the text after the last '/', e.g.
     * "/storage/x/pic.jpg" gives "pic.jpg". Only the video branch changes `type`, to 0, so onClick
     * uploads this path directly. The type parameter is not read.
     */
    public void show(String path, int type) {
        Log.e(TAG, "show: " + path);
        this.path = path;

        if (options.getQuestionType().matches(QuestionType.subjective_with_image.getType())) {
            Glide.with(getContext()).load(path).error(R.drawable.image_upload).into(imageViewUploadedPic);
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            textViewUpload.setText(fileName);

        } else if (options.getQuestionType().matches(QuestionType.subjective_with_video.getType())) {

            if (path != null) {
                this.type = 0;
                Glide.with(getContext()).load(path).error(R.drawable.video_upload).into(imageViewUploadedPic);
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                textViewUpload.setText(fileName);
            }

        } else {
            if (path != null) {
                Glide.with(getContext()).load(path).error(R.drawable.mike).into(imageViewUploadedPic);
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                textViewUpload.setText(fileName);
            }
        }
    }

    /**
     * Clear Path
     *
     * @param requestCOde
     * @param code
     */
    public void clearPath(int requestCOde, int code) {
        // Resets the label and shows upload_icon through Glide's error drawable; `path` and `type`
        // keep their values.
        textViewUpload.setText("Upload");
        Glide.with(getContext()).load("").error(R.drawable.upload_icon).into(imageViewUploadedPic);

        // Code 101 means the chosen file was empty. Otherwise the toast depends on the request
        // code: 27 image, 2 video, 3 audio; any other code shows nothing.
        if (code == 101) {
            utility.showToast(getResources().getString(R.string.empty_file));
        } else {
            switch (requestCOde) {
                case 27: // image
                    utility.showToast("Please choose Image to upload");
                    break;

                case 2: //video
                    utility.showToast("Please choose Video to upload");
                    break;

                case 3: //audio
                    utility.showToast("Please choose Audio to upload");
                    break;
            }
        }


    }

    @Override
    public void onSuccess(JSONObject response, int REQUEST_CODE) {
        Log.e(TAG, "onSuccess: image upload" + response);
        if (REQUEST_CODE == UPLOAD_IMAGE) {
            try {
                // Successful URL
                utility.hideProgressDialog(dialog);
                // A response without data.url throws JSONException, which is only printed, so no
                // answer is saved.
                uploadedImagePath = response.getJSONObject("data").getString("url");
                Log.e(TAG, "uploadedImagePath " + uploadedImagePath);
                buildJson(uploadedImagePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if(REQUEST_CODE == 1457 ) {

            Log.e(TAG, "onSuccess: "+response );

            progress_view.setVisibility(View.INVISIBLE);
            utility.hideProgressDialog(dialog);
            ((BaseActivitySurvey) getActivity()).nextClick();
        } else{
            progress_view.setVisibility(View.INVISIBLE);
            utility.hideProgressDialog(dialog);

        }
    }

    @Override
    public void onFailure(JSONObject jsonObject, int REQUEST_CODE) {
        Log.e(TAG, "onFailure: message = " + jsonObject);

        progress_view.setVisibility(View.INVISIBLE);
        layoutUpload.setEnabled(true);
        utility.hideProgressDialog(dialog);
        uploadedImagePath = null;
        if (jsonObject != null && !jsonObject.isNull("message")) {
            try {
                utility.showToast(jsonObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
                utility.showToast("Failed to upload file!");
            }
        } else {
            utility.showToast("Failed to upload file!");
        }
    }

    @Override
    public void onJsonException(String message, int REQUEST_CODE) {
        Log.e(TAG, "onJsonException: message = " + message);

        utility.hideProgressDialog(dialog);
        progress_view.setVisibility(View.INVISIBLE);
        uploadedImagePath = null;
        utility.showToast(message);
    }

    @Override
    public void onInvalidAccessToken(String errorMessage, int REQUEST_CODE) {
        Log.e(TAG, "onInvalidAccessToken:");

        utility.hideProgressDialog(dialog);
        progress_view.setVisibility(View.INVISIBLE);
        uploadedImagePath = null;
        utility.showToast(errorMessage);
    }


    /**
     * Limits in whole megabytes; sizes are truncated before comparing, so a 150.9 MB image still
     * passes the 150 limit.
     */
    public static final int IMAGE_UPLOAD_MAX_SIZE = 150;
    public static final int AUDIO_VIDEO_UPLOAD_MAX_SIZE = 20;

    /**
     * options is kept in the arguments, so the fragment has to be created through here.
     */
    public static FragmentSubWithIMG getInstance(QuestionWithNoOptions options){
        FragmentSubWithIMG fragment = new FragmentSubWithIMG();
        fragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Uploading Image
     */
    private void uploadImageWithION(String filePath) {

         // The size is turned into whole megabytes by integer division, e.g. 3,500,000 bytes gives
         // 3417 KB and then 3 MB.
         File file = new File(filePath);
        Log.e(TAG, "uploadWithION: file = " + file + " filePath = " + filePath);
        Log.e(TAG, "uploadWithION: file.length() = " + file.length());

        long fileSizeInBytes = file.length();
        long fileSizeInKB = fileSizeInBytes / 1024;
        long fileSizeInMB = fileSizeInKB / 1024;
        int iFileSizeInMB = Integer.parseInt(String.valueOf(fileSizeInMB));
        Log.e(TAG, "uploadFile: fileSizeInMB = " + iFileSizeInMB);

        // The limit is checked against the original file, before compression.
        if (iFileSizeInMB <= IMAGE_UPLOAD_MAX_SIZE) {
            ProgressDialog progressDialog = utility.showProgressDialogWithStatus(getContext(), "Uploading",
                    utility.getString(R.string.uploading_file), true, false);
            progress_view.setVisibility(View.VISIBLE);

            // The image is compressed and sent as a base64 data URI string in the "image"
            // multipart field, not as a file part.
            String base64Image = new CompressImage().compressAndConvertImageToBase64(filePath);
            Ion.with(getContext())
                    .load(URLs.UPLOAD_IMAGE)
                    .uploadProgressDialog(progressDialog)
                    .uploadProgress(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            Log.e(TAG, "onProgress: uploaded = " + downloaded + " total = " + total);
                        }
                    })
                    .setHeader("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken())
                    .setMultipartParameter("image", "data:image/jpeg;base64," + base64Image)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.e(TAG, "onCompleted: Exception = " + e + " result = " + result);
                            progress_view.setVisibility(View.INVISIBLE);
                            // The exception argument is only logged; a null result alone decides
                            // failure, reported as code 0 with no response body.
                            if (result == null) { // the upload failed
                                progressDialog.dismiss();
                                onFailure(null, 0);
                                return;
                            }
                            JSONObject jsonObject = null;
                            try {
                                // Converts Gson's JsonObject to org.json by a round trip through
                                // its string form.
                                jsonObject = new JSONObject(result.toString());
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                                onFailure(new JSONObject(), 1);
                            }

                            try {
                                // The response must contain {"data":{"url":...}}; otherwise
                                // onFailure gets the parsed response with code 2, so a server
                                // "message" can be shown.
                                String url = jsonObject.getJSONObject("data").getString("url");
                                Log.e(TAG, "string:JSON "+url );
                                buildJson(url);
                            } catch (JSONException e2) {
                                onFailure(jsonObject, 2);
                            }
                            // The progress dialog is dismissed after both the success and the
                            // missing-url paths.
                            progressDialog.dismiss();
                        }
                    });
        } else {
            Toast.makeText(getActivity(), "File size must be "+IMAGE_UPLOAD_MAX_SIZE + " MB maximum.", Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadAudioVideoWithION(String filePath) {
        // Same whole-megabyte check as the image upload, but with the 20 MB limit; the file is
        // sent unchanged as the "file" multipart part.
        File file = new File(filePath);
        Log.e(TAG, "uploadWithION: file = " + file + " filePath = " + filePath);
        Log.e(TAG, "uploadWithION: file.length() = " + file.length());

        long fileSizeInBytes = file.length();
        long fileSizeInKB = fileSizeInBytes / 1024;
        long fileSizeInMB = fileSizeInKB / 1024;
        int iFileSizeInMB = Integer.parseInt(String.valueOf(fileSizeInMB));
        Log.e(TAG, "uploadFile: fileSizeInMB = " + iFileSizeInMB);

        if (iFileSizeInMB <= AUDIO_VIDEO_UPLOAD_MAX_SIZE) {
            ProgressDialog progressDialog = utility.showProgressDialogWithStatus(getContext(), "Uploading",
                    utility.getString(R.string.uploading_file), true, false);
            progress_view.setVisibility(View.VISIBLE);

            Ion.with(getContext())
                    .load(URLs.UPLOAD_AUDIO_VIDEO_URL)
                    .uploadProgressDialog(progressDialog)
                    .uploadProgress(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            Log.e(TAG, "onProgress: uploaded = " + downloaded + " total = " + total);
                        }
                    })
                    .setHeader("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken())
                    .setMultipartFile("file", file)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.e(TAG, "onCompleted: Exception = " + e + " result = " + result);
                            progress_view.setVisibility(View.INVISIBLE);
                            // When result is null the upload failed: the dialog is dismissed and
                            // the failure shown.
                            if(result!=null) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(result.toString());
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                    onFailure(new JSONObject(), 1);
                                }

                                try {
                                    String url = jsonObject.getJSONObject("data").getString("url");
                                    Log.e(TAG, "string:JSON " + url);
                                    buildJson(url);
                                } catch (JSONException e2) {
                                    onFailure(jsonObject, 2);
                                }
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                onFailure(null, 0);
                            }
                        }
                    });
        } else {
            Toast.makeText(getActivity(), "File size must be "+AUDIO_VIDEO_UPLOAD_MAX_SIZE + " MB maximum.", Toast.LENGTH_SHORT).show();
        }
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * returning image / video
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Android File Upload");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("", "Oops! Failed create "
                        + "Android File Upload" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }



    /**
     * Media type value that getOutputMediaFile maps to an .mp4 file.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;



    /**
     * Background task that posts the file at videoUri as a multipart request to the audio and
     * video upload URL with Apache HttpClient, then logs the response text.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        /**
         * Total request size, taken from the entity before sending; transferred() computes
         * percentages against it.
         */
        long totalBytes = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URLs.UPLOAD_AUDIO_VIDEO_URL);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Converts bytes sent into a percentage, e.g. 512 of 2048 bytes
                                // publishes 25.
                                publishProgress((int) ((num / (float) totalBytes) * 100));
                            }
                        });

                // The file is opened from the Uri's string form.
                File sourceFile = new File(String.valueOf(videoUri));

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                // Extra parameters passed to the server
                entity.addPart("website",
                        new StringBody("www.androidhive.info"));
                entity.addPart("email", new StringBody("sample@mail.example"));

                // Must be set before execute, since progress callbacks fire while the body is
                // written.
                totalBytes = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // A 200 status returns the body text; any other status returns a message with the
                // code, and protocol or IO errors return the exception text.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);

            super.onPostExecute(result);
        }

    }

    /**
     * Collects whichever of the write and read storage permissions are not granted and requests
     * them together with code 1 through the activity. Returns true only when both are already
     * granted; otherwise it returns false after sending the request.
     */
    public static boolean checkAndRequestPermissions(final Activity context) {

        int readStoragePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }


        return true;
    }

    /**
     * Column 0 of the first row is read as a document id, keeping the text after the last ':',
     * e.g. "video:42" gives "42". That id is looked up in the video table when isVideo is true and
     * in the audio table otherwise. The DATA column is returned, or null when no row matches.
     */
    public String getPath(boolean isVideo, Uri uri) {
        String document_id = null;
        String path = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document = cursor.getString(0);
        document_id = document.substring(document.lastIndexOf(":") + 1);
        cursor.close();

        if (isVideo) {
            cursor = getActivity().getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media._ID + " = ? ", new String[]{document_id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Audio and video tables share the DATA column defined in MediaColumns, so the
                // audio constant reads the same column here.
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                cursor.close();
            }
        } else {
            cursor = getActivity().getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media._ID + " = ? ", new String[]{document_id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Requests the camera permission with code 1 when missing and returns false; returns true only
     * when it is already granted.
     */
    public static boolean checkAndRequestCamera(final Activity context) {

        int cameraPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }


        return true;
    }

    public Uri getPhotoFileUri(String fileName) {

        Log.d(TAG, "getPhotoFileUri(): fileName = " + fileName);

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // Return the file target for the photo based on filename
        Uri file = Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator + fileName));
        Log.d(TAG, "getPhotoFileUri(): capturedImgUri = " + file);

        return file;
    }
}
