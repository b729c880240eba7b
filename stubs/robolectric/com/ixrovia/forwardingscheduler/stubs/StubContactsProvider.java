/*
 * Stand-in for the contacts app's provider (ContactsContract) under Robolectric, where no contacts
 * app runs. A run adds a contact with add(name, number) and gets the Uri that the contact picker
 * returns for it; a query on that Uri answers the phone-number and display-name columns.
 */
package com.ixrovia.forwardingscheduler.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class StubContactsProvider extends ContentProvider {

    private final List<String[]> contacts = new ArrayList<>();

    /** Registers a provider under the contacts authority for this run and returns it. */
    public static StubContactsProvider install() {
        return Robolectric.setupContentProvider(StubContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Stores a contact and returns the Uri the picker hands back for its phone number. */
    public Uri add(String name, String number) {
        contacts.add(new String[]{name, number});
        return ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= contacts.size()) {
            return cursor;
        }
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i])) {
                row[i] = contacts.get(index)[1];
            } else if (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(projection[i])) {
                row[i] = contacts.get(index)[0];
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
