/*
 * Fills a caller-owned list with phone contacts from the device's contacts provider. The list is
 * cleared on the UI thread and then filled on the background thread. Each number has its spaces
 * removed and is kept only if it still has at least PHONE_NUMBER_LENGTH characters. When the work
 * is done, the dialog is dismissed and the handler gets GET_CONTACT_EVENT with no data; the
 * results are read from the shared list.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.selvenex.monitor.struct.ContactInfo;
import com.selvenex.monitor.struct.EventCode;

import java.util.ArrayList;

public class ReadContactAsyncTask extends AsyncTask<Void, Integer, Integer> {
    private Context mContext = null;
    /**
     * The caller owns this list and it is filled in place. The caller should read it only after
     * GET_CONTACT_EVENT arrives, because it is written from the background thread.
     */
    private ArrayList<ContactInfo> mlstContacts = null;
    private Handler mEventHandler = null;
    private ProgressDialog mWaitDialog = null;
    
    /**
     * The minimum kept length is 11. For example, "138 0013 8000" becomes "13800138000", which has
     * 11 characters and is kept, while "12345" is dropped.
     */
    private static int PHONE_NUMBER_LENGTH = 11;
    
    public ReadContactAsyncTask(Context context, Handler handler, 
            ProgressDialog waitDialog, ArrayList<ContactInfo> lstContacts) {
        super();
        mContext = context;
        mEventHandler = handler;
        mWaitDialog = waitDialog;
        mlstContacts = lstContacts;
    }

    @Override
    protected void onPreExecute() {
        // Clearing before each run stops repeated runs from piling up duplicate entries. Because
        // it runs on the UI thread, the list must be non-null when the task is created.
        mlstContacts.clear();
    }

    @Override
    protected Integer doInBackground(Void ... params) {
        getLocalContactsInfos();

        // The result is always null; the outcome is carried by the shared list, not by a return
        // code.
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // This task only dismisses the dialog and never shows it, so the caller has to show it
        // before calling execute.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }

        if (mEventHandler != null) {
            Message msg = new Message();
            msg.what = EventCode.GET_CONTACT_EVENT;
            mEventHandler.sendMessage(msg);
        }
    }

    private void getLocalContactsInfos() {
        ContentResolver cr = mContext.getContentResolver();

        String[] projection = new String[] { ContactsContract
                .CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER };

        // Each row here is one phone entry, so a contact with several numbers yields several
        // ContactInfo entries, each with the same name.
        Cursor cur = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, null);

        if (cur != null) {
            while (cur.moveToNext()) {
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.mstrPhoneNumber = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // A row without a number is skipped.
                if (contactInfo.mstrPhoneNumber == null) {
                    continue;
                }
                // Only surrounding whitespace and plain spaces are removed. Dashes, brackets or a
                // leading "+" stay and count toward the length check.
                contactInfo.mstrPhoneNumber = contactInfo.mstrPhoneNumber.trim();
                contactInfo.mstrPhoneNumber = contactInfo.mstrPhoneNumber
                        .replace(" ", "");

                // Only numbers of at least full mobile length are kept
                if (contactInfo.mstrPhoneNumber.length() >= PHONE_NUMBER_LENGTH) {
                    // The display name is read only for numbers that pass the length check.
                    contactInfo.mstrContact = cur.getString(cur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    mlstContacts.add(contactInfo);
                }
            }

            // The cursor is closed after the loop; when the query returns null, nothing is added.
            cur.close();
        }
    }

    private void getSIMContactsInfos() {
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = Uri.parse("content://icc/adn");
        Cursor cursor = cr.query(uri, null, null, null, null);

        while (cursor.moveToNext()) {
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.mstrPhoneNumber = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contactInfo.mstrPhoneNumber = contactInfo.mstrPhoneNumber.trim();
            contactInfo.mstrPhoneNumber = contactInfo.mstrPhoneNumber.replace(" ",
                    "");

            // This uses the same 11-character minimum as the device contacts, so both sources are
            // filtered the same way.
            if (contactInfo.mstrPhoneNumber.length() >= PHONE_NUMBER_LENGTH) {
                contactInfo.mstrContact = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                mlstContacts.add(contactInfo);
            }
        }

        cursor.close();
    }
}
