// Stand-in for the phone's contacts provider (ContactsContract.AUTHORITY): raw contacts and their
// data rows in an in-memory SQLite database. A contact's id is its raw contact's id.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type, account_name)");
		// the ContactsContract columns stand for data1 to data15 as they are
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype");
		for (int i = 1; i <= 15; i++) data.append(", data").append(i);
		db.execSQL(data.append(")").toString());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = "raw_contacts";
		if (uri.equals(Data.CONTENT_URI)) {
			table = "data";
			// Every data row takes its raw contact's id as its contact id, so the stub never joins
			// raw contacts into one contact, which the platform's provider can do.
			values.put(Data.CONTACT_ID, values.getAsLong(Data.RAW_CONTACT_ID));
		} else if (!uri.equals(RawContacts.CONTENT_URI)) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = "data";
		String mimetype = null;
		if (uri.equals(Contacts.CONTENT_URI)) {
			// Rows of Contacts.CONTENT_URI here have only _id, display_name and mimetype, one per
			// name data row; the platform's provider offers many more columns.
			table = "(SELECT contact_id AS _id, data1 AS display_name, mimetype FROM data)";
			mimetype = StructuredName.CONTENT_ITEM_TYPE;
		} else if (uri.equals(Phone.CONTENT_URI)) {
			mimetype = Phone.CONTENT_ITEM_TYPE;
		} else if (uri.equals(Email.CONTENT_URI)) {
			mimetype = Email.CONTENT_ITEM_TYPE;
		} else if (uri.equals(StructuredPostal.CONTENT_URI)) {
			mimetype = StructuredPostal.CONTENT_ITEM_TYPE;
		} else if (!uri.equals(Data.CONTENT_URI)) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		ArrayList<String> args = new ArrayList<String>();
		if (mimetype != null) {
			args.add(mimetype);
			selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
		}
		if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
		return db.query(table, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes no row and always reports 0, whereas the platform's contacts provider applies
		// the update to matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and always reports 0, unlike the platform's provider, which removes the
		// matching rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every uri, whereas the platform's contacts provider reports a MIME type
		// for its content uris.
		return null;
	}
}
