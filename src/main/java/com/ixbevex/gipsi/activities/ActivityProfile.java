/*
 * Shows and edits the signed-in user's profile, reading it from the server when online and
 * otherwise from SavedSharedPreferences, which is the shared store between the fetch, the views
 * and the update. onResume requests the details, onSuccess stores each field in preferences, and
 * loadProfileImage then copies the stored values into the views and into the occupation, education
 * and marital status fields. Edit taps open dialogs that change both the visible text and those
 * fields, and the update button posts them; a successful update starts a fresh fetch, so the
 * screen reloads from the server. A picked photo goes through an optional crop app, is compressed
 * to Base64 on a background task and uploaded, and every server reply comes back through one set
 * of callbacks keyed by request code.
 */
package com.ixbevex.gipsi.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.CropOptionAdapter;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.fragments.registration.TellUsDOBFragment;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.CompressImage;
import com.ixbevex.gipsi.utils.GooglePlacesAutocomplete;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VolleyServerCallback so every network reply arrives in onSuccess, onFailure,
 * onJsonException or onInvalidAccessToken with the request code it was sent under, and the places
 * listener so a chosen city fills the location fields.
 */
public class ActivityProfile extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, VolleyServerCallback, GooglePlacesAutocomplete.PlacesAutocompleteItemClickListener {
    /**
     * UPLOAD_IMAGE tags picture uploads and removals in the server callbacks, while CROP_IMAGE is
     * the activity-result code used when starting a crop app.
     */
    private static final int UPLOAD_IMAGE = 411, CROP_IMAGE = 21458;
    private static final String SELECT_TYPE = "Select Type";
    /**
     * Request code for the profile fetch; onSuccess stores and displays only replies tagged with
     * it.
     */
    private final int GET_DETAILS = 1424;
    private String TAG = this.getClass().getSimpleName();
    /**
     * UPDATE_PROFILE tags the update post. MEDIA is not a network code but the mode
     * showMediaDialog compares against; any other mode value shows the income list instead.
     */
    private int UPDATE_PROFILE = 141, MEDIA = 78;
    /**
     * Both come from the application singleton, so values stored here are the same ones read
     * elsewhere through AppController.
     */
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private Utility utility = AppController.getInstance().getUtility();
    private GooglePlacesAutocomplete googlePlacesAutocomplete;
    /**
     * Progress dialog for the fetch and the update; every server callback hides it.
     */
    private ProgressDialog dialog;

    /**
     * Filled by onPlacesAutocompleteItemClick. latitude, longitude and placeId stay null until a
     * place is picked, and callToUpdate then fills them from preferences.
     */
    private String city, latitude, longitude, placeId;
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    private CircularProgressView progress_view;
    private AutoCompleteTextView cityAutoComplete;
    private EditText textViewGender, textViewName, textViewDOB, textViewEducation, textViewOccupation,
            textViewMaritalStatus, textViewMobile, textViewIncome, textViewMedia;
    private TextView textViewMail, textViewUserName;
    private CircleImageView imageViewProfile;
    private ImageView updateButton;

    /**
     * Values callToUpdate sends for occupation, marital status and education. They follow the
     * dialogs rather than the text fields; occupation holds student, selfEmployed, part_time,
     * full_time or the stored occupation.
     */
    String occupation, maritalStatus, education;

    /**
     * Field initializers run before this body, so sharedPreferences is already set here. initViews
     * recomputes occupation once views exist. Marital status and education start from the stored
     * ones, so an update after a failed fetch sends those.
     */
    public ActivityProfile() {
        this.occupation = sharedPreferences.getOccupation();
        this.maritalStatus = sharedPreferences.getMaritalStatus();
        this.education = sharedPreferences.getEducation();
    }

    @Override
    public void onNotificationReceived() {
        super.onNotificationReceived();
    }

    @Override
    public void initViews() {
        hideCheckInIcon();
        cityAutoComplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteAddress);
        progress_view = (CircularProgressView) findViewById(R.id.profileUpoloading);
        textViewUserName = (TextView) findViewById(R.id.textViewUsername);
        // The username header is display only; the editable name is textViewName.
        textViewUserName.setEnabled(false);
        textViewMail = (TextView) findViewById(R.id.textViewMail);
        imageViewProfile = (CircleImageView) findViewById(R.id.imageViewProfile);
        imageViewProfile.setOnClickListener(this);
        textViewName = (EditText) findViewById(R.id.textViewName);
        textViewMobile = (EditText) findViewById(R.id.textViewMobile);
        textViewGender = (EditText) findViewById(R.id.textViewGender);
        textViewEducation = (EditText) findViewById(R.id.textViewEducation);
        textViewOccupation = (EditText) findViewById(R.id.textViewOccupation);

        textViewMaritalStatus = (EditText) findViewById(R.id.textViewMaritalStatus);
        textViewDOB = (EditText) findViewById(R.id.textViewDOB);
        textViewIncome = (EditText) findViewById(R.id.textViewIncome);
        textViewMedia = (EditText) findViewById(R.id.textViewMedia);
        // Must run after cityAutoComplete is found, since the autocomplete helper is bound to that
        // view.
        setupPlaceApi();

        setToolbarTitle(R.string.profile);

