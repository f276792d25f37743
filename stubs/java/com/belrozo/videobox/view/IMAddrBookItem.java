// Stand-in for the meeting SDK's com.belrozo.videobox.view.IMAddrBookItem (the SDK is a host that is not
// rebuilt): a chat contact matched to the phone's address book by its number.
package com.belrozo.videobox.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belrozo.videobox.ptapp.mm.ZoomBuddy;

import java.io.InputStream;

public class IMAddrBookItem {
    private final String phoneNumber;

    private IMAddrBookItem(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static IMAddrBookItem fromZoomBuddy(ZoomBuddy buddy) {
        return buddy == null ? null : new IMAddrBookItem(buddy.getPhoneNumber());
    }

    /**
     * The address-book photo of the contact with this number, null when there is none or the
     * address book cannot be read.
     */
    public Bitmap getAvatarBitmap(Context context) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
            if (cursor == null) {
                return null;
            }
            String photo = null;
            try {
                if (cursor.moveToFirst()) {
                    photo = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
            if (photo == null) {
                return null;
            }
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(photo));
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // no permission to read contacts, or the photo is gone
            return null;
        }
    }
}
