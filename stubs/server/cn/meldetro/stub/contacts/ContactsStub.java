package cn.meldetro.stub.contacts;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.TreeMap;

/**
 * Stand-in for the phone's Contacts provider (authority com.android.contacts), which the host has and
 * Robolectric lacks: raw contacts and their data rows, kept in an in-memory SQLite database. Each raw
 * contact is its own contact (contact id = raw contact id, lookup key "0r" + id). It answers the
 * query/insert/update/delete calls the app makes on raw_contacts, data and contacts (applyBatch goes
 * through ContentProvider's own loop over these). A run registers it with
 * Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY).
 */
public class ContactsStub extends ContentProvider {
	private static final int RAW = 1, RAW_ID = 2, DATA = 3, DATA_ID = 4, CONTACTS = 5, CONTACTS_ID = 6;
	private static final String[] TABLES = {null, "raw_contacts", "raw_contacts", "data", "data", null, null};
	private static final String[] VIEWS = {null, "raw_contacts", "raw_contacts", "v_data", "v_data", "v_contacts", "v_contacts"};
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW);
		URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_ID);
		URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
		URIS.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
		URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACTS_ID);
	}
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT, sync1 TEXT)");
		StringBuilder cols = new StringBuilder();
		for (int i = 1; i <= 15; i++)
			cols.append(", data").append(i);
		db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT" + cols + ")");
		// The name is only the first name row's data1, so a contact with no name row gets a null
		// display_name, and a name row keeps its columns as inserted; the Contacts provider builds
		// the display name from the name parts, falls back to a phone or email, and splits
		// display_name into given and family names.
		String name = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
				+ StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1)";
		db.execSQL("CREATE VIEW v_data AS SELECT data.*, r._id AS contact_id, '0r' || r._id AS lookup, " + name
				+ " AS display_name FROM data JOIN raw_contacts r ON data.raw_contact_id = r._id");
		// The contacts view has only _id, lookup, display_name and has_phone_number, so a
		// projection naming any other column of the provider's contacts table fails in SQLite.
		db.execSQL("CREATE VIEW v_contacts AS SELECT r._id AS _id, '0r' || r._id AS lookup, " + name + " AS display_name,"
				+ " EXISTS(SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE
				+ "') AS has_phone_number FROM raw_contacts r");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int m = match(uri);
		return db.query(VIEWS[m], projection, where(m, selection), args(m, uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int m = match(uri);
		if (m != RAW && m != DATA)
			throw new IllegalArgumentException("insert " + uri);
		long id = db.insertOrThrow(TABLES[m], m == RAW ? "account_type" : "raw_contact_id", values);
		return ContentUris.withAppendedId(m == RAW ? ContactsContract.RawContacts.CONTENT_URI : ContactsContract.Data.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int m = match(uri);
		return db.update(table(m, uri), values, where(m, selection), args(m, uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		String where = where(m, selection);
		String[] args = args(m, uri, selectionArgs);
		// Deleting a raw contact here drops it and its data rows at once, whereas the Contacts
		// provider, for a caller that isn't a sync adapter, only sets the raw contact's deleted
		// flag.
		if (m == RAW || m == RAW_ID)
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where) + ")", args);
		return db.delete(table(m, uri), where, args);
	}

	@Override
	public String getType(Uri uri) {
		int m = match(uri);
		String kind = m == RAW || m == RAW_ID ? "raw_contact" : m == DATA || m == DATA_ID ? "data" : "contact";
		return (m % 2 == 1 ? ContentResolver.CURSOR_DIR_BASE_TYPE : ContentResolver.CURSOR_ITEM_BASE_TYPE) + "/" + kind;
	}

	/** Enters a contact as the phone's own contacts app does: a raw contact with a name row and phone rows. */
	public static long add(ContentResolver resolver, String name, String... phones) {
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, v);
		for (String phone : phones) {
			v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			v.put(Phone.NUMBER, phone);
			v.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(ContactsContract.Data.CONTENT_URI, v);
		}
		return id;
	}

	/** What the phone's contacts app shows, by raw contact id: name, phones, emails and company/title in the order entered. */
	public static String summary(ContentResolver resolver) {
		TreeMap<Long, String> rt = new TreeMap<Long, String>();
		Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Data.MIMETYPE, Organization.COMPANY, Organization.TITLE}, null, null, ContactsContract.Data._ID);
		while (c.moveToNext()) {
			String mime = c.getString(1);
			String one = mime.equals(Organization.CONTENT_ITEM_TYPE) ? c.getString(2) + "/" + c.getString(3)
					: mime.equals(StructuredName.CONTENT_ITEM_TYPE) || mime.equals(Phone.CONTENT_ITEM_TYPE)
					|| mime.equals(Email.CONTENT_ITEM_TYPE) ? c.getString(2) : null;
			if (one != null)
				rt.put(c.getLong(0), rt.containsKey(c.getLong(0)) ? rt.get(c.getLong(0)) + " " + one : one);
		}
		c.close();
		return rt.toString();
	}

	private static int match(Uri uri) {
		int m = URIS.match(uri);
		if (m == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("unknown uri " + uri);
		return m;
	}

	private static String table(int m, Uri uri) {
		if (TABLES[m] == null)
			throw new UnsupportedOperationException("read-only uri " + uri);
		return TABLES[m];
	}

	// A uri ending in an id (even codes) selects that row as well.
	private static String where(int m, String selection) {
		if (m % 2 == 1)
			return selection;
		return selection == null || selection.length() == 0 ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] args(int m, Uri uri, String[] selectionArgs) {
		if (m % 2 == 1)
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] rt = new String[n + 1];
		rt[0] = String.valueOf(ContentUris.parseId(uri));
		if (n > 0)
			System.arraycopy(selectionArgs, 0, rt, 1, n);
		return rt;
	}
}
