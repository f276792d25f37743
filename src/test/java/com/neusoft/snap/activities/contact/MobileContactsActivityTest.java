/*
 * Fills a phone book with three numbers, opens the mobile contacts screen and checks that
 * registered users are recognized while other numbers stay under their phone-book names, then adds
 * one matched user as a friend. PhoneBook is a minimal ContentProvider registered under the
 * contacts authority, so the screen's query on Phone.CONTENT_URI returns the rows added with
 * addContact. The add button must send the friend request and open the chat with that user.
 */
package com.neusoft.snap.activities.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.ChatActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone book matched against the users: a registered stranger is added as a friend. */
@RunWith(AppTestRunner.class)
public class MobileContactsActivityTest {

    @Test
    public void matchesThePhoneBookAndAddsAUser() {
        // The provider has to be registered before addContact, or the inserts would have no
        // provider to reach.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // This formatted number, with country code, spaces and dashes, is expected to match user
        // 赵六, who is then shown under that user's name rather than 老赵.
        addContact("老赵", "+86 138-0000-0004");
        addContact("李四", "13800000002");
        // A number with no user stays under its phone-book name.
        addContact("快递", "13900000000");
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");

        ScreenDriver driver = new ScreenDriver();
        MobileContactsActivity screen = driver.start(MobileContactsActivity.class);
        ListView list = screen.findViewById(R.id.mobile_contacts_list);
        // Matched rows show the platform prefix and the user's name; this waits until the match
        // has been done.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.visibleTexts(list).contains("示例平台:赵六"), 5000));
        List<String> texts = ScreenDriver.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("示例平台:李四") && texts.contains("快递"));

        View zhao = rowShowing(list, "示例平台:赵六");
        zhao.findViewById(R.id.item_right_button).performClick();
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests()
                .contains("GET /snap-app-im/friend/request"), 5000));
        // Gives the screen 500 ms after the request before its started intent is read.
        ScreenDriver.settle(500);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("zhaoliu", chat.getStringExtra("userId"));
    }

    private static void addContact(String name, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        // The contact id comes from the number's hashCode, so distinct strings almost always get
        // distinct ids; it can be negative and is stored as text.
        row.put(Phone.CONTACT_ID, String.valueOf(number.hashCode()));
        ScreenDriver.app().getContentResolver().insert(Phone.CONTENT_URI, row);
    }

    /**
     * Checks only the list's current children, which for a ListView are the rows laid out on
     * screen, so a row outside them is reported as missing.
     */
    private static View rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (ScreenDriver.visibleTexts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + ScreenDriver.visibleTexts(list));
    }

    /** The device's address book: the phone rows the test inserts. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Rows kept in insertion order for the life of this provider instance.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned URI ends in the row's 1-based position, for example 3 after the third
            // insert.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given; the screen only queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted or updated; both report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
