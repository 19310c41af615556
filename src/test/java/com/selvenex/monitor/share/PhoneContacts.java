/*
 * Test fixture for the phone's contacts provider (ContactsContract, authority com.android.contacts),
 * which Robolectric does not ship: the contacts it holds answer the Contacts and Phone queries the
 * app makes, a contact's own row by its id and its numbers by contact id.
 */
package com.selvenex.monitor.share;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class PhoneContacts extends ContentProvider {

	/** rows of {contact id, name, number, has a phone row}; a contact with no number has "0" */
	private final List<String[]> mRows = new ArrayList<>();

	public static PhoneContacts install() {
		return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with its numbers and returns its Contacts URI, as the contact picker answers. */
	public Uri add(String name, String... numbers) {
		String id = String.valueOf(mRows.size() + 1);
		if (numbers.length == 0) {
			mRows.add(new String[] {id, name, null, "0"});
		}
		for (String number : numbers) {
			mRows.add(new String[] {id, name, number, "1"});
		}
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(id));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
		String[] columns = phones ? new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}
				: new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER};
		String id = phones ? (selectionArgs != null ? selectionArgs[0] : null) : uri.getLastPathSegment();
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns);
		List<String> seen = new ArrayList<>();
		for (String[] row : mRows) {
			if ((id != null && !id.equals(row[0])) || (phones ? row[3].equals("0") : seen.contains(row[0]))) {
				continue;
			}
			seen.add(row[0]);
			String[] values = {row[0], row[1], phones ? row[2] : row[3]};
			MatrixCursor.RowBuilder builder = cursor.newRow();
			for (String column : cursor.getColumnNames()) {
				for (int i = 0; i < columns.length; i++) {
					if (columns[i].equals(column)) {
						builder.add(values[i]);
					}
				}
			}
		}
		return cursor;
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
