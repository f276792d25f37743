package com.neusoft.snap.socialtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.permission.request.api.PermissionConstants;
import com.zalteto.cflac.R;

import org.apache.http.cookie.Cookie;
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
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A task given to the user opens as its page and, confirmed, puts the deadline in the calendar. */
@RunWith(AppTestRunner.class)
public class TaskDetailActivityTest {

    /** Creates a task through the task web page's form, in the app's login session. */
    private static String createTask(String title, String executorId, long deadline) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + "/webim/task/create").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        for (Cookie cookie : HttpRequestUtils.getClient().getCookieStore().getCookies()) {
            c.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(("submit=1&title=" + URLEncoder.encode(title, "UTF-8") + "&executorId=" + executorId
                    + "&deadline=" + deadline).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            Matcher m = Pattern.compile("taskId=(\\w+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void openTaskShowsItsPageAndAddsTheDeadlineToTheCalendar() throws Exception {
        ScreenDriver.grantPermissions();
        shadowOf(ScreenDriver.app()).grantPermissions(PermissionConstants.CALENDAR);
        // the phone has one calendar account
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Arrays.asList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{1L}});
        shadowOf(ScreenDriver.app().getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        ScreenDriver.logIn("zhangsan", "123456");
        long deadline = System.currentTimeMillis() + 86400000L;
        String taskId = createTask("整理会议纪要", UserProfileManager.getInstance().getUserId2(), deadline);

        ScreenDriver driver = new ScreenDriver();
        android.app.Activity from = driver.follow(new android.content.Intent(ScreenDriver.app(),
                com.neusoft.snap.activities.CommonFragmentActivity.class).putExtra("fragmentClassFullName",
                com.neusoft.snap.fragments.MineFragment.class.getName()));
        QrCardUtils.openTaskDetail(from, taskId);
        TaskDetailActivity task = (TaskDetailActivity) driver.followNext(1000);
        assertEquals(UrlBuilder.getTaskDetailUrl(taskId),
                shadowOf((WebView) task.findViewById(R.id.h5_web_view)).getLastLoadedUrl());
        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog calendar = ShadowDialog.getLatestDialog();
        assertNotNull(ScreenDriver.findText(calendar.getWindow().getDecorView(),
                task.getString(R.string.party_lecture_detail_add_to_calendar)));

        calendar.findViewById(R.id.libuicustom_dialog_confirm).performClick();
        ScreenDriver.settle(300);
        ContentValues event = null;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(task.getContentResolver()).getInsertStatements()) {
            if (CalendarContract.Events.CONTENT_URI.equals(insert.getUri())) {
                event = insert.getContentValues();
            }
        }
        assertNotNull("no event in the calendar", event);
        assertEquals("整理会议纪要", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(deadline, (long) event.getAsLong(CalendarContract.Events.DTSTART));
    }
}
