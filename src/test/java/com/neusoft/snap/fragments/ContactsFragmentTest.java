/*
 * Opens the main screen's contacts tab for a logged-in user and follows two routes from it. One
 * opens the organisation list and waits for a known unit to load. The other opens a friend's card
 * and checks which gender icon it shows.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The contacts tab of a certified user: the organisation tree opens, and a friend's card shows the gender. */
@RunWith(AppTestRunner.class)
public class ContactsFragmentTest {

    /**
     * One driver per test instance, shared by the helper and the test that calls it, so followNext
     * sees the screens the helper started.
     */
    private final ScreenDriver driver = new ScreenDriver();

    private MainTabActivity openContactsTab() {
        ScreenDriver.grantPermissions();
        // This account differs from the one the conference tests use; the tests depend on its
        // contacts and its organisation data.
        ScreenDriver.logIn("zhaoliu", "123456");
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_address_list).performClick();
        // Contacts load after the tab switch, so the screen gets a second to settle before
        // anything is clicked.
        ScreenDriver.settle(1000);
        return main;
    }

    @Test
    public void certifiedUserOpensTheOrganisationTree() {
        MainTabActivity main = openContactsTab();
        main.findViewById(R.id.ll_dept).performClick();
        Activity org = driver.followNext(5000);
        assertEquals(OrganizationListActivity.class, org.getClass());
        // describe(org) as the message is evaluated before waiting, so a failure shows the screen
        // as it was at the start of the wait.
        assertTrue(ScreenDriver.describe(org), ScreenDriver.waitFor(() -> ScreenDriver.describe(org).contains("作家协会"), 5000));
    }

    @Test
    public void friendsCardShowsTheGender() {
        MainTabActivity main = openContactsTab();
        // The friend's name is awaited first, because clickText can only hit a row that has
        // loaded.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("李四"), 5000));
        ScreenDriver.clickText(main.getWindow().getDecorView(), "李四");
        Activity card = driver.followNext(3000);
        assertEquals(ContactDetailInfoActivity.class, card.getClass());
        ImageView gender = card.findViewById(R.id.imgContactGender);
        // The drawable stays null until the card's data arrives. The icon is identified by the
        // resource id its drawable was created from.
        assertTrue(ScreenDriver.waitFor(() -> gender.getDrawable() != null
                && shadowOf(gender.getDrawable()).getCreatedFromResId() == R.drawable.icon_man, 5000));
    }
}
