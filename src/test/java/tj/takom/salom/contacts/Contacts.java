package tj.takom.salom.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;


import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The phone's address book: a contacts provider holding a name row and a phone row per contact. */
public class Contacts extends ContentProvider {
    static final List<Map<String, Object>> names = new ArrayList<>(), phones = new ArrayList<>();

    /** Puts a contact with one mobile number into the phone's address book. */
    static void add(long id, String first, String last, String number) {
        if (names.isEmpty()) {
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }
        names.add(new HashMap<>(Map.of(ContactsContract.Data.CONTACT_ID, id, ContactsContract.RawContacts.VERSION, names.size() + 1,
                ContactsContract.Data.DISPLAY_NAME, first + " " + last, StructuredName.GIVEN_NAME, first, StructuredName.FAMILY_NAME, last)));
        phones.add(Map.of(Phone.CONTACT_ID, id, Phone.NUMBER, number, Phone.TYPE, Phone.TYPE_MOBILE));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        String path = uri.getPath();
        List<Map<String, Object>> rows = path.startsWith("/data/phones") ? phones : path.startsWith("/raw_contacts")
                || (path.equals("/data") && args != null && StructuredName.CONTENT_ITEM_TYPE.equals(args[0])) ? names : new ArrayList<>();
        for (Map<String, Object> r : rows) {
            if (selection == null || !selection.contains("contact_id =") || selection.endsWith(" " + r.get(ContactsContract.Data.CONTACT_ID))) {
                Object[] v = new Object[projection.length];
                for (int i = 0; i < v.length; i++) {
                    v[i] = r.get(projection[i]);
                }
                c.addRow(v);
            }
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