        Log.e(TAG, "occupation " + sharedPreferences.getOccupation() + "workingtypw" + sharedPreferences.getWorkingType());
        // A working user is held as the stored working type, so callToUpdate can send working plus
        // part_time or full_time. getOccupation must not return null here, or equalsIgnoreCase
        // throws.
        if (sharedPreferences.getOccupation().equalsIgnoreCase("Working")) {
            occupation = sharedPreferences.getWorkingType();
        } else {
            occupation = sharedPreferences.getOccupation();
        }

        toolbar.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the end drawer first when this screen has one, then finishes.
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(Gravity.END);
                }

                finish();
            }
        });

        toolbar.findViewById(R.id.drawerIconImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });

        // onEdit shows this button on any edit tap, and a successful fetch hides it again.
        updateButton = (ImageView) findViewById(R.id.updateImageView);
        updateButton.setOnClickListener(this);
    }

    @Override
    public void setToolbarTitle(int title) {
        // Shows the title in the toolbar text view, coloured with the dark background colour.
        TextView toolbarTextView = (TextView) findViewById(R.id.toolbarTextView);
        toolbarTextView.setVisibility(View.VISIBLE);
        toolbarTextView.setText(getString(title));
        toolbarTextView.setTextColor(getResources().getColor(R.color.black_bg));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The header fields come from preferences at once, before any fetch completes.
        textViewUserName.setText(sharedPreferences.getUserName());
        textViewMail.setText(sharedPreferences.getEmail());

        // Online, the views are filled only after onSuccess stores fresh data; offline, they are
        // filled straight from the stored values.
        if (utility.isConnectingToInternet()) {
            dialog = utility.showProgressDialog(ActivityProfile.this, "Fetching details..");
            VolleyServerCall call = new VolleyServerCall(ActivityProfile.this);
            call.getCall(URLs.GET_PROFILE_DETAILS, GET_DETAILS);

        } else {
            loadProfileImage();
        }
        // Registers this screen for notification callbacks on every resume, then runs the
        // notification handler once.
        new CustomGcmListenerService().setNotificationListener(this);
        onNotificationReceived();
    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return new DrawerItemsAdapter(this, 10);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageViewProfile:
                showPopUp();
                break;
            // Locks the name, city and income fields before their text is read for the post.
            case R.id.updateImageView:
                textViewName.setEnabled(false);
                cityAutoComplete.setEnabled(false);
                textViewIncome.setEnabled(false);
                callToUpdate();
                break;
            default:
                Log.w("ActivityProfile", "onClick: switch default case is running");
                break;
        }
    }

    private void showPopUp() {
        // The menu opens only when online, because both of its choices call the server.
        if (utility.isConnectingToInternet()) {
            PopupMenu popup = new PopupMenu(ActivityProfile.this, imageViewProfile);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.upload) {
                        // Opens the album picker for one image with camera capture allowed; the
                        // choice comes back to onActivityResult under Define.ALBUM_REQUEST_CODE.
                        FishBun.with(ActivityProfile.this).setAlbumThumnaliSize(150)
                                .setActionBarColor(Color.BLACK, Color.BLUE)
                                .setPickerCount(1)
                                .setPickerSpanCount(5)
                                .setCamera(true)
                                .textOnImagesSelectionLimitReached("Limit Reached!")
                                .textOnNothingSelected("Nothing Selected")
                                .setButtonInAlbumActiviy(false)
                                .setReachLimitAutomaticClose(true)
                                .startAlbum();
                        return true;

                    } else if (item.getItemId() == R.id.remove) {
                        if (utility.isConnectingToInternet()) {
                            // matches("") holds only for an empty string, so with an empty stored
                            // URL a toast asks for an image and nothing is sent. Otherwise removal
                            // posts an empty image under UPLOAD_IMAGE, and onSuccess handles the
                            // reply like any upload.
                            if (sharedPreferences.getProfileImageUrl() != null && sharedPreferences.getProfileImageUrl().matches("")) {
                                utility.showToast("Choose image");
                            } else {
                                new VolleyServerCall(ActivityProfile.this).uploadImage(0, "", URLs.PROFILEPIC, UPLOAD_IMAGE);
                            }
                        } else {
                            utility.showInternetToast();
                        }
                        return true;

                    } else {
                        return false;
                    }
                }
            });
            popup.show();
        } else {
            utility.showInternetToast();
        }

    }

    /**
     * Builds the update form from the text fields, the occupation, education and marital status
     * fields, and stored values, then posts it under UPDATE_PROFILE.
     */
    private void callToUpdate() {
        if (utility.isConnectingToInternet()) {
            HashMap<String, String> map = new HashMap<>();
            String address = cityAutoComplete.getText().toString().trim();
            // This local shadows the occupation field and is only reassigned below; the checks and
            // the map use the field's value.
            String occupation = textViewOccupation.getText().toString().trim();
            String name = textViewName.getText().toString().trim();
            textViewUserName.setText(name);
            String dob = textViewDOB.getText().toString().trim();
            String gender = textViewGender.getText().toString().trim();
            String marital = textViewMaritalStatus.getText().toString().trim();
            String education = textViewEducation.getText().toString().trim();

            //convert display date format to saving date format
            String savingDateFormat = utility.convertToSavingDateFormat(dob);
            map.put("location", address);
            Log.e(TAG, "callToUpdate: occuption" + this.occupation);
            // Both working types send occupation working plus the type itself, so part_time gives
            // occupation=working and working_type=part_time. Other values go through
            // convertToCamelCase, so selfEmployed stays selfEmployed and Student becomes student;
            // an exception in the checks also takes that path.
            try {
                if (this.occupation.matches("part_time")) {
                    map.put("occupation", "working");
                    map.put("working_type", this.occupation);

                } else if (this.occupation.matches("full_time")) {
                    map.put("occupation", "working");
                    map.put("working_type", this.occupation);

                } else {
                    occupation = convertToCamelCase(this.occupation);
                    map.put("occupation", occupation);
                }
            } catch (Exception e) {
                e.printStackTrace();
                occupation = convertToCamelCase(this.occupation);
                map.put("occupation", occupation);
            }

            map.put("name", name);
            map.put("dob", savingDateFormat);
            // Mobile always comes from preferences, since onEdit does not let it be edited.
            map.put("mobile", sharedPreferences.getMobile());
            map.put("gender", gender);
            // Without a newly picked place, the stored coordinates and place id are sent; once
            // filled, these fields keep that value for later updates too.
            if (latitude == null) {
                latitude = sharedPreferences.getPlaceLatitude();
            }
            if (longitude == null) {
                longitude = sharedPreferences.getPlaceLongitude();
            }
            if (placeId == null) {
                placeId = sharedPreferences.getPlaceId();
            }
            map.put("latitude", latitude);
            map.put("longitude", longitude);
            map.put("place_id", placeId);
            map.put("marital_status", convertToCamelCase(maritalStatus));
            map.put("email", sharedPreferences.getEmail());
            // this.education and maritalStatus are the fields taken from preferences in the
            // constructor and in loadProfileImage, set by InnerItems clicks and reset on cancel.
            // They are not the locals read from the text fields above.
            map.put("education", convertToCamelCase(this.education));
            try {
                // The income text is matched by label, so 40,000 to 60,000 finds index 2 and sends
                // 40kto60k. A label not in the list gives index -1, get throws, and the map has no
                // income key.
                List<Income> incomes = Income.getIncome();
                int index = incomes.indexOf(new Income(textViewIncome.getText().toString().trim(), ""));
                map.put("income", incomes.get(index).value);
            } catch (Exception e) {
            }
            // Media is sent as the lower-cased text of its view.
            map.put("connected_media", textViewMedia.getText().toString().toLowerCase());
            Log.e(TAG, "callToUpdate: map = " + map);
            // The reply arrives with UPDATE_PROFILE in onSuccess or an error callback, and each of
            // them hides this dialog.
            dialog = utility.showProgressDialog(ActivityProfile.this, getString(R.string.please_wait));
            VolleyServerCall call = new VolleyServerCall(ActivityProfile.this);
            call.postCall(URLs.UPDATE_URL, map, UPDATE_PROFILE);
        } else {
            utility.showInternetToast();
            // Offline, the views are reset from preferences, so unsent edits are dropped.
            loadProfileImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestCode: " + requestCode + " resultcode" + resultCode);
        if (requestCode == Define.ALBUM_REQUEST_CODE) {
            // Any other result, such as a cancelled pick, is ignored.
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "onActivityResult: imagepicked");
                // The picker allows one image, so the first path is the only one; it is kept in
                // imageUrl and handed to doCrop.
                final ArrayList<String> pathList = data.getStringArrayListExtra(Define.INTENT_PATH);
                Log.e(TAG, "onActivityResult: " + pathList);
                imageUrl = pathList.get(0);
                doCrop(imageUrl);
            }
        } else if (requestCode == CROP_IMAGE && data != null) {
            Bundle bundle = data.getExtras();
            Log.e(TAG, "onActivityResult: crop image" + bundle);

            if (bundle != null) {
                Log.e(TAG, "onActivityResult: not null");
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                if (photo != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // Inserting into MediaStore gives a URI string that Glide can load, so the new
                    // picture is previewed before the upload finishes.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), photo, "Title", null);
                    Glide.with(this).load(path).placeholder(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfile);

                    // The same bitmap is compressed and uploaded in the background; onSuccess then
                    // shows the URL from the server in its place.
                    new Compress().execute(new Bitmap[]{photo});
                    File destination = new File(Environment.getExternalStorageDirectory(), path);

                    Log.e(TAG, "onActivityResult: " + destination.getName());
                }
            }
        }
    }

    /**
     * Path of the last picked image, set in onActivityResult.
     */
    private String imageUrl;

    /**
     * Called from the layout's edit icons. Any edit shows the update button, and each branch
     * disables the other free-text fields so only the one being edited takes input.
     */
    public void onEdit(View view) {
        updateButton.setVisibility(View.VISIBLE);
        Log.e(TAG, "onEdit: ");
        switch (view.getId()) {
            case R.id.editUsername:
                Log.e(TAG, "onEdit: username");
                textViewName.requestFocus();
                textViewIncome.setEnabled(false);
                cityAutoComplete.setEnabled(false);
                utility.showKeyboardStatic(this, textViewName);
                textViewName.setEnabled(true);
                textViewName.setFocusable(true);
                textViewName.setSelection(textViewName.getText().toString().trim().length());
                break;
            case R.id.editGender:
                textViewName.setEnabled(false);
                cityAutoComplete.setEnabled(false);
                textViewIncome.setEnabled(false);
                showGenderDialog();
                break;
            case R.id.editDOB:
                textViewName.setEnabled(false);
                cityAutoComplete.setEnabled(false);
                textViewIncome.setEnabled(false);
                TellUsDOBFragment tellUsDOBFragment = new TellUsDOBFragment();
                // The picker writes the chosen date into textViewDOB in display format, and
                // callToUpdate converts it to the saving format.
                tellUsDOBFragment.createDatePicker(this, textViewDOB, TellUsDOBFragment.PROFILE).show();
                break;
            case R.id.editMobile:
                textViewName.setEnabled(false);
                cityAutoComplete.setEnabled(false);
                textViewIncome.setEnabled(false);
                Toast.makeText(this, "Sorry Mobile number can't change", Toast.LENGTH_LONG).show();
                break;
            case R.id.editAddress:
                textViewName.setEnabled(false);
                textViewIncome.setEnabled(false);
                cityAutoComplete.requestFocus();
                utility.showKeyboardStatic(this, cityAutoComplete);
                cityAutoComplete.setEnabled(true);
                cityAutoComplete.setFocusable(true);
                cityAutoComplete.setSelection(cityAutoComplete.getText().toString().trim().length());
                break;
            case R.id.editMarital:
                textViewName.setEnabled(false);
                cityAutoComplete.setEnabled(false);
                textViewIncome.setEnabled(false);
                showEditDialog(Arrays.asList(getResources().getStringArray(R.array.marital_status)), "marital_status");
                break;
            case R.id.editEducation:
                textViewName.setEnabled(false);
                cityAutoComplete.setEnabled(false);
                textViewIncome.setEnabled(false);
                showEditDialog(Arrays.asList(getResources().getStringArray(R.array.education)), "education");
                break;
            case R.id.editOccupation:
                textViewName.setEnabled(false);
                cityAutoComplete.setEnabled(false);
                textViewIncome.setEnabled(false);
                showOccupationDialog();
                break;
            case R.id.editIncome:
                textViewName.setEnabled(false);
                cityAutoComplete.setEnabled(false);
                utility.showKeyboardStatic(this, textViewIncome);
                // Any mode other than MEDIA shows the income choices, so 24 here selects income.
                showMediaDialog(24);
                break;
            case R.id.editMedia:
                textViewName.setEnabled(false);
                cityAutoComplete.setEnabled(false);
                textViewIncome.setEnabled(false);
                showMediaDialog(MEDIA);
                break;
            default:
                Log.w("ActivityProfile", "onEdit: switch default case is running");
                break;
        }
    }

    /**
     * Preselects a radio button from the shown occupation text and keeps the occupation field in
     * step with the choice. OK writes the visible text; Cancel restores the field from preferences
     * and leaves the text as it was.
     */
    private void showOccupationDialog() {
        String currentOccupation = this.textViewOccupation.getText().toString().trim();
        Log.e(TAG, "showOccupationDialog: " + currentOccupation);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.update_occupation_dialog, null);

        final Dialog popup = utility.getPopup(this, inflatedView, false);

        final RadioButton workingButton = (RadioButton) popup.findViewById(R.id.radioWorking);
        final RadioButton studentButton = (RadioButton) popup.findViewById(R.id.radioStudent);
        final RadioButton selfEmployedButton = (RadioButton) popup.findViewById(R.id.radioSelfEmployed);

        // The order fixes the spinner positions: 0 is Part-time and 1 is Full-time, which the
        // preselection and the OK button rely on.
        final String[] options = {"Part-time", "Full-time"};
        final ArrayAdapter<String> workTimeAdapter = new ArrayAdapter<String>(ActivityProfile.this, R.layout.simple_spinner_item, options);
        workTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        Spinner workTimeSpinner = (Spinner) popup.findViewById(R.id.spinnerWorkTime);
        workTimeSpinner.setAdapter(workTimeAdapter);

        // An unknown stored working type falls back to position 0. Preselecting Student or Self
        // employed also sets the occupation field at once, before OK is pressed.
        if (currentOccupation.equalsIgnoreCase("Working")) {
            String workType = sharedPreferences.getWorkingType();
            Log.e(TAG, "showOccupationDialog: workingType = " + workType);
            workingButton.setChecked(true);
            if (workType.matches("part_time")) {
                workTimeSpinner.setSelection(0);
            } else if (workType.matches("full_time")) {
                workTimeSpinner.setSelection(1);
            } else {
                workTimeSpinner.setSelection(0);
            }
        } else if (currentOccupation.equalsIgnoreCase("Student")) {
            this.occupation = "student";
            studentButton.setChecked(true);
        } else {
            this.occupation = "selfEmployed";
            selfEmployedButton.setChecked(true);
        }

        Utility.setTintColorToView(workTimeSpinner, getResources().getColor(R.color.white));

        // Radio changes set the occupation field as soon as they happen, without waiting for OK.
        studentButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                occupation = "student";
            }
        });

        selfEmployedButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                occupation = "selfEmployed";
            }
        });

        workingButton.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                if (workTimeSpinner.getSelectedItemPosition() == 1) {
                    occupation = "part_time";
                } else {
                    occupation = "full_time";
                }
            }
        });

        // Spinner changes only affect occupation while Working is checked.
        workTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int selectedOption = workTimeSpinner.getSelectedItemPosition();
                if (workingButton.isChecked()) {
                    if (selectedOption == 0) {
                        workingButton.setChecked(true);
                        occupation = "part_time";
                    } else if (selectedOption == 1)

                    {
                        workingButton.setChecked(true);
                        occupation = "full_time";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // OK sets the shown text; for Working the field becomes part_time or full_time from the
        // spinner position, so position 1 gives full_time with text Working.
        popup.findViewById(R.id.okButton).setOnClickListener(view -> {
            if (workingButton.isChecked()) {
                if (workTimeSpinner.getSelectedItemPosition() == 0) {
                    occupation = "part_time";
                    textViewOccupation.setText("Working");
                } else {
                    occupation = "full_time";
                    textViewOccupation.setText("Working");
                }
            } else if (studentButton.isChecked()) {
                textViewOccupation.setText("Student");
            } else {
                textViewOccupation.setText(getString(R.string.self_employed));
            }
            popup.dismiss();
        });

        // Cancel rebuilds the field the way loadProfileImage does, so the next update sends the
        // stored value.
        popup.findViewById(R.id.cancelButton).setOnClickListener(view -> {
            occupation = sharedPreferences.getOccupation();
            if (occupation.equalsIgnoreCase("Working")) occupation = sharedPreferences.getWorkingType();
            popup.dismiss();
        });

        popup.show();
    }

    /**
     * Reuses the occupation dialog layout with its radio group hidden and the spinner filled with
     * either the social media array, for MEDIA, or the income labels. OK writes the choice into
     * the matching text view.
     */
    public void showMediaDialog(final int requestMode) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.update_occupation_dialog, null);

        final Dialog popup = utility.getPopup(this, inflatedView, false);

        TextView textViewMediaLabel = (TextView) popup.findViewById(R.id.textViewMediaLabel);
        textViewMediaLabel.setVisibility(View.VISIBLE);
        if (requestMode != MEDIA) {
            textViewMediaLabel.setText(getString(R.string.select_income));
        }

        RadioGroup radioGroup = (RadioGroup) popup.findViewById(R.id.radioGroup);
        radioGroup.setVisibility(View.GONE);

        final String[] options = getResources().getStringArray(R.array.social_media);
        final ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(ActivityProfile.this, R.layout.simple_spinner_item,
                requestMode == MEDIA ? options : Income.toStringList(Income.getIncome()));
        optionsAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        final Spinner spinner = (Spinner) popup.findViewById(R.id.spinnerWorkTime);
        spinner.setAdapter(optionsAdapter);
        // The current text preselects its entry; income is found by label through Income.equals.
        if (requestMode == MEDIA) {
            spinner.setSelection(Arrays.asList(options).indexOf(textViewMedia.getText().toString()));
        } else {
            spinner.setSelection(Income.getIncome().indexOf(new Income(textViewIncome.getText().toString().trim(), "")));
        }
        Utility.setTintColorToView(spinner, ContextCompat.getColor(ActivityProfile.this, R.color.white));
        popup.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedOption = spinner.getSelectedItem().toString();
                // Income takes any entry. For media, an empty entry or the first array entry shows
                // the invalid-media toast and leaves the dialog open, so picking index 0 changes
                // nothing.
                if (requestMode != MEDIA) {
                    textViewIncome.setText(selectedOption);
                    popup.dismiss();
                } else if (selectedOption.isEmpty() || selectedOption.equalsIgnoreCase(optionsAdapter.getItem(0))) {
                    utility.showToast(getResources().getString(R.string.invalid_media));
                } else {
                    textViewMedia.setText(selectedOption);
                    popup.dismiss();
                }
            }
        });

        popup.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.show();
    }

    /**
     * Shows a two-choice gender dialog preselected from the current text: male only when the text
     * equals male ignoring case, female for anything else.
     */
    public void showGenderDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.update_gender_dialog, null);

        final Dialog genderDialog = utility.getPopup(this, inflatedView, true);
        final RadioButton maleButton = (RadioButton) genderDialog.findViewById(R.id.radioMale);
        final RadioButton femaleButton = (RadioButton) genderDialog.findViewById(R.id.radioFemale);
        String genderText = textViewGender.getText().toString().trim();
        ImageView imageViewMale = (ImageView) genderDialog.findViewById(R.id.imageViewMale);
        ImageView imageViewFemale = (ImageView) genderDialog.findViewById(R.id.imageViewFemale);
        imageViewMale.setColorFilter(getResources().getColor(R.color.pink_button_dark_bg), android.graphics.PorterDuff.Mode.SRC_ATOP);
        imageViewFemale.setColorFilter(getResources().getColor(R.color.pink_button_dark_bg), android.graphics.PorterDuff.Mode.SRC_ATOP);
        if (genderText.equalsIgnoreCase("male")) {
            maleButton.setChecked(true);
        } else {
            femaleButton.setChecked(true);
        }
        // Checking one button unchecks the other, whose listener then runs with false and only
        // dismisses the dialog again.
        maleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    femaleButton.setChecked(false);
                    textViewGender.setText(getResources().getString(R.string.male));
                }
                genderDialog.dismiss();
            }
        });

        femaleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    maleButton.setChecked(false);
                    textViewGender.setText(getResources().getString(R.string.female));
                }
                genderDialog.dismiss();
            }
        });

        // Tapping a whole row does the same as checking its radio button.
        genderDialog.findViewById(R.id.maleLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleButton.setChecked(false);
                textViewGender.setText(getResources().getString(R.string.male));
                genderDialog.dismiss();
            }
        });

        genderDialog.findViewById(R.id.femaleLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleButton.setChecked(false);
                textViewGender.setText(getResources().getString(R.string.female));
                genderDialog.dismiss();
            }
        });
        genderDialog.show();
    }

    /**
     * Lists editItems in a dialog; a tap handled by InnerItems applies the item at once, so OK
     * only closes. Cancel restores the text and field from preferences, and any requestMode other
     * than education is treated as marital status.
     */
    public void showEditDialog(List<String> editItems, String requestMode) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.dialog_editprofile, null);

        final Dialog popup = utility.getPopup(this, inflatedView, true);
        popup.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestMode.matches("education")) {
                    textViewEducation.setText(sharedPreferences.getEducation());
                    education = sharedPreferences.getEducation();
                } else {
                    textViewMaritalStatus.setText(sharedPreferences.getMaritalStatus());
                    maritalStatus = sharedPreferences.getMaritalStatus();
                }

                popup.dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) popup.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        InnerItems adapter = new InnerItems(popup, editItems, requestMode);
        recyclerView.setAdapter(adapter);
        popup.show();
    }


    /**
     * Keeps the picked place for the next update; the city text itself stays in cityAutoComplete.
     */
    @Override
    public void onPlacesAutocompleteItemClick(GooglePlacesAutocomplete.PlaceAddress place) {
        placeId = place.getPlaceId();
        city = place.getCity();
        latitude = place.getLatitude();
        longitude = place.getLongitude();
        Log.e(TAG, "onPlacesAutocompleteItemClick: city = " + city + " latitude = " + latitude + " longitude = " + longitude);
    }

    /**
     * Lower-cases the first letter of the first word and appends later words after
     * Utility.capitalizedString, with no spaces. For example, "Student" becomes "student". A first
     * word of one character is dropped entirely, since only lengths above 1 are appended.
     * text must not be null, or split throws.
     */
    private String convertToCamelCase(String text) {
        StringBuilder sb = new StringBuilder("");
        String[] array = text.split(" ");
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                if (array[i].length() > 1) {
                    sb.append(array[i].substring(0, 1).toLowerCase() + array[i].substring(1));
                }
            } else {
                sb.append(Utility.capitalizedString(array[i].trim()));
            }
        }
        return sb.toString();
    }

    /**
     * Binds the places autocomplete to the city field, with this activity receiving the item
     * clicks.
     */
    public void setupPlaceApi() {
        googlePlacesAutocomplete = new GooglePlacesAutocomplete(this, cityAutoComplete, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the Google API client held by the autocomplete helper; the null check covers
        // a destroy before setupPlaceApi ran.
        if (googlePlacesAutocomplete != null) {
            googlePlacesAutocomplete.disconnectGoogleApiClient(this);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Handles every successful reply after hiding the progress dialog, choosing the branch by
     * request code.
     */
    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        Log.e(TAG, "onSuccess: " + response);
        utility.hideProgressDialog(dialog);
        if (requestCode == GET_DETAILS) {
            try {
                JSONObject data = response.getJSONObject("data");
                // An is_active of 0 or 2 calls utility.showBlocked with that code and returns
                // before anything is stored or the drawer header is refreshed.
                String isActive = data.getString("is_active");
                if (isActive.matches("0")) {
                    utility.showBlocked(this, 0);
                    return;
                } else if (isActive.matches("2")) {
                    utility.showBlocked(this, 2);
                    return;
                }
                Log.e("Profile.....", "address = " + data.getString("location"));
                textViewName.clearFocus();
                cityAutoComplete.clearFocus();
                // Each of these keys is read with getString, so a missing one throws and skips the
                // remaining stores, hasAllDetails, the button reset and loadProfileImage.
                sharedPreferences.setAddress(data.getString("location"));
                sharedPreferences.setPlaceLatitude(data.getString("latitude"));
                sharedPreferences.setPlaceLongitude(data.getString("longitude"));
                sharedPreferences.setPlaceId(data.getString("place_id"));
                sharedPreferences.setOccupation(data.getString("occupation"));
                sharedPreferences.setGender(data.getString("gender"));
                sharedPreferences.setUserScore(data.getString("points"));
                sharedPreferences.setMobile(data.getString("mobile"));
                sharedPreferences.setMaritalStatus(data.getString("marital_status"));
                // The server date is stored in display format, and callToUpdate converts it back
                // before sending.
                sharedPreferences.setDOB(utility.convertToDisplayDateFormat(data.getString("dob")));
                sharedPreferences.setEducation(data.getString("education"));
                sharedPreferences.setUserId(data.getString("id"));
                sharedPreferences.setUserName(data.getString("name"));
                sharedPreferences.setWorkingtype(data.getString("working_type"));
                // Income, connected media and expired points have their own try blocks, so an
                // absent key keeps the old stored value or, for expired points, stores 0.
                try {
                    sharedPreferences.setIncome(data.getString("income"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    sharedPreferences.setMedia(data.getString("connected_media"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sharedPreferences.hasAllDetails(true);
                int expiredScore = 0;
                try {
                    expiredScore = data.getInt("expiredPoints");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sharedPreferences.setExpiredPoints(expiredScore);
                // After a fresh fetch no unsaved edits remain, so the update button is hidden and
                // the views are refilled from the stored data.
                updateButton.setVisibility(View.GONE);
                loadProfileImage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed, so the drawer header shows whatever is stored at that
            // point.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDrawerHeader();
                }
            });
        } else if (requestCode == UPLOAD_IMAGE) {
            // A reply with data.url stores and shows the new picture; one without it, as after a
            // removal, shows the placeholder and clears the stored URL.
            progress_view.setVisibility(View.GONE);
            Log.e(TAG, "onSuccess: " + response);
            String profle_url = null;
            try {
                JSONObject dataObject = response.getJSONObject("data");
                profle_url = dataObject.getString("url");
                Log.e(TAG, "onSuccess: profile url =" + " " + profle_url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (profle_url != null) {
                    sharedPreferences.setProfileImageUrl(profle_url);
                    Glide.with(this).load(profle_url).placeholder(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfile);
                } else {
                    Glide.with(this).load(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfile);
                    sharedPreferences.setProfileImageUrl("");
                }
            } catch (Exception e) {
                utility.showToast("Can't change profile picture");
            }
        } else if (requestCode == UPDATE_PROFILE) {
            // Marks the profile as updated, shows the first server message and then refetches, so
            // the views are refilled from the server rather than from local edits.
            sharedPreferences.setUpdated(true);
            try {
                JSONArray successMsg = response.getJSONArray("message");
                utility.showToast(successMsg.getString(0));
                cityAutoComplete.clearFocus();
                textViewName.clearFocus();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (utility.isConnectingToInternet()) {
                VolleyServerCall call = new VolleyServerCall(ActivityProfile.this);
                call.getCall(URLs.GET_PROFILE_DETAILS, GET_DETAILS);
            } else {
                utility.showInternetToast();
            }
        }
    }

    @Override
    protected void loadProfileImage() {
        super.loadProfileImage();
        Log.e(TAG, "setDetails: lat = " + sharedPreferences.getPlaceLatitude() +
                " long = " + sharedPreferences.getPlaceLongitude() + " placeid = " + sharedPreferences.getPlaceId());
        cityAutoComplete.setText(Utility.capitalizedString(sharedPreferences.getAddress()));
        textViewName.setText(Utility.capitalizedString(sharedPreferences.getUserName()));
        String occupation = sharedPreferences.getOccupation();

        textViewOccupation.setText(Utility.capitalizedString(occupation));

        education = sharedPreferences.getEducation();
        maritalStatus = sharedPreferences.getMaritalStatus();
        textViewMaritalStatus.setText(Utility.capitalizedString(sharedPreferences.getMaritalStatus()));
        textViewMobile.setText(sharedPreferences.getMobile());
        textViewGender.setText(Utility.capitalizedString(sharedPreferences.getGender()));
        textViewDOB.setText(sharedPreferences.getDOB());
        textViewEducation.setText(Utility.capitalizedString(sharedPreferences.getEducation()));
        List<Income> incomes = Income.getIncome();
        try {
            // The stored income is a value such as 20kto40k; matching it by value shows its label,
            // here 20,000 to 40,000. An unknown value throws and leaves the previous text.
            int index = incomes.indexOf(new Income("", sharedPreferences.getIncome()));
            textViewIncome.setText(incomes.get(index).label);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            List<Income> incomes1 = Income.getIncome();
            int index = incomes1.indexOf(new Income("", sharedPreferences.getIncome()));
            textViewIncome.setText(incomes1.get(index).label);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            textViewMedia.setText(Utility.capitalizedString(sharedPreferences.getMedia()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.occupation = sharedPreferences.getOccupation();
        // A working user's occupation becomes the stored working type, which callToUpdate checks
        // against part_time and full_time.
        if (this.occupation.equalsIgnoreCase("Working")) this.occupation = sharedPreferences.getWorkingType();
        try {
            // Loads the stored picture URL, with no_profile_pic as the placeholder while loading.
            Glide.with(this).load(sharedPreferences.getProfileImageUrl()).placeholder(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(JSONObject response, int requestCode) {
        utility.hideProgressDialog(dialog);
        try {
            JSONArray errorArr = response.getJSONArray("message");
            utility.showToast(errorArr.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestCode == UPLOAD_IMAGE) {
            progress_view.setVisibility(View.GONE);
            try {
                Glide.with(this).load(sharedPreferences.getProfileImageUrl()).placeholder(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == UPDATE_PROFILE) {
            utility.showToast("Failed to Update");
        }
    }

    @Override
    public void onJsonException(String error, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(error);
        if (requestCode == UPLOAD_IMAGE) {
            progress_view.setVisibility(View.GONE);
            try {
                Glide.with(this).load(sharedPreferences.getProfileImageUrl()).placeholder(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInvalidAccessToken(String error, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(error);
        if (requestCode == UPLOAD_IMAGE) {
            progress_view.setVisibility(View.GONE);
            try {
                Glide.with(this).load(sharedPreferences.getProfileImageUrl()).placeholder(R.drawable.no_profile_pic).dontAnimate().into(imageViewProfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen; unlike the toolbar back button, it does not close the drawer first.
        finish();
    }

    /**
     * The work runs on a background thread and onPostExecute runs on the main thread after it. An
     * AsyncTask runs only once, so each upload creates a new instance.
     */
    public class Compress extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return compressBitmap((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            uploadImage((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the upload spinner, which the upload branches of the server callbacks hide
            // again.
            progress_view.setVisibility(View.VISIBLE);
        }

        protected String compressBitmap(Bitmap... params) {
            Bitmap bitmap = params[0];
            Log.e(TAG, "Compress: doInBackground: bitmap = " + bitmap);
            // Compression and Base64 encoding stay off the main thread.
            return new CompressImage().compressAndConvertImageToBase64(bitmap);
        }

        protected void uploadImage(String imageBase64) {
            super.onPostExecute(imageBase64);
            Log.e(TAG, "Compress: onPostExecute: s = " + imageBase64);
            // The Base64 image is posted under UPLOAD_IMAGE; offline, only a toast is shown.
            if (utility.isConnectingToInternet()) {
                new VolleyServerCall(ActivityProfile.this).uploadImage(0, imageBase64, URLs.PROFILEPIC, UPLOAD_IMAGE);
            } else {
                utility.showInternetToast();
            }
        }
    }

    /**
     * Sends the picked file to a crop app that returns a 200 by 200 bitmap in its result, choosing
     * the path by how many apps handle the crop action; the result returns to onActivityResult
     * under CROP_IMAGE.
     */
    private void doCrop(String sUrl) {


        final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        // With no crop app, the file is decoded and uploaded without cropping.
        if (size == 0) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(sUrl);
                Log.e(TAG, "doCrop: sUrl = " + sUrl + " bitmap = " + bitmap);
                new Compress().execute(new Bitmap[]{bitmap});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else {
            intent.setData(Uri.fromFile(new File(sUrl)));

            // A square 200 by 200 output is requested, and return-data makes the app put the
            // bitmap in the extras that onActivityResult reads.
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            // A single crop app is started directly; several are offered in a chooser built from
            // their labels and icons.
            if (size == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, CROP_IMAGE);
            } else {
                for (ResolveInfo res : list) {
                    final CropOption co = new CropOption();

                    co.title = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    co.appIntent = new Intent(intent);

                    co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    cropOptions.add(co);
                }

                CropOptionAdapter adapter = new CropOptionAdapter(getApplicationContext(), cropOptions);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Choose Crop App");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        startActivityForResult(cropOptions.get(item).appIntent, CROP_IMAGE);
                    }
                });

                // Cancelling the chooser does nothing, so the picked image is neither cropped nor
                // uploaded.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public int getContent() {
        return R.layout.activity_profile_info;
    }

    @Override
    public boolean hasDrawer() {
        return true;
    }

    /**
     * One crop app's label, icon and the explicit intent that starts it, as shown by
     * CropOptionAdapter.
     */
    public class CropOption {
        public CharSequence title;
        public Drawable icon;
        public Intent appIntent;
    }

    /**
     * An income bracket: label is shown in the views and spinner, and value is what the server
     * receives and what preferences store.
     */
    public static class Income {
        String label;
        String value;

        public Income(String label, String value) {
            this.label = label;
            this.value = value;
        }

        /**
         * Builds a new list on each call; its order sets the spinner positions used by
         * showMediaDialog.
         */
        public static List<Income> getIncome() {
            List<Income> incomes = new ArrayList<>();
            incomes.add(new Income("Less than 20,000", "lessthat20k"));
            incomes.add(new Income("20,000 to 40,000", "20kto40k"));
            incomes.add(new Income("40,000 to 60,000", "40kto60k"));
            incomes.add(new Income("60,000 to 1,00,000", "60kto1L"));
            incomes.add(new Income("Above 1,00,000", "above1L"));
            return incomes;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * Labels in list order, so spinner position i matches getIncome().get(i).
         */
        public static String[] toStringList(List<Income> incomes) {
            String[] strings = new String[incomes.size()];
            for (int i = 0; i < incomes.size(); i++) {
                strings[i] = incomes.get(i).label;
            }
            return strings;
        }

        /**
         * Two incomes are equal when labels or values match ignoring case, so a probe with one
         * side blank still finds its bracket; new Income("", "above1L") matches the last entry.
         */
        @Override
        public boolean equals(Object obj) {
            return label.equalsIgnoreCase(((Income) obj).label) || value.equalsIgnoreCase(((Income) obj).value);
        }
    }

    /**
     * Adapter for the list in showEditDialog; a tap writes the item into the education or marital
     * status text and field named by requestMode, then closes the dialog.
     */
    private class InnerItems extends RecyclerView.Adapter<InnerItems.CustomViewHolder> {
        private LinearLayout layout;
        private List<String> itemList;
        private Dialog dialog;
        private TextView textView;
        private String requestMode;

        InnerItems(Dialog dialog, List<String> items, String requestMode) {
            this.requestMode = requestMode;
            this.dialog = dialog;
            itemList = items;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ActivityProfile.this).inflate(R.layout.inner_edit_occupation_education, parent, false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder holder, final int position) {
            final String item = itemList.get(position);
            holder.textViewItem.setText(item);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped row is highlighted, and the dialog closes 50 ms later through a
                    // Handler on the main thread.
                    holder.textViewItem.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                    // Only education and marital_status are handled; any other mode just logs
                    // before the dialog closes.
                    switch (requestMode) {
                        case "education":
                            textViewEducation.setText(item);
                            education = item;
                            break;
                        case "marital_status":
                            textViewMaritalStatus.setText(item);
                            maritalStatus = item;
                            Log.e(TAG, "onClick: item = " + item + " selectedMaritalStatus = " + maritalStatus);
                            break;
                        default:
                            Log.w("ActivityProfile", "onBindViewHolder: onClick: switch default case is running");
                            break;
                    }
                    textView = holder.textViewItem;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 50);
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        /**
         * Holds the row container, which takes the click, and the text view showing the item.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private boolean isSelected = false;
            private LinearLayout layout;
            private TextView textViewItem;

            public CustomViewHolder(View itemView) {
                super(itemView);
                layout = (LinearLayout) itemView.findViewById(R.id.layout);
                textViewItem = (TextView) itemView.findViewById(R.id.textViewItem);
            }
        }
    }

}
