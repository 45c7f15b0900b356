package com.ixbevex.gipsi.receivers;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.ixbevex.gipsi.greendao.Contacts;
import com.ixbevex.gipsi.greendao.ContactsDao;
import com.ixbevex.gipsi.utils.AppController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the cached Contacts table (read by the invite screen) in step with the address book: adds
 * new contacts, updates changed names, numbers and photos, and drops deleted ones.
 */
public class ContactObserver extends ContentObserver {

    private static final String TAG = "ContactObserver";

    public ContactObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.e(TAG, "onChange: selfChange = " + selfChange);
        syncContacts();
    }

    private void syncContacts() {
        ContactsDao contactsDao = AppController.getInstance().getDaoMaster().newSession().getContactsDao();
        Map<String, Contacts> cached = new HashMap<>();
        for (Contacts contacts : contactsDao.queryBuilder().list()) {
            cached.put(contacts.getContactid(), contacts);
        }

        ContentResolver contentResolver = AppController.getInstance().getContentResolver();
        Set<String> present = new HashSet<>();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String image = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
            String mobile = getFirstNumber(contentResolver, contactId);
            // The invite screen caches only contacts that have a phone number.
            if (mobile == null) {
                continue;
            }
            present.add(contactId);
            Contacts contacts = cached.get(contactId);
            if (contacts == null) {
                contacts = new Contacts();
                contacts.setContactid(contactId);
                contacts.setSelected(false);
            } else if (equal(contacts.getName(), name) && equal(contacts.getMobile(), mobile)
                    && equal(contacts.getImage(), image)) {
                continue;
            }
            contacts.setName(name);
            contacts.setImage(image);
            contacts.setMobile(mobile);
            contactsDao.insertOrReplace(contacts);
        }
        cursor.close();

        for (Map.Entry<String, Contacts> entry : cached.entrySet()) {
            if (!present.contains(entry.getKey())) {
                contactsDao.delete(entry.getValue());
            }
        }
    }

    /**
     * First phone number of the contact, normalised as the invite screen does (+91 prefix), or
     * null when it has none.
     */
    private String getFirstNumber(ContentResolver contentResolver, String contactId) {
        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (phoneCursor == null) {
            return null;
        }
        String phoneNumber = null;
        if (phoneCursor.moveToFirst()) {
            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            phoneNumber = phoneNumber.replaceAll("\\s+", "").trim();
            if (phoneNumber.startsWith("0")) {
                phoneNumber = phoneNumber.replaceFirst("0", "+91");
            }
            if (!phoneNumber.startsWith("+91")) {
                phoneNumber = "+91" + phoneNumber;
            }
        }
        phoneCursor.close();
        return phoneNumber;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
