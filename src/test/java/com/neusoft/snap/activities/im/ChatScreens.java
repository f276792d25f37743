package com.neusoft.snap.activities.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What the chat screens' tests share: a logged-in user opening a screen, the rows a list shows. */
public final class ChatScreens {

    private ChatScreens() {
    }

    /** Logs zhangsan in and opens the screen the call starts from a plain host screen. */
    public static Activity open(ScreenDriver driver, Consumer<Activity> opener) {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(host);
        return driver.follow(shadowOf(host).getNextStartedActivity());
    }

    public static void logOut() {
        ImLoginManager.getInstance().logout(null);
        ImLoginManager.getInstance().clearLoginState();
        ScreenDriver.waitFor(() -> !AppTestRunner.server().isOnline("zhangsan"), 5000);
    }

    /** The texts of every row of the list (bound through its adapter, visible or not). */
    public static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.addAll(ScreenDriver.visibleTexts(row));
        }
        return texts;
    }

    /** The newest message the server stored with this text, or null. */
    static JsonObject stored(String text) {
        List<JsonObject> messages = AppTestRunner.server().messages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getAsJsonObject("message").get("msg").getAsString().equals(text)) {
                return messages.get(i);
            }
        }
        return null;
    }
}
