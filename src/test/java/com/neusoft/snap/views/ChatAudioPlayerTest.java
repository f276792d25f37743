/*
 * Walks a voice message from upload to playback through the server from AppTestRunner.server().
 * uploadAsLisi logs in as lisi over plain HTTP and uploads CLIP as a multipart voice file.
 * receiveClip then logs zhangsan in, opens the chat with lisi and has the server deliver a voice
 * message that points at that file id. One test taps the newest row and expects ChatAudioPlayer to
 * play a copy kept under the voice directory. The other collects the message and plays it from the
 * collection detail, from a copy under the download directory. Both compare the saved bytes with
 * CLIP, and logOut clears login state after each test.
 */
package com.neusoft.snap.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.account.CollectionActivity;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.ProximityAudioPlayer;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A voice clip lisi sent: tapping its row, or its collection, fetches the clip from the server and plays it. */
@RunWith(AppTestRunner.class)
public class ChatAudioPlayerTest {

    /**
     * Begins with the AMR file header and then four payload bytes; both tests compare the
     * downloaded file with this array byte for byte.
     */
    private static final byte[] CLIP = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4};

    @After
    public void logOut() {
        // ImLoginManager is reached through getInstance, so its state can outlive one test;
        // logging out and clearing here keeps one test's zhangsan session out of the next.
        ImLoginManager.getInstance().logout(null);
        ImLoginManager.getInstance().clearLoginState();
    }

    /**
     * Sends one POST with the given content type and body, and adds the cookie only when it is
     * non-null. It returns the response body decoded as UTF-8. When setCookie is given, its first
     * slot receives the name=value part of the Set-Cookie header, so "SID=abc; Path=/" gives
     * "SID=abc". A missing Set-Cookie header makes split throw, and getInputStream throws on an
     * error status.
     */
    private static String post(String path, String cookie, String contentType, byte[] body, String[] setCookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", contentType);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        if (setCookie != null) {
            setCookie[0] = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** lisi's phone: logs in and uploads the recorded clip; returns the clip's file id. */
    private static String uploadAsLisi() throws Exception {
        // This is a one-slot array so that post can hand back lisi's session cookie, which the
        // upload request then carries.
        String[] cookie = new String[1];
        post("/snap-app-im/mobile/login", null, "application/x-www-form-urlencoded",
                "username=lisi&password=123456&devId=lisi-phone".getBytes(StandardCharsets.UTF_8), cookie);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Builds a hand-made multipart body with boundary b1: one part named mfile holds CLIP as
        // clip.amr, and the body closes with --b1--. The boundary must match the one in the
        // Content-Type given below.
        body.write(("--b1\r\nContent-Disposition: form-data; name=\"mfile\"; filename=\"clip.amr\"\r\n"
                + "Content-Type: audio/amr\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(CLIP);
        body.write("\r\n--b1--\r\n".getBytes(StandardCharsets.UTF_8));
        String answer = post("/snap-engine-file/mobile/file/voice/upload", cookie[0], "multipart/form-data; boundary=b1",
                body.toByteArray(), null);
        // Expects an answer shaped like {"data":{"fileId":...}}; any other shape throws here and
        // fails the test.
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("fileId").getAsString();
    }

    /** Opens the chat with lisi and lets lisi send the uploaded clip; returns the chat's list. */
    private static ListView receiveClip(ScreenDriver driver, String fileId) {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // A bare activity only serves as the context from which openChat starts the chat screen.
        // The intent it records is then handed to driver.follow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        ContactUtils.openChat(host, target);
        Activity chat = driver.follow(shadowOf(host).getNextStartedActivity());

        // Builds the voice message body, which refers to the uploaded file by its id. The server
        // then posts it from lisi to zhangsan.
        JsonObject voice = new JsonObject();
        voice.addProperty("from", "file");
        voice.addProperty("id", fileId);
        voice.addProperty("name", "clip.amr");
        voice.addProperty("ext", "amr");
        voice.addProperty("second", 2);
        AppTestRunner.server().postFile("lisi", "zhangsan", "", voice);
        // The list is looked up before the message arrives, and the adapter is read inside the
        // poll, so rows added later are still seen.
        ListView list = chat.findViewById(R.id.mListView);
        // the newest row is this clip (an earlier test's clip may be in the history too)
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter().getCount() > 0 && fileId.equals(((ReceivedMessageBodyBean) list.getAdapter()
                .getItem(list.getAdapter().getCount() - 1)).getMessage().getFmfb().getId()), 5000));
        return list;
    }

    private static View lastRow(ListView list) {
        // Builds a new view for the last item straight from the adapter, with no view to reuse.
        // Clicks on it run whatever listeners getView attached.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void tappedVoiceIsDownloadedAndPlayed() throws Exception {
        String fileId = uploadAsLisi();
        // The expected download path is the voice dir, then the sender id as a folder, then
        // fileId.amr. ShadowMediaPlayer needs MediaInfo for a data source before it accepts it, so
        // the path is registered with a 60000 ms duration before the tap.
        File local = new File(StoragePaths.getVoiceDir() + "lisi" + File.separator + fileId + ".amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListView list = receiveClip(new ScreenDriver(), fileId);
        View row = lastRow(list);
        row.findViewById(R.id.layout_voice).performClick();

        // isPlaying is a static field polled directly. The byte check and the voice/download entry
        // in the request log then show the clip came from the server.
        assertTrue("not played", ScreenDriver.waitFor(() -> ChatAudioPlayer.isPlaying, 5000));
        assertArrayEquals(CLIP, Files.readAllBytes(local.toPath()));
        assertTrue(AppTestRunner.server().requests().toString().contains("voice/download"));
        // The voice icon holding an AnimationDrawable marks the row as playing.
        assertTrue(((ImageView) row.findViewById(R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void collectedVoicePlaysFromTheCollection() throws Exception {
        String fileId = uploadAsLisi();
        // The collection path keeps its copy under the download dir, not the voice dir that the
        // chat tap uses.
        File local = new File(StoragePaths.getDownloadDir() + "lisi" + File.separator + fileId + ".amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ScreenDriver driver = new ScreenDriver();
        ListView list = receiveClip(driver, fileId);
        // A long press opens a menu dialog; after settling, its 收藏 entry saves the message, which
        // shows up as a request to /collection/record/save.
        lastRow(list).findViewById(R.id.layout_voice).performLongClick();
        ScreenDriver.settle(300);
        ScreenDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏");
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString().contains("/collection/record/save"), 5000));

        Activity collections = driver.start(CollectionActivity.class);
        ListView rows = collections.findViewById(R.id.collection_listview);
        assertTrue(ScreenDriver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 5000));
        // The first data row comes after any header views, hence the index getHeaderViewsCount().
        // Clicking its item_collect_root opens the detail screen that followNext picks up.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.item_collect_root).performClick();
        Activity detail = driver.followNext(3000);
        detail.findViewById(R.id.collect_detail_file_layout).performClick();
        // Playback from the detail screen goes through ProximityAudioPlayer rather than
        // ChatAudioPlayer.
        assertTrue("not played", ScreenDriver.waitFor(() -> ProximityAudioPlayer.getInstance(detail).isPlaying(), 5000));
        assertArrayEquals(CLIP, Files.readAllBytes(local.toPath()));
    }
}
