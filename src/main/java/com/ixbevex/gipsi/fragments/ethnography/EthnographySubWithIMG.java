/*
 * Presents one ethnography question that asks for a media file plus a written description, lets
 * the user pick or record the file, uploads it and hands the answer to the hosting
 * EthnographyQuestionActivity. The question arrives serialized in the arguments through
 * getInstance, is read back in onCreateView, and init binds the views and click handlers. A chosen
 * file reaches the fragment either through show, called from outside with a picker result, or
 * through onActivityResult for camera captures; both store it in path, and video sources also set
 * type. Done checks path and the description, then uploads with Ion to an image or an audio/video
 * endpoint, and a returned url goes to buildJson, which builds the answer and calls saveAnswer on
 * the activity. The callback methods hide the progress indicators and show toasts on failure.
 */
package com.ixbevex.gipsi.fragments.ethnography;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.koushikdutta.ion.builder.Builders;
import com.sangcomz.fishbun.define.Define;
import com.sangcomz.fishbun.permission.PermissionCheck;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.GalleryVideoPicker;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
import com.ixbevex.gipsi.enums.QuestionType;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.CompressImage;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VolleyServerCallback, so results keyed by request code (UPLOAD_IMAGE,
 * uploadAudioVideoQues) are routed here; the Ion upload callbacks also call onFailure directly,
 * with codes 1 and 2.
 */
public class EthnographySubWithIMG extends BaseFragment implements VolleyServerCallback {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Hosting activity, cast in init; skip and saveAnswer are called on it, so this fragment only
     * works inside EthnographyQuestionActivity.
     */
    private EthnographyQuestionActivity ethnographyQuestionActivity;
    /**
     * Taken from the AppController singleton when the fragment object is constructed, before any
     * view exists.
     */
    private Utility utility = AppController.getInstance().getUtility();
    private String TAG = getClass().getSimpleName();
    private ImageView imageViewUploadedPic;
    private EditText editTextInput;
    private TextView textViewUpload, pointsTextView, questionTextView;
    /**
     * The question being answered; set by getInstance and again by onCreateView from the
     * arguments, so it is available again after recreation, when only the arguments are restored.
     */
    private LocationQuestionWithNoOptions options;
    private RelativeLayout layoutUpload;
    private TextView doneText, skipText;
    private CircularProgressView progress_view;

    /**
     * Both limits are compared with whole megabytes from integer division, so 22,020,095 bytes
     * counts as 20 and passes, while 22,020,096 bytes counts as 21 and is rejected.
     */
    public static final int AUDIO_VIDEO_UPLOAD_MAX_SIZE = 20;// max size 20Mb
    public static final int IMAGE_UPLOAD_MAX_SIZE = 150; //max size 150Mb
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * For this code onActivityResult takes the photo uri from SavedSharedPreferences rather than
     * from the result intent.
     */
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 223;

    private ViewInterface mCallback;
    private ProgressDialog dialog;
    /**
     * Set from the server response in onSuccess for UPLOAD_IMAGE and reset to null by every
     * failure callback.
     */
    private String uploadedImagePath;
    private PermissionCheck permissionCheck;
    private static final int UPLOAD_IMAGE = 1451;
    private Uri capturedImgUri;
    /**
     * Location of the chosen file: a filesystem path from show or a photo capture, or the string
     * form of a content uri after a camera video. Done refuses to upload while it is null.
     */
    private String path;
    /**
     * Content uri of a camera-recorded video; Done resolves it to a file path through getPath when
     * type is 1.
     */
    Uri selectedVideoUri = null;

    /**
     * Stays -1 until a video comes from the gallery (show) or the camera (onActivityResult).
     */
    private int type = -1;

