/*
 * Lets the user tick phone contacts and sends the chosen names and numbers to the server as
 * invitations. Contacts come from the greenDAO cache when it has rows; otherwise, once
 * READ_CONTACTS is granted, the GetContacts task reads the device address book, normalises
 * numbers, stores each entry in the cache and fills allContacts. The search box stays disabled
 * until allContacts is filled, and after that every keystroke builds a filtered adapter. Checkbox
 * clicks add or remove Contacts objects in invitedContactList, and the invite button posts that
 * list through VolleyServerCall, whose callbacks close the progress dialog and report the outcome.
 */
package com.ixbevex.gipsi.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.greendao.Contacts;
import com.ixbevex.gipsi.greendao.ContactsDao;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.models.Contact;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.receivers.ContactObserver;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInvite extends BaseActivity implements VolleyServerCallback {

    private RecyclerView recyclerView;
    private InviteBuddiesAdapter adapter;
    private final DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    private Utility utility = AppController.getInstance().getUtility();
    /**
     * Master list of every loaded contact, kept sorted by name while fetchContacts inserts.
     * Adapters copy its references, so a selection flag set through one adapter is seen by all of
     * them.
     */
    private List<Contacts> allContacts = new ArrayList<>();
    private String TAG = getClass().getSimpleName();
    /**
     * Contacts the user has ticked, in click order; this list is the invite payload and must be
     * non-empty before the invite button posts anything.
     */
    private ArrayList<Contacts> invitedContactList = new ArrayList<Contacts>();
    private EditText searchText;
    private ProgressBar progressBar;
    /**
     * Shared by the contact-fetch progress and the invite progress; each set of callbacks hides
     * whichever dialog was stored here last.
     */
    private ProgressDialog dialog;
    /**
     * 123 tags the permission request so onRequestPermissionsResult can match it; 122 tags the
     * invite post so the Volley callbacks ignore responses with other codes.
     */
    private static final int READ_CONTACT = 123;
    private static final int INVITE_FRIENDS = 122;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Log.e(TAG, "handleMessage: " + message);
        }
    };

    @Override
    public void initViews() {
        hideCheckInIcon();
        searchText = (EditText) findViewById(R.id.searchText);
        // Stays disabled until contacts are in allContacts; both the cached path and finishFetch
        // enable it.
        searchText.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Starts with a copy of the still-empty allContacts; notifyData refills it once contacts
        // are loaded.
        adapter = new InviteBuddiesAdapter(allContacts);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityInvite.this.finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.inviteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (invitedContactList.size() != 0) {
                    inviteFriends(invitedContactList);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Please select members to invite", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        setToolbarTitle(R.string.invite);

        // Reads cached rows through a fresh greenDAO session; a non-empty cache skips the device
        // read and the permission prompt entirely.
        final List<Contacts> contactsList = daoMaster.newSession().getContactsDao().queryBuilder().list();
        Log.e(TAG, "initViews: " + contactsList.size());
        if (contactsList.isEmpty()) {
            checkPermission();
        } else {
            allContacts.addAll(contactsList);
            searchText.setEnabled(true);
            adapter.notifyData();
        }

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "onTextChanged: ");
                // Each keystroke replaces the adapter with a new one over the filtered list and
                // scrolls to the top. After that, the adapter field points at the filtered
                // adapter. Example: the query "of" keeps "Office" and "Home Office".
                List<Contacts> filterdContactList = filter(allContacts, s.toString());
                adapter = new InviteBuddiesAdapter(filterdContactList);
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(0);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        Log.e(TAG, "initViews: " + allContacts);
        ImageView backButton = (ImageView) toolbar.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityInvite.this.onBackPressed();
            }
        });

        // ContactObserver callbacks are delivered on this background thread's looper rather than
        // the main thread.
        HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContactObserver(handler));
    }

    /**
     * Sends {"contacts":[{"name":...,"mobile":...}, ...]} with one entry per ticked contact in
     * selection order. The dialog is shown first, and the INVITE_FRIENDS callbacks hide it.
     */
    private void inviteFriends(ArrayList<Contacts> invitedContactList) {
        String url = URLs.INVITE_FRIENDS;
        dialog = utility.showProgressDialog(this,"Please wait");
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Contacts contacts : invitedContactList) {
                JSONObject jsonContacts = new JSONObject();
                jsonContacts.put("name", contacts.getName());
                jsonContacts.put("mobile", contacts.getMobile());
                jsonArray.put(jsonContacts);
            }
            jsonObject.put("contacts", jsonArray);
            Log.e(TAG, "inviteFriends: " + jsonObject);
            new VolleyServerCall(this).postWithJSON(url, jsonObject,INVITE_FRIENDS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setToolbarTitle(int stringId) {
        TextView tv = (TextView) findViewById(R.id.toolbarTextView);
        tv.setVisibility(View.VISIBLE);
        tv.setText(getString(stringId));
        tv.setTextColor(getResources().getColor(R.color.black_bg));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: called");
        new CustomGcmListenerService().setNotificationListener(this);
        onNotificationReceived();
    }

    private void checkPermission() {
        // Both branches request READ_CONTACTS, and the answer arrives in
        // onRequestPermissionsResult under READ_CONTACT; if the permission is already granted, the
        // device read starts at once.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "checkPermission: not permission");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new
                        String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACT);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        READ_CONTACT);
            }
        } else {

            new GetContacts().execute();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case READ_CONTACT: {
                // An empty grantResults array, from an interrupted request, counts as a denial; a
                // denial closes the screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, load the contacts
                    new GetContacts().execute();

                    Log.e(TAG, "onRequestPermissionsResult: permission granted");
                } else {
                    finish();
                }
                break;
            }
            default:
                Log.w("ActivityInvite", "onRequestPermissionsResult: switch default case is running");
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Case-insensitive substring match on the display name that keeps the input order and leaves
     * models untouched. An empty query matches every contact, because every string contains the
     * empty string.
     */
    private List<Contacts> filter(List<Contacts> models, String query) {
        query = query.toLowerCase();
        final List<Contacts> filteredModelList = new ArrayList<>();
        for (Contacts model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return new DrawerItemsAdapter(this, 7);
    }

    @Override
    public void onSuccess(JSONObject json, int requestCode) {
        // Every callback checks the request code, so responses to other requests made by this
        // activity are ignored.
        if(requestCode == INVITE_FRIENDS){
            utility.hideProgressDialog(dialog);
            utility.showToast( "Contacts saved on server.");
            finish();
        }
    }

    @Override
    public void onFailure(JSONObject json, int requestCode) {
        if(requestCode == INVITE_FRIENDS){
            utility.hideProgressDialog(dialog);
            utility.showToast("Failed to save Contacts on server.");
        }
    }

    @Override
    public void onJsonException(String jsonExp, int requestCode) {
        if(requestCode == INVITE_FRIENDS){
            utility.hideProgressDialog(dialog);
            utility.showToast("Failed to save Contacts on server.");
        }
    }

    @Override
    public void onInvalidAccessToken(String tokenResp, int requestCode) {
        if(requestCode == INVITE_FRIENDS){
            utility.hideProgressDialog(dialog);
            utility.showToast("Failed to save Contacts on server.");
        }
    }

    /**
     * Shows a progress dialog in onPreExecute and runs fetchContacts off the main thread. Each
     * row's percentage goes to the dialog, and finishFetch then pushes allContacts into the
     * adapter on the main thread.
     */
    private class GetContacts extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            return fetchContacts(params);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            finishFetch(aLong);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = utility.showProgressDialogWithStatus(ActivityInvite.this, "Contacts", utility.getString(R.string.fetching_contacts),false,false);
        }

        protected Long fetchContacts(Void... params) {
            // Opens its own DAO session for the inserts made on the background thread.
            final ContactsDao contactsdao = daoMaster.newSession().getContactsDao();
            String phoneNumber = null;
            StringBuffer output;
            Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
            String _ID = ContactsContract.Contacts._ID;
            String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
            output = new StringBuffer().append("......Contact Details.....");
            ContentResolver contentResolver = getContentResolver();
            Uri PHONE_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
            String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
            Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
            final String URI = ContactsContract.Contacts.PHOTO_URI;

            Log.e(TAG, "getAllContacts: " + cursor.getCount());
            // Progress example: with 200 rows, the 50th row publishes (50 / 200) * 100 = 25, and
            // the last row publishes 100. With no rows the loop body never runs, so a max of 0 is
            // never divided by.
            long counter = 1;
            long max = cursor.getCount();
            while (cursor.moveToNext()) {
                float percent = ((float) counter / max) * 100;
                publishProgress((int) percent);
                String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
                String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                String img = cursor.getString(cursor.getColumnIndex(URI));
                // Queries the phone rows whose CONTACT_ID equals this contact's id. A single
                // Contacts object serves every number of the contact, and each setMobile replaces
                // the previous number.
                Cursor phoneCursor = contentResolver.query(PHONE_CONTENT_URI, null, Phone_CONTACT_ID + " = " + contact_id, null, null);                      //   Get all phone numbers.
                Contacts contacts = new Contacts();
                contacts.setContactid(contact_id);
                contacts.setName(name);
                contacts.setImage(img);
                contacts.setSelected(false);
                if (phoneCursor != null) {

                    while (phoneCursor.moveToNext()) {

                        phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
                        // Normalisation example: "098 765 43210" loses its whitespace to become
                        // "09876543210", and its leading 0 becomes +91, giving "+919876543210".
                        // "9876543210" gets "+91" prefixed, and a number already starting with +91
                        // is left as it is.
                        phoneNumber = phoneNumber.replaceAll("\\s+", "").trim();
                        if (phoneNumber.startsWith("0")) {
                            phoneNumber = phoneNumber.replaceFirst("0", "+91");
                        }
                        if (!phoneNumber.startsWith("+91")) {
                            phoneNumber = "+91" + phoneNumber;
                        }
                        contacts.setMobile(phoneNumber);
                        // The contains check relies on Contacts.equals, and only an entry not
                        // already present is added to the list and written to the cache. The list
                        // is re-sorted after each addition with String.compareTo, which is
                        // case-sensitive, so uppercase initials sort before lowercase ones.
                        if (!allContacts.contains(contacts)) {
                            allContacts.add(contacts);
                            contactsdao.insertOrReplace(contacts);
                            Collections.sort(allContacts, new Comparator<Contacts>() {
                                @Override
                                public int compare(Contacts lhs, Contacts rhs) {
                                    return lhs.getName().compareTo(rhs.getName());
                                }
                            });
                        }
                    }
                    phoneCursor.close();
                }
                counter++;

            }
            cursor.close();
            // Returns the row count plus one, and only the super.onPostExecute call in finishFetch
            // receives it.
            return counter;
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
            Log.e(TAG, "onProgressUpdate: values = " + values[0]);
            dialog.setProgress(values[0]);
        }

        protected void finishFetch(Long aLong) {
            super.onPostExecute(aLong);
            // Enables search, copies the complete allContacts into whichever adapter is current
            // (clearing any filter it showed) and hides the progress dialog.
            searchText.setEnabled(true);
            adapter.notifyData();
            utility.hideProgressDialog(dialog);
        }
    }

    private class InviteBuddiesAdapter extends RecyclerView.Adapter<InviteBuddiesAdapter.CustomViewHolder> {

        private List<Contacts> list;
        private List<Contacts> notifList;
        private ArrayList<Contact> searchList;
        private boolean isSearch = false;

        public InviteBuddiesAdapter(List<Contacts> listdata) {
            // Shallow copy: this list is separate, but its Contacts objects are the same ones, so
            // selection flags stay shared between adapters.
            this.list = new ArrayList<Contacts>(listdata);

        }

        /**
         * Replaces this adapter's rows with the current allContacts, which drops any filter it was
         * built with.
         */
        public void notifyData() {
            list.clear();
            list.addAll(allContacts);
            this.notifyDataSetChanged();
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(ActivityInvite.this);
            View view = layoutInflater.inflate(R.layout.inner_invite_items, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            Contacts contacts = list.get(position);

            holder.contactName.setText(contacts.getName());
            holder.contactNumber.setText(contacts.getMobile());
            holder.checkboxSelected.setChecked(contacts.getSelected());

            // The tag carries the contact bound to this recycled row, so the click handler always
            // acts on the current item rather than one from an earlier binding.
            holder.checkboxSelected.setTag(list.get(position));

            // Each bind attaches a new listener holding this position.
            holder.checkboxSelected.setOnClickListener(new ViewChecked(position));

            // Glide loads the contact's photo URI and shows the placeholder while loading.
            Glide.with(ActivityInvite.this)
                    .load(contacts.getImage())
                    .placeholder(R.drawable.no_profile_pic)
                    .dontAnimate()
                    .into(holder.contactImage);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout layout;
            private CheckBox checkboxSelected;
            private ImageView contactImage;
            private TextView contactName, contactNumber;

            public CustomViewHolder(View itemView) {
                super(itemView);
                layout = (LinearLayout) itemView.findViewById(R.id.layout);
                checkboxSelected = (CheckBox) itemView.findViewById(R.id.checkboxSelected);
                contactImage = (ImageView) itemView.findViewById(R.id.contactImage);
                contactName = (TextView) itemView.findViewById(R.id.contactName);
                contactNumber = (TextView) itemView.findViewById(R.id.contactNumber);
            }
        }

        private final class ViewChecked implements View.OnClickListener {

            private final int position;

            public ViewChecked(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                Contacts checkedContact = (Contacts) checkBox.getTag();
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state. Removal from the list matches through Contacts.equals.
                if (checkBox.isChecked()) {
                    invitedContactList.add(checkedContact);
                } else {
                    invitedContactList.remove(checkedContact);
                }
                checkedContact.setSelected(checkBox.isChecked());
                // The tagged contact and list.get(position) are the same object while the list is
                // unchanged since binding, so both lines set the same flag.
                list.get(position).setSelected(checkBox.isChecked());
            }
        }
    }

    @Override
    public void onNotificationReceived() {
        super.onNotificationReceived();

    }

    @Override
    public int getContent() {
        return R.layout.activity_invite_friends;
    }

    @Override
    public boolean hasDrawer() {
        return true;
    }
}
