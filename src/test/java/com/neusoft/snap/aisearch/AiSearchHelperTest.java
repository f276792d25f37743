package com.neusoft.snap.aisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The assistant's micro-app card in the chat: the app opens only when the server says it is on
 * for the user.
 */
@RunWith(AppTestRunner.class)
public class AiSearchHelperTest {

    private final ScreenDriver driver = new ScreenDriver();

    @Test
    public void microAppCardOpensTheAppOnlyWhenItIsEnabled() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("xiaozhushou");
        target.setName("小助手");
        ContactUtils.openChat(host, target);
        Activity chat = driver.follow(org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());

        String m1 = receiveCard("app1", "/co/microinfo/history");
        String m2 = receiveCard("nosuchapp", "/co/unknown");
        ListView list = chat.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 5000));

        card(list, m1).performClick();
        Intent[] page = new Intent[1];
        assertTrue(ScreenDriver.waitFor(() -> (page[0] = driver.nextStarted()) != null, 5000));
        assertEquals(H5AppActivity.class.getName(), page[0].getComponent().getClassName());
        assertTrue(page[0].getStringExtra("H5_URL"), page[0].getStringExtra("H5_URL").startsWith("/co/microinfo/history&urlToken="));

        // an app the server doesn't know is refused: nothing opens
        ScreenDriver.settle(900);
        card(list, m2).performClick();
        assertTrue(ScreenDriver.waitFor(() -> chat.getString(R.string.ai_micro_app_permission_denied)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(driver.nextStarted());
    }

    /** The assistant sends a micro-app card (the test plays the assistant); returns its id. */
    private static String receiveCard(String appId, String url) {
        JsonObject file = new JsonObject();
        file.addProperty("id", appId);
        file.addProperty("name", "通知公告");
        file.addProperty("previewUrl", url);
        JsonObject card = new JsonObject();
        card.addProperty("msg", "通知公告");
        card.addProperty("type", "ai");
        card.addProperty("subType", "microapp");
        card.add("file", file);
        return AppTestRunner.server().postAs("xiaozhushou", "小助手", "zhangsan", "user", card);
    }

    private static View card(ListView list, String id) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ReceivedMessageBodyBean && id.equals(((ReceivedMessageBodyBean) adapter.getItem(i)).getId())) {
                return adapter.getView(i, null, list).findViewById(R.id.ai_root_layout);
            }
        }
        throw new AssertionError(id + " not listed");
    }
}