    /**
     * Inflates the same audio/video layout for every question type; views and handlers are bound
     * only when the arguments hold a question.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.ethnography_sub_audio_video, container, false);
        // ADJUST_RESIZE makes the window shrink above the keyboard instead of being covered by it,
        // and STATE_VISIBLE asks for the keyboard when the window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextInput, 0);
        // SHOW_FORCED opens the keyboard even without an explicit user request, so the description
        // can be typed straight away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        if (options != null) {
            init(view, options);
        }
        return view;
    }


    /**
     * Binds every view, fills in the points and question text, adjusts the source label to the
     * question type and attaches the preview, Skip and Done listeners.
     */
    private void init(View view, final LocationQuestionWithNoOptions question) {


        permissionCheck = new PermissionCheck(getActivity());

        editTextInput = (EditText) view.findViewById(R.id.editTextInput);
        imageViewUploadedPic = (ImageView) view.findViewById(R.id.imageViewUploadedPic);
        textViewUpload = (TextView) view.findViewById(R.id.upload);
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        doneText = (TextView) view.findViewById(R.id.doneText);
        skipText = (TextView) view.findViewById(R.id.skipText);
        progress_view = (CircularProgressView) view.findViewById(R.id.progress_view);
        TextView newGraphicTextView = (TextView) view.findViewById(R.id.newgraphic);

        ethnographyQuestionActivity = (EthnographyQuestionActivity) getActivity();

        if (question != null) {
            // The points appear as a bold number followed by a gray word, for example 10 becomes
            // "<b>10</b> <font color='#CCCCCC'>Points</font>" rendered by Html.fromHtml.
            String formattedText = "<b>" + question.getPoints() + "</b> ";
            pointsTextView.setText(Html.fromHtml(formattedText + "<font color='#CCCCCC'>Points</font>"));
            questionTextView.setText(question.getQuestionText());
        }

        // Only the video and audio types change the label; any other type keeps the text from the
        // layout.
        if (question.getQuestionType().equals("ethnographysubjective_with_video")){
            newGraphicTextView.setText("A New video");
        }else if (question.getQuestionType().equals("ethnographysubjective_with_audio")){
            newGraphicTextView.setText("An Audio File");
        }
        layoutUpload = (RelativeLayout) view.findViewById(R.id.layoutUpload);
        // The picker opens only when storage and camera permissions are already granted; otherwise
        // checkAndRequestPermissions starts a request and returns false, and the user has to tap
        // again after granting.
        imageViewUploadedPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkAndRequestPermissions(getActivity())) {
                    // Static flag on the activity, cleared before leaving for a picker and set to
                    // 1 in buildJson just before the answer is saved.
                    EthnographyQuestionActivity.finishOnStop = 0;
                    openGallery();
                }
            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ethnographyQuestionActivity.skip();
            }
        });

        // Checks run in a fixed order: a file must be chosen first, then a non-blank description,
        // and only then does an upload start.
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideKeyboardStatic(getActivity());

                String input = editTextInput.getText().toString().trim();
                if (path == null) {
                    utility.showToast(getString(R.string.select_file));
                } else if (TextUtils.isEmpty(input)) {
                    String output = "";
                    // matches treats the type string as a regular expression that must cover the
                    // whole type; the chosen word fills the placeholder of
                    // provide_file_description.
                    if (question.getQuestionType().matches(QuestionType.subjective_with_image.getType())) {
                        output = "picture";
                    } else if (question.getQuestionType().matches("ethnographysubjective_with_audio")) {
                        output = "audio ";
                    } else if (question.getQuestionType().matches("ethnographysubjective_with_video")) {
                        output = "video ";
                    }
                    utility.showToast(String.format(getString(R.string.provide_file_description), output));
                } else {
                    // Image questions upload a compressed base64 copy; otherwise type 0 (gallery
                    // video) uploads path as stored, type 1 (camera video) first turns
                    // selectedVideoUri into a file path through getPath, and type -1, the case for
                    // audio, uploads path as stored.
                    try {
                        if (question.getQuestionType().matches(QuestionType.subjective_with_image.getType())) {
                            uploadImageWithION(path);
                        } else if(type == 0){
                            uploadAudioVideoWithION(path);
                        } else if(type == 1){
                            // This local path shadows the field, so the field keeps the content
                            // uri string while the resolved file path is used only for this
                            // upload.
                            String path;
                            path = getPath(true,selectedVideoUri);
                            uploadAudioVideoWithION(path);
                        }else{
                            uploadAudioVideoWithION(path);
                        }
                    } catch (Exception e) {
                        utility.showToast(getMessage("not uploaded yet!", question.getQuestionType()));
                    }
                }
            }
        });

    }

    /**
     * Prefixes the message according to the stored question type, for example "not uploaded yet!"
     * becomes "Audio not uploaded yet!" for an audio question; other types get the message
     * unchanged.
     */
    private String getMessage(String message, String questionType) {
        if (options.getQuestionType().equals("ethnographysubjective_with_audio")) {
            message = "Audio " + message;
        } else if (options.getQuestionType().equals("ethnographysubjective_with_video")) {
            message = "Video " + message;
        }
        return message;
    }

    /**
     * Builds the answer from the stored question and the trimmed description, then passes it to
     * the activity; a null or empty url only shows a retry toast and saves nothing.
     */
    private void buildJson(String url) {

        String answer = editTextInput.getText().toString().trim();

        // matches("") is true only for the empty string, so any non-empty url proceeds.
        if (url != null && !url.matches("")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ethnography_question_id", options.getQuestionId());
                jsonObject.put("question_points", options.getPoints());
                jsonObject.put("answer_type", options.getQuestionType());
                jsonObject.put("answer", answer);
                // Video and audio answers carry the uploaded url under "file", image answers under
                // "image".
                if (options.getQuestionType().matches("ethnographysubjective_with_video") || options.getQuestionType().matches("ethnographysubjective_with_audio"))
                    jsonObject.put("file", url);
                else if (options.getQuestionType().matches(QuestionType.subjective_with_image.getType()))
                    jsonObject.put("image", url);

                // The flag is set before saveAnswer so it already holds 1 while the activity
                // handles the save.
                EthnographyQuestionActivity.finishOnStop = 1;
                ethnographyQuestionActivity.saveAnswer(options.getQuestionId(), jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
                utility.showToast("Failed to upload.Please retry.");
            }
        } else {
            utility.showToast("Failed to upload.Please retry.");
        }

    }

    /**
     * Audio questions go straight to GalleryVideoPicker with request code 3; video questions get a
     * dialog offering the gallery (code 2) or the camera; other types do nothing. Codes 3 and 2
     * match the audio and video cases in clearPath.
     */
    public void openGallery(){
        Log.e(TAG, "openGallery: options.getQuestionType() = "+options.getQuestionType() );
        if (options.getQuestionType().equals("ethnographysubjective_with_audio")) {
            EthnographyQuestionActivity.finishOnStop = 0;
            Intent i = new Intent(getContext(), GalleryVideoPicker.class);
            i.putExtra("type","audio");
            // Started on the activity, not the fragment, so the activity receives this result and
            // must pass the chosen path back through show.
            getActivity().startActivityForResult(i,3);
        } else if (options.getQuestionType().equals("ethnographysubjective_with_video")) {

            EthnographyQuestionActivity.finishOnStop = 0;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.gallery_camera_layout, null);
            final Dialog popup = utility.getPopup(getActivity(), customView, false);
            popup.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            popup.setCancelable(true);
            TextView textViewTitle = (TextView) popup.findViewById(R.id.textViewTitle);
            textViewTitle.setText("Select a video source");
            popup.findViewById(R.id.imageViewGallery).setOnClickListener(v -> {
                popup.dismiss();
                Log.e(TAG, "onClick: Gallery");
                Intent i = new Intent(getContext(), GalleryVideoPicker.class);
                i.putExtra("type","video");
                getActivity().startActivityForResult(i,2);

            });
            popup.findViewById(R.id.imageViewCamera).setOnClickListener(v -> {

                popup.dismiss();
                Log.e(TAG, "onClick: Gallery");
                // A missing camera permission starts a request and shows a toast; the recorder is
                // not opened, and the user must choose the camera again after granting.
                if (checkAndRequestCamera(getActivity())) {
                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // When no installed app handles video capture, nothing opens and no message is
                    // shown.
                    if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        // Started on the fragment, so the result arrives in this class's
                        // onActivityResult under CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE.
                        startActivityForResult(takeVideoIntent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                    }
                } else {
                    utility.showToast("Camera permission required!");
                }
            });
            popup.show();

        }
    }

    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;

    String capturedImagePath = null;

    /**
     * Handles two request codes: a recorded video keeps its content uri and sets type to 1, while
     * a captured photo turns the uri saved in preferences into a file path and shows it as the
     * preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: fragment");
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the intent is expected to carry the recorded video's uri; path
                // gets its string form only so Done sees that a file was chosen.
                path = String.valueOf(data.getData());

                selectedVideoUri =data.getData();
                type = 1;
                try {
                    textViewUpload.setText("cam_video_uplaod");
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }
        if (requestCode == IMAGE_CAPTURE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                SavedSharedPreferences prefs = new SavedSharedPreferences(getActivity());
                // This local capturedImgUri shadows the field of the same name, so the field is
                // not updated here.
                Uri capturedImgUri = Uri.parse(prefs.getImageUri());
                capturedImagePath = new File(capturedImgUri.getPath()).getAbsolutePath();

                path = capturedImagePath;

                imageViewUploadedPic.setImageURI(capturedImgUri);
                textViewUpload.setText("camera_img");

            } else {
                Log.e(TAG, "onActivityResult: No image is captured");
            }
        }
    }

    /**
     * Public entry for a picked file. The path is stored even when null, so a null pick drops an
     * earlier selection and Done then asks for a file again.
     */
    public void show(String pickedPath, int type) {
        Log.e(TAG, "show: " + pickedPath);
        path = pickedPath;
        if (options.getQuestionType().matches(QuestionType.subjective_with_image.getType())) {
            if (pickedPath != null)
                showImage(pickedPath);
        } else if (options.getQuestionType().matches("ethnographysubjective_with_video")) {
            if (pickedPath != null) {
                // Marks the video as coming from the gallery, so Done uploads path directly
                // instead of resolving a content uri.
                this.type = 0;
                showVideo(pickedPath);
            }
        } else if (pickedPath != null) {
            showAudio(pickedPath);
        }

    }

    /**
     * Glide falls back to the microphone drawable when the path cannot be shown as an image. The
     * label shows the text after the last slash, so /sdcard/rec/a.mp3 becomes a.mp3; a path with
     * no slash gives lastIndexOf -1, hence index 0, and is shown whole.
     */
    private void showAudio(String path) {
        Glide.with(getContext()).load(path).error(R.drawable.mike).into(imageViewUploadedPic);
        String removePathName = path.substring(path.lastIndexOf("/") + 1);
        textViewUpload.setText(removePathName);
    }

    /**
     * Same as showAudio, with the video drawable as fallback, for example when a frame cannot be
     * loaded.
     */
    private void showVideo(String path) {
        Glide.with(getContext()).load(path).error(R.drawable.video_upload).into(imageViewUploadedPic);
        String removePathName = path.substring(path.lastIndexOf("/") + 1);
        textViewUpload.setText(removePathName);
    }

    /**
     * Same as showAudio, with the image drawable as fallback when the file cannot be decoded.
     */
    private void showImage(String path) {
        Glide.with(getContext()).load(path).error(R.drawable.image_upload).into(imageViewUploadedPic);
        String removePathName = path.substring(path.lastIndexOf("/") + 1);
        textViewUpload.setText(removePathName);
    }

    /**
     * Routes by request code: an image upload response is turned into an answer through buildJson,
     * an audio/video response moves the activity to the next question, and any other code only
     * hides the progress indicators.
     */
    @Override
    public void onSuccess(JSONObject result, int requestCode) {
        Log.e(TAG, "onSuccess: image upload" + result);
        if (requestCode == UPLOAD_IMAGE) {
            try {
                utility.hideProgressDialog(dialog);
                // Expects a response shaped like {"data":{"url":"..."}}; a missing key ends in the
                // catch, and no answer is built.
                uploadedImagePath = result.getJSONObject("data").getString("url");
                Log.e(TAG, "uploadedImagePath " + uploadedImagePath);

                buildJson(uploadedImagePath);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == uploadAudioVideoQues) {
            Log.e(TAG, "onSuccess: "+result);
            progress_view.setVisibility(View.INVISIBLE);
            utility.hideProgressDialog(dialog);

            ((EthnographyQuestionActivity)getActivity()).nextClick();

        } else {
            progress_view.setVisibility(View.INVISIBLE);
            utility.hideProgressDialog(dialog);
        }
    }

    /**
     * Also called straight from the Ion callbacks with codes 1 and 2, sometimes with a null or
     * empty object. Re-enables layoutUpload and clears uploadedImagePath so another attempt starts
     * fresh.
     */
    @Override
    public void onFailure(JSONObject jsonObject, int requestCode) {
        Log.e(TAG, "onFailure: message = " + jsonObject);
        progress_view.setVisibility(View.INVISIBLE);
        layoutUpload.setEnabled(true);
        utility.hideProgressDialog(dialog);
        uploadedImagePath = null;
        // isNull is true both when "message" is absent and when it holds JSON null, and either
        // case falls back to the generic toast.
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
    public void onJsonException(String message, int requestCode) {
        Log.e(TAG, "onJsonException: message = " + message);
        utility.hideProgressDialog(dialog);
        progress_view.setVisibility(View.INVISIBLE);
        uploadedImagePath = null;
        utility.showToast(message);
    }

    @Override
    public void onInvalidAccessToken(String message, int requestCode) {
        Log.e(TAG, "onInvalidAccessToken:");
        utility.hideProgressDialog(dialog);
        progress_view.setVisibility(View.INVISIBLE);
        uploadedImagePath = null;
        utility.showToast(message);
    }

    /**
     * The question is kept in the arguments, and onCreateView reads it back from there.
     */
    public static EthnographySubWithIMG getInstance(LocationQuestionWithNoOptions questionWithNoOptions) {
        EthnographySubWithIMG fragment = new EthnographySubWithIMG();
        // Setting the field directly makes the question available before onCreateView runs; the
        // bundle copy is what survives recreation.
        fragment.options = questionWithNoOptions;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", questionWithNoOptions);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Request code that onSuccess treats as a finished audio/video upload.
     */
    private static final int uploadAudioVideoQues = 1457;

    /**
     * Checks the size, compresses the image to base64 and posts it as a multipart data URI with
     * the user's access token; a url in the response goes straight to buildJson, bypassing
     * onSuccess.
     */
    private void uploadImageWithION(String pickedFilePath) {
        File file = new File(pickedFilePath);
        Log.e(TAG, "uploadWithION: file = " + file + " filePath = " + pickedFilePath);
        Log.e(TAG, "uploadWithION: file.length() = " + file.length());
        // Integer division rounds down, so 158,334,975 bytes is 150 MB and passes the 150 limit,
        // while 158,334,976 bytes is 151 and is rejected.
        long megabytes = file.length() / (1024 * 1024);
        String fileSize = String.valueOf(megabytes);
        int fileSizeInMB = Integer.parseInt(fileSize);
        Log.e(TAG, "uploadFile: fileSizeInMB = " + fileSizeInMB);
        if (fileSizeInMB <= IMAGE_UPLOAD_MAX_SIZE) {
            // The dialog is handed to Ion through uploadProgressDialog, and each branch of the
            // callback dismisses it once the request completes.
            final ProgressDialog progressDialog = utility.showProgressDialogWithStatus(getContext(), "Uploading", utility.getString(R.string.uploading_file), true, false);
            progress_view.setVisibility(View.VISIBLE);
            CompressImage compressImage = new CompressImage();
            // The limit applies to the original file, but the upload carries the compressed copy,
            // sent as a text part rather than as a file part.
            String base64Image = compressImage.compressAndConvertImageToBase64(pickedFilePath);

            Builders.Any.M build = Ion.with(getContext())
                    .load(URLs.UPLOAD_IMAGE)
                    .uploadProgressDialog(progressDialog)
                    .uploadProgress(new ProgressCallback() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            Log.e(TAG, "onProgress: uploaded = " + uploaded + " total = " + total);
                        }
                    }).setHeader("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken())
                    .setMultipartParameter("image", "data:image/jpeg;base64," + base64Image);
            build.asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.e(TAG, "onCompleted: Exception = " + e + " result = " + result);

                            // no response body, e.g. when the request itself failed
                            if (result == null) {
                                onFailure(null, 1);
                                progressDialog.dismiss();
                                return;
                            }

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result.toString());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                onFailure(new JSONObject(), 1);
                            }
                            // A response without data.url is reported through onFailure with code
                            // 2, so the server's "message", if present, is shown.
                            try {
                                String url = jsonObject.getJSONObject("data").getString("url");
                                Log.e(TAG, "string:JSON " + url);
                                buildJson(url);
                            } catch (JSONException e1) {
                                onFailure(jsonObject, 2);
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            Toast.makeText(getActivity(), "File size must be " + IMAGE_UPLOAD_MAX_SIZE + " MB maximum.", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Same flow as uploadImageWithION but with a 20 MB limit and the raw file sent as the
     * multipart part "file"; a 25 MB recording only produces the size toast.
     */
    private void uploadAudioVideoWithION(String pickedFilePath) {
        File file = new File(pickedFilePath);
        Log.e(TAG, "uploadWithION: file = " + file + " filePath = " + pickedFilePath);
        Log.e(TAG, "uploadWithION: file.length() = " + file.length());
        // Rounds down like the image check: 20,971,519 bytes counts as 19 MB and passes.
        long megabytes = file.length() / (1024 * 1024);
        String fileSize = String.valueOf(megabytes);
        int fileSizeInMB = Integer.parseInt(fileSize);
        Log.e(TAG, "uploadFile: fileSizeInMB = " + fileSizeInMB);
        if (fileSizeInMB <= AUDIO_VIDEO_UPLOAD_MAX_SIZE) {
            final ProgressDialog progressDialog = utility.showProgressDialogWithStatus(getContext(), "Uploading", utility.getString(R.string.uploading_file), true, false);
            progress_view.setVisibility(View.VISIBLE);

            Builders.Any.M build = Ion.with(getContext())
                    .load(URLs.UPLOAD_AUDIO_VIDEO_URL)
                    .uploadProgressDialog(progressDialog)
                    .uploadProgress(new ProgressCallback() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            Log.e(TAG, "onProgress: uploaded = " + uploaded + " total = " + total);
                        }
                    }).setHeader("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken())
                    .setMultipartFile("file", file);
            build.asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.e(TAG, "onCompleted: Exception = " + e + " result = " + result);

                            // A null result covers requests that produced no parsable JSON body,
                            // such as a network error; it is reported with code 1 and no message.
                            if (result != null) {
                                JSONObject jsonObject = null;

                                try {
                                    jsonObject = new JSONObject(result.toString());
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    onFailure(new JSONObject(), 1);

                                }
                                try {
                                    String url = jsonObject.getJSONObject("data").getString("url");
                                    Log.e(TAG, "string:JSON " + url);
                                    buildJson(url);
                                } catch (JSONException e1) {
                                    onFailure(jsonObject, 2);
                                }
                                progressDialog.dismiss();
                            } else {
                                onFailure(null, 1);
                                progressDialog.dismiss();
                            }
                        }
                    });
        } else {
            Toast.makeText(getActivity(), "File size must be " + AUDIO_VIDEO_UPLOAD_MAX_SIZE + " MB maximum.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when storage read, storage write and camera are all granted. Otherwise it
     * requests just the missing ones (in the order write, camera, read) with request code 1 and
     * returns false at once, without waiting for the answer.
     */
    public static boolean checkAndRequestPermissions(final Activity context) {
        int readStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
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
     * Resolves a content uri to a filesystem path in two queries: the first column of the uri's
     * first row is cut after its last colon, for example "video:42" becomes "42", and that id is
     * then looked up in the external video or audio table to read the DATA column.
     */
    public String getPath(boolean isVideo, Uri contentUri) {
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        // Assumes the first query returns a non-null cursor with at least one row; the id is taken
        // from that row.
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":")+1);
        cursor.close();
        String path = null;

        if(isVideo)
        {
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Video.Media._ID + " = ? ", new String[]{document_id}, null);
            // When no row matches the id, the method returns null.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                cursor.close();
            }
        }
        else
        {
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Audio.Media._ID + " = ? ", new String[]{document_id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                cursor.close();
            }
        }
        return path;
    }



    /**
     * Like checkAndRequestPermissions but for the camera alone: true if already granted, otherwise
     * a request with code 1 and false.
     */
    public static boolean checkAndRequestCamera(final Activity context) {
        int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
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

    /**
     * Resets the label and preview to the upload state, then explains why: errorType 101 gets the
     * empty-file message, otherwise the toast names the expected media, and an unknown mediaType
     * shows no toast.
     */
    public void clearPath(int mediaType, int errorType) {
        textViewUpload.setText("Upload");
        Glide.with(getContext()).load("").error(R.drawable.upload_icon).into(imageViewUploadedPic);
        // errorType 101 marks an empty file; mediaType 27 is image, 3 audio, 2 video
        if (errorType == 101) {
            utility.showToast(getResources().getString(R.string.empty_file));
        } else {
            switch (mediaType) {
                case Define.ALBUM_REQUEST_CODE:
                    utility.showToast("Please choose Image to upload");

                    break;
                case 3:
                    utility.showToast("Please choose Audio to upload");

                    break;
                case 2:
                    utility.showToast("Please choose Video to upload");

                    break;
            }
        }
    }


}
