/*
 * Starts the main tabs for a logged-in user and waits up to 3 s for the test server to log a
 * session-continue request, sent by either GET or POST.
 */
package com.neusoft.snap.activities;

import static org.junit.Assert.assertTrue;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The main tabs keep the logged-in session alive on the server.
 */
@RunWith(AppTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void keepsTheSessionAlive() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        new ScreenDriver().start(MainTabActivity.class);

        // The test server records requests as method-and-path strings, so both verbs are checked.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests()
                .contains("GET /snap-app-im/mobile/session/continue")
                || AppTestRunner.server().requests().contains("POST /snap-app-im/mobile/session/continue"), 3000));
    }
}
