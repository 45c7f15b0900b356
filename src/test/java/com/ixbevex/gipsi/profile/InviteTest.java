/*
 * Tests the invite screen. On a READ_CONTACTS grant it reads a stub address book, stores each
 * contact in the Contacts table with its mobile written as +91 and ten digits, and lists the
 * contacts for search and ticking. AddressBook is a content provider over an in-memory SQLite
 * database, registered under the contacts authority and filled with three contacts before each
 * test. Its inserts and deletes notify the contacts URI, and the stored table reflects changes
 * made after the screen opens. The tests check that table, the inviteFriends post recorded by the
 * test server, and what happens on a later location grant.
 */
package com.ixbevex.gipsi.profile;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityInvite;
import com.ixbevex.gipsi.activities.CheckInActivity;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.greendao.Contacts;
import com.ixbevex.gipsi.utils.AppController;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /** The address book: contacts and their phone rows, answering the ContactsContract URIs the app reads. */
    public static class AddressBook extends ContentProvider {
        /**
         * Created in onCreate and kept for the life of this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_uri TEXT)");
            // data1 holds the number as entered, and contact_id links a phone row to its contact;
            // the column names match the ContactsContract ones the app queries.
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
            return true;
        }

        private static String table(Uri uri) {
            // URIs whose path starts with /data/phones use the phones table; every other URI, the
            // contacts URI included, uses contacts.
            return uri.getPath().startsWith("/data/phones") ? "phones" : "contacts";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI is the given one with the new row id appended.
            Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
            // Notifies the contacts URI whichever table changed, so an observer of contacts also
            // sees phone inserts.
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return row;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int rows = db.delete(table(uri), selection, args);
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return rows;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        long add(String name, String number) {
            // The contact row is inserted directly without a notification; the phone row goes
            // through the resolver, so the one notification comes once both rows exist.
            long id = db.insert("contacts", null, values("display_name", name));
            ContentValues phone = values("data1", number);
            phone.put("contact_id", id);
            getContext().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
            return id;
        }

        private static ContentValues values(String key, String value) {
            ContentValues values = new ContentValues();
            values.put(key, value);
            return values;
        }
    }

    private AddressBook addressBook;

    @Before
    public void fillAddressBook() {
        // Three numbers in different formats: a leading 0 with a space, ten bare digits, and a +91
        // prefix.
        addressBook = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        addressBook.add("Anita", "098765 43210");
        addressBook.add("Rohan", "9988776655");
        addressBook.add("Vikram", "+919123456789");
    }

    /** Opens Invite from the home drawer and answers its contacts request with a grant. */
    private static ActivityInvite invite(String mobile) throws Exception {
        HomeScreenActivity home = Screens.home(mobile, 0);
        Screens.tapDrawerRow(home, "Invite");
        ActivityInvite invite = (ActivityInvite) AppHost.follow(home);
        // The screen asks for READ_CONTACTS when it opens; the list fills with 3 rows only after
        // the grant.
        grant(invite, Manifest.permission.READ_CONTACTS);
        AppHost.waitFor(() -> list(invite).getAdapter().getItemCount() == 3);
        AppHost.settle();
        return invite;
    }

    /** Answers the activity's last permission request, for this permission, with a grant. */
    private static void grant(ActivityInvite invite, String permission) {
        ShadowActivity.PermissionsRequest asked = shadowOf(invite).getLastRequestedPermission();
        // Only the first requested permission is checked against the expected one.
        assertEquals(permission, asked.requestedPermissions[0]);
        shadowOf(AppHost.app()).grantPermissions(permission);
        // Calls the result callback directly with a grant, reusing the request's own code so the
        // activity matches it.
        invite.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private static RecyclerView list(ActivityInvite invite) {
        return (RecyclerView) invite.findViewById(R.id.recyclerView);
    }

    /** The Contacts table's rows as "name mobile", sorted. */
    private static List<String> table() {
        List<String> rows = new ArrayList<>();
        // Reads every stored row through a new DAO session on each call.
        for (Contacts contacts : AppController.getInstance().getDaoMaster().newSession().getContactsDao().queryBuilder().list()) {
            rows.add(contacts.getName() + " " + contacts.getMobile());
        }
        // Sorted, so the comparison does not depend on insertion order.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void contactsAreStoredListedSearchedAndTheTickedOnesInvited() throws Exception {
        ActivityInvite invite = invite("9876514031");
        assertEquals(Arrays.asList("Anita +919876543210", "Rohan +919988776655", "Vikram +919123456789"), table());

        ((EditText) invite.findViewById(R.id.searchText)).setText("AN");
        assertEquals(2, list(invite).getAdapter().getItemCount());
        // Rohan is ticked before Anita, and the posted array keeps that order.
        Screens.row(list(invite), "Rohan").findViewById(R.id.checkboxSelected).performClick();
        Screens.row(list(invite), "Anita").findViewById(R.id.checkboxSelected).performClick();
        invite.findViewById(R.id.inviteButton).performClick();
        AppHost.waitFor(invite::isFinishing);

        JSONArray sent = Screens.posted("inviteFriends", "9876514031").getJSONObject(0).getJSONArray("contacts");
        assertEquals("[{\"name\":\"Rohan\",\"mobile\":\"+919988776655\"},{\"name\":\"Anita\",\"mobile\":\"+919876543210\"}]",
                sent.toString());
        assertEquals("Contacts saved on server.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteWithNoneTickedShowsTheSnackbarAndPostsNothing() throws Exception {
        ActivityInvite invite = invite("9876514032");

        invite.findViewById(R.id.inviteButton).performClick();
        AppHost.settle();

        assertTrue(AppHost.visibleTexts(invite).contains("Please select members to invite"));
        assertEquals(0, Screens.posted("inviteFriends", "9876514032").length());
        assertFalse(invite.isFinishing());
    }

    @Test
    public void addressBookChangesReachTheTable() throws Exception {
        invite("9876514033");

        // Zoya's "90000 11111" must be stored as +919000011111, and Vikram's deletion must remove
        // his row.
        addressBook.add("Zoya", "90000 11111");
        addressBook.delete(ContactsContract.Contacts.CONTENT_URI, "display_name = ?", new String[]{"Vikram"});

        List<String> expected = Arrays.asList("Anita +919876543210", "Rohan +919988776655", "Zoya +919000011111");
        // The table changes only after the app reacts to the notification, so this waits for
        // exactly the expected rows.
        AppHost.waitFor(() -> expected.equals(table()));
    }

    @Test
    public void locationAnswerOnTheInviteScreenOpensCheckIn() throws Exception {
        ActivityInvite invite = invite("9876514034");
        // The Check In row asks for fine location from this screen; granting it must start
        // CheckInActivity while the invite screen and its three contacts stay in place.
        Screens.tapDrawerRow(invite, "Check In");

        grant(invite, Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.settle();

        assertEquals(CheckInActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, list(invite).getAdapter().getItemCount());
        assertFalse(invite.isFinishing());
    }
}
