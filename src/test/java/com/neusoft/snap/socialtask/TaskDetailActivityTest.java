/*
 * Runs a task from a group message to the calendar. submit posts the create page's form straight
 * to the server with the web view's cookie and reads the new task id from the reply. The test then
 * waits for the task card in the chat list, opens it and checks the calendar insert. The test's
 * steps must run in order: the calendar cursor is set before any screen starts, the message is
 * posted before it is long-clicked, and the task id from submit is what the detail page's URL is
 * compared with.
 */
package com.neusoft.snap.socialtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.ChatScreens;
import com.permission.request.api.PermissionConstants;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A message made a task in the group chat comes back as the task's card; tapped, it opens the task and puts the deadline in the calendar. */
@RunWith(AppTestRunner.class)
public class TaskDetailActivityTest {

    /** Sends the create page's form as the web view does, with the login cookie; returns the task's id. */
    private static String submit(String url, String fields) throws Exception {
        // The page's own URL is the form's target, so the post goes where the web view would send
        // it.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        // The cookie comes from the shared cookie store for this URL, so the server sees the
        // logged-in session.
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Only the first taskId= followed by word characters is taken; a reply without one
            // fails the assertion rather than returning null.
            Matcher m = Pattern.compile("taskId=(\\w+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void taskCardOpensTheTaskAndAddsTheDeadlineToTheCalendar() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        ScreenDriver.grantPermissions();
        // The calendar permission is granted apart from the general grant, since the calendar
        // prompt is shown only when it is held.
        shadowOf(ScreenDriver.app()).grantPermissions(PermissionConstants.CALENDAR);
        // the phone has one calendar account
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Arrays.asList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{1L}});
        shadowOf(ScreenDriver.app().getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        Activity chat = ChatScreens.open(driver,
                host -> ContactUtils.openDiscussionGroupChat(host, "zhangsan", "g1", "办公室群", "group"));
        ListView list = chat.findViewById(R.id.mListView);
        // The message arrives from another member through the test server, and the wait polls the
        // chat rows for up to five seconds.
        AppTestRunner.server().post("wangwu", "g1", "明天把会议纪要整理出来");
        assertTrue(ScreenDriver.waitFor(() -> ChatScreens.rows(list).contains("明天把会议纪要整理出来"), 5000));
        // The last adapter row is built anew and its text is long-clicked, which opens the menu
        // with the convert-to-task entry.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_message).performLongClick();
        ScreenDriver.settle(300);
        ScreenDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.convert_to_task));

        // the create page: the user names the task, keeps himself as executor and picks tomorrow
        Activity page = driver.followNext(3000);
        // The create page carries the web address it loaded in the H5_URL extra; submit reuses it.
        String url = page.getIntent().getStringExtra("H5_URL");
        // Tomorrow is now plus 86400000 ms (24 hours) and is formatted as a date only, so the form
        // and the card both carry the same yyyy-MM-dd text.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 86400000L));
        // Parsing the date text back gives midnight at the start of that day in the default time
        // zone, not now plus a day; the event's start must equal this value.
        long deadline = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day).getTime();
        String taskId = submit(url, "submit=1&groupId=g1&title=" + URLEncoder.encode("整理会议纪要", "UTF-8") + "&content="
                + URLEncoder.encode("明天把会议纪要整理出来", "UTF-8") + "&executorId=zhangsan&deadline=" + day);

        // back in the group chat, its card
        page.finish();
        // A one-element array lets the polling lambda hand out the card it found, since a lambda
        // cannot assign a local variable.
        View[] card = new View[1];
        assertTrue(ScreenDriver.waitFor(() -> {
            // The newest row is rebuilt on each poll until it holds a task card layout.
            View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            card[0] = row.findViewById(R.id.task_msg_layout);
            return card[0] != null;
        }, 5000));
        assertEquals("整理会议纪要", ((TextView) card[0].findViewById(R.id.task_msg_title)).getText().toString());
        assertEquals("张三", ((TextView) card[0].findViewById(R.id.task_msg_executor)).getText().toString());
        assertEquals(day, ((TextView) card[0].findViewById(R.id.task_msg_date)).getText().toString());
        card[0].performClick();

        // The card's click opens the detail activity, whose web view must have loaded the detail
        // URL built from the id that submit returned.
        TaskDetailActivity task = (TaskDetailActivity) driver.followNext(1000);
        assertEquals(UrlBuilder.getTaskDetailUrl(taskId),
                shadowOf((WebView) task.findViewById(R.id.h5_web_view)).getLastLoadedUrl());
        // The add-to-calendar dialog appears without a click, so the test polls for the newest
        // dialog to be showing.
        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog calendar = ShadowDialog.getLatestDialog();
        assertNotNull(ScreenDriver.findText(calendar.getWindow().getDecorView(),
                task.getString(R.string.party_lecture_detail_add_to_calendar)));

        calendar.findViewById(R.id.libuicustom_dialog_confirm).performClick();
        ScreenDriver.settle(300);
        ContentValues event = null;
        // Every insert is scanned and the last one into the events table is kept, so inserts into
        // other tables are ignored.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(task.getContentResolver()).getInsertStatements()) {
            if (CalendarContract.Events.CONTENT_URI.equals(insert.getUri())) {
                event = insert.getContentValues();
            }
        }
        assertNotNull("no event in the calendar", event);
        assertEquals("整理会议纪要", event.getAsString(CalendarContract.Events.TITLE));
        // The event starts at the deadline date's midnight computed above.
        assertEquals(deadline, (long) event.getAsLong(CalendarContract.Events.DTSTART));
    }
}
