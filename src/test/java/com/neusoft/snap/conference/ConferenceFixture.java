/*
 * Reserves conferences and trainings through the app's own API clients, then looks them up in the
 * server's conference list so that screen tests start from a known entry. Each reserving method
 * records its callback's outcome in one-element arrays, waits up to five seconds for it, and fails
 * the test on a timeout or on any error message. listed fetches the first page of one status list
 * and matches by exact name; scheduled narrows that to the scheduled status and asserts that the
 * entry is present. viewWithText searches a view tree depth-first for a visible TextView that
 * carries exactly the given text.
 */
package com.neusoft.snap.conference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.conflist.ConferenceListBean;
import com.neusoft.snap.conference.reservation.ReserveConferenceBean;
import com.neusoft.snap.train.TrainApi;
import com.neusoft.snap.train.TrainApiClient;

/** Conferences the logged-in user reserves through the app's own API, for the screens that show them. */
public class ConferenceFixture {

    /** Reserves a conference starting in ten minutes and returns it as the scheduled list shows it. */
    public static ConferenceListBean.DataBean reserve(String name, String password, String ids) {
        // 600000 ms is ten minutes, so the conference lands in the scheduled list rather than the
        // running one.
        reserveAt(name, password, ids, System.currentTimeMillis() + 600000L);
        return scheduled(name);
    }

    /** Reserves an hour's conference from the given start (in the past: one that is over). */
    public static void reserveAt(String name, String password, String ids, long start) {
        // One-element arrays let the anonymous listener hand back results, because locals captured
        // by an inner class must be effectively final.
        final String[] error = new String[1];
        final boolean[] done = new boolean[1];
        new ConferenceApiImpl().reserveConference(false, 0, name, password, start, 60, 5,
                ids, false, new ConferenceApi.ReserveConferenceListener() {
                    @Override
                    public void onError(String msg) {
                        error[0] = msg;
                        done[0] = true;
                    }

                    @Override
                    public void onSuccess(ReserveConferenceBean reserveConference) {
                        done[0] = true;
                    }
                });
        // The result of waitFor is asserted, so a callback that never arrives within 5000 ms fails
        // the test instead of letting it go on with nothing reserved.
        assertTrue(ScreenDriver.waitFor(() -> done[0], 5000));
        // The server's error text becomes the failure message, so a refused reservation reports
        // why; a null error passes.
        assertTrue(String.valueOf(error[0]), error[0] == null);
    }

    /** Reserves a training, lectured by the logged-in user, open for sign-up until it starts. */
    public static ConferenceListBean.DataBean reserveTrain(String name, String ids) {
        final String[] error = new String[1];
        final boolean[] done = new boolean[1];
        // The same start value is passed twice, once as the training's start and once as the value
        // after the flags, which matches the sign-up window in the doc that closes when the
        // training starts.
        long start = System.currentTimeMillis() + 600000L;
        // The password is always empty for trainings made here.
        new TrainApiClient().reserveConference(false, 0, name, "", start, 60, 5, ids, false, start, "signUp",
                new TrainApi.ReserveConferenceCallback() {
                    @Override
                    public void onReserved(com.neusoft.snap.train.activity.ReserveConferenceBean bean) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(String reason) {
                        error[0] = reason;
                        done[0] = true;
                    }
                });
        assertTrue(ScreenDriver.waitFor(() -> done[0], 5000));
        assertTrue(String.valueOf(error[0]), error[0] == null);
        return scheduled(name);
    }

    /** The scheduled conference or training of that name, as the list shows it. */
    public static ConferenceListBean.DataBean scheduled(String name) {
        // The status "0" selects the scheduled list, following the mapping in listed's doc.
        ConferenceListBean.DataBean c = listed("0", name);
        assertNotNull("reserved conference not listed", c);
        return c;
    }

    /** The conference of that name in the list of the status (2 running, 0 scheduled, 3 over), or null. */
    public static ConferenceListBean.DataBean listed(String status, String name) {
        ConferenceApiImpl api = new ConferenceApiImpl();
        final ConferenceListBean[] list = new ConferenceListBean[1];
        // Only page 1 is requested, so a conference that falls beyond the first page is reported
        // as null. onError leaves list[0] null, so the wait below fails after 5 s.
        api.getConferenceList(status, 1, new ConferenceApi.ConferenceListListener() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess(ConferenceListBean conferences) {
                list[0] = conferences;
            }

            @Override
            public void onFinish() {
            }
        });
        assertTrue(ScreenDriver.waitFor(() -> list[0] != null, 5000));
        // The first entry with the same name wins. Callers that reserve the same name twice look
        // in different status lists to tell them apart.
        for (ConferenceListBean.DataBean c : list[0].getData()) {
            if (name.equals(c.getConfName())) {
                return c;
            }
        }
        return null;
    }

    /** The shown view whose text is the given one, or null. */
    public static View viewWithText(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so a visible child of an invisible
        // parent is never returned. Only views at or below root are checked.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match; a view that only contains the text does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Children are visited in index order and the first hit returns at once, so the result
            // is the first match in depth-first order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
