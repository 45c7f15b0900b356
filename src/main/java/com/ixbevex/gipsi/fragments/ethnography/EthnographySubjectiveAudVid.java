/*
 * Shows an ethnography question answered with an audio or video clip and starts the pick or
 * capture of that clip. The question model comes in through getInstance arguments; onCreateView
 * reads it back, and init binds the question text, the points label and a caption chosen by
 * question type. Tapping the upload image first asks for storage and camera permissions; once all
 * are granted, openGallery opens GalleryVideoPicker for audio, or for video shows a popup offering
 * gallery or camera. Gallery picks are started from the host activity, so their results go there,
 * while camera captures return to this fragment's onActivityResult. The VolleyServerCallback
 * methods hide the progress dialog, then either call the host's nextClick or show a toast.
 */
package com.ixbevex.gipsi.fragments.ethnography;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.sangcomz.fishbun.permission.PermissionCheck;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.GalleryVideoPicker;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Ethnography subjective question with both the
audio and video
 */
public class EthnographySubjectiveAudVid extends BaseFragment implements VolleyServerCallback {

    private TextView textViewUpload, questionTextView, pointsTextView;
    private Button submitButton;
    private ImageView imageViewUploadedPic;
    private EditText editTextInput;
    private ProgressDialog dialog;
    private BaseFragment.ViewInterface mCallback;
    private Questions model;
    private LocationQuestionWithNoOptions options;
    private Utility utility = AppController.getInstance().getUtility();
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    private EthnographyQuestionActivity ethnographyQuestionActivity;
    private TextView skipText;
    private RelativeLayout layoutUpload;
    private boolean isDaily;
    private String uploadedImagePath;
    private CircularProgressView progress_view;
    /**
     * Request code for an image upload; the shown pick paths use 3, 2 and
     * CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE instead.
     */
    private final static int UPLOAD_IMAGE = 1451;
    private String TAG = getClass().getSimpleName();
    private PermissionCheck permissionCheck;
    public static final int IMAGE_UPLOAD_MAX_SIZE = 150;
    public static final int AUDIO_VIDEO_UPLOAD_MAX_SIZE = 20;
    SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    Uri mediaUri = null;
    private Uri capturedImgUri;
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 223;
    /**
     * Video source picked in the popup: -1 until a choice is made, 0 for gallery, 1 for camera.
     */
    private int type = -1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    String mediaPath = null;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    /**
     * Set by onActivityResult to the captured video's Uri as a string, alongside mediaUri.
     */
    private String path;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The only way to set options: it is kept in the fragment arguments, so a re-created fragment
     * has it too. An instance made otherwise has null options, and onCreateView then returns the
     * layout with nothing bound.
     */
    public static EthnographySubjectiveAudVid getInstance(LocationQuestionWithNoOptions options) {
        EthnographySubjectiveAudVid fragment = new EthnographySubjectiveAudVid();
        fragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The Bundle outlives the fragment's fields, so a fragment re-created by the system gets
        // its options back here rather than from getInstance.
        if (getArguments() != null)
            options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.ethnography_sub_audio_video, null);
        Utility.hideKeyboardStatic(getActivity());
        // init dereferences options throughout, so with no options the layout is returned with no
        // text and no click listener.
        if (options != null) {
            init(view, options);
        }
        return view;
    }

    private void init(View view, LocationQuestionWithNoOptions options) {
        permissionCheck = new PermissionCheck(getActivity());
        editTextInput = view.findViewById(R.id.editTextInput);
        imageViewUploadedPic = view.findViewById(R.id.imageViewUploadedPic);
        textViewUpload = view.findViewById(R.id.upload);
        questionTextView = view.findViewById(R.id.questionTextView);
        pointsTextView = view.findViewById(R.id.pointsTextView);
        progress_view = view.findViewById(R.id.progress_view);
        TextView newGraphicTextView = view.findViewById(R.id.newgraphic);

        // Assumes the host is an EthnographyQuestionActivity; any other host makes this cast throw
        // ClassCastException.
        ethnographyQuestionActivity = ((EthnographyQuestionActivity) getActivity());

        if (options != null) {
            // With 10 points this builds "<b>10</b> " and appends a grey "Points", so the label
            // reads a bold 10 followed by a grey Points.
            String points = "<b>" + options.getPoints() + "</b> ";
            pointsTextView.setText(Html.fromHtml(points + "<font color='#CCCCCC'>" + "Points" + "</font>"));
            questionTextView.setText(options.getQuestionText());
        }


        // Only these two types change the caption; any other type keeps the text from the layout.
        if(options.getQuestionType().equals("ethnographysubjective_with_video"))
        {
            newGraphicTextView.setText("A New video");
        }
        else if(options.getQuestionType().equals("ethnographysubjective_with_audio"))
        {
            newGraphicTextView.setText("An Audio File");
        }


        imageViewUploadedPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Returns false while a permission request is pending, so after granting, the user
              // must tap again to reach openGallery.
              if (checkAndRequestPermissions(getActivity())) {
                    // carry on the normal flow, as the case of  permissions  granted.
                 openGallery();

                }
            }
        });
    }

    public void openGallery() {

        Log.e(TAG, "openGallery: options.getQuestionType() = " + options.getQuestionType());

        // Audio has no camera option and goes straight to the picker.
        if (options.getQuestionType().equals("ethnographysubjective_with_audio")) {
            Intent intent = new Intent(getContext(), GalleryVideoPicker.class);
            intent.putExtra("type","audio");
            // Started through the activity, so the result with request code 3 is delivered to the
            // activity's onActivityResult, not to this fragment's.
            getActivity().startActivityForResult(intent,3);

        } else if (options.getQuestionType().equals("ethnographysubjective_with_video")) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.gallery_camera_layout, null);
            // The popup's title, gallery and camera views are looked up on the returned Dialog, so
            // gallery_camera_layout must contain textViewTitle, imageViewGallery and
            // imageViewCamera.
            final Dialog popup = utility.getPopup(getActivity(), customView, false);
            popup.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            popup.setCancelable(true);
            ((TextView) popup.findViewById(R.id.textViewTitle)).setText("Select a video source");

            popup.findViewById(R.id.imageViewGallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type = 0;
                    popup.dismiss();
                    Log.e(TAG, "onClick: Gallery");
                    Intent intent = new Intent(getContext(), GalleryVideoPicker.class);
                    intent.putExtra("type","video");
                    // Request code 2 goes to the host activity, as with the audio pick.
                    getActivity().startActivityForResult(intent,2);


                }
            });

            popup.findViewById(R.id.imageViewCamera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type = 1;
                    popup.dismiss();
                    Log.e(TAG, "onClick: Gallery");


                       // When this returns false the missing permissions have already been
                       // requested, and the toast asks the user to grant them.
                       if (checkAndRequestPermissions(getActivity())) {

                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // resolveActivity is null when no installed app handles
                            // ACTION_VIDEO_CAPTURE; nothing is started then and no message is
                            // shown.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                // Uses the fragment's own startActivityForResult, so the capture
                                // result comes back to onActivityResult below with code 200.
                                startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                            }

                        } else {

                           utility.showToast("Camera permission required!");

                       }


                }
            });

            popup.show();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera was started from this fragment, so its video comes back here. path holds the
        // content Uri string, not a file path.
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            path = String.valueOf(data.getData());
            mediaUri = data.getData();
            textViewUpload.setText("cam_video_uplaod");
        }
    }

    @Override
    public void onSuccess(JSONObject result, int tag) {
        Log.e(TAG, "onSuccess: " + result);
        // The dialog is hidden before moving on so it does not stay over the next question.
        utility.hideProgressDialog(dialog);
          ((BaseActivitySurvey) getActivity()).nextClick();

    }

    @Override
    public void onFailure(JSONObject result, int tag) {
        Log.e(TAG, "onFailure: message = " + result);
        utility.hideProgressDialog(dialog);
        // Expects the error body to hold a "message" array and shows its first entry; a missing
        // key or an empty array throws JSONException, which is only logged, so no toast appears.
        try {
            JSONArray message = result.getJSONArray("message");
            utility.showToast(message.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String result, int tag) {
        utility.hideProgressDialog(dialog);
        utility.showToast(result.toString());
    }

    @Override
    public void onInvalidAccessToken(String result, int tag) {
        utility.hideProgressDialog(dialog);
        utility.showToast(result.toString());
    }

    /**
     * Checks write storage, camera and read storage, and requests every missing one in a single
     * call with request code 1. Returns true only when all three are already granted; the user's
     * answer arrives later in the activity's onRequestPermissionsResult, so callers act only on
     * true. The same three are required for audio and video alike.
     */
    public static boolean checkAndRequestPermissions(final Activity context) {
        int readStoragePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);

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
}
