/*
 * Opens the profile from the "me" page, checks that it shows the logged-in user, then changes the
 * avatar through the photo dialog. The gallery's reply is delivered by hand with one picked file,
 * and the test checks that the server received both the avatar update request and that file's
 * upload.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.fragments.MineFragment;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** My profile, opened from the "me" page, shows the user; a picture picked from the gallery becomes the avatar. */
@RunWith(AppTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void profileShowsUserAndPickedPictureIsUploadedAsAvatar() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity mine = driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()));
        mine.findViewById(R.id.acount_manage).performClick();
        UserInfoActivity info = (UserInfoActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(info).contains("zhangsan@example.com"), 5000));
        assertTrue(ScreenDriver.describe(info).contains("张三"));

        // The avatar row opens a choice dialog; the 300 ms settle lets it show before
        // getLatestDialog is read.
        info.findViewById(R.id.user_info_avatar_layout).performClick();
        ScreenDriver.settle(300);
        // The photo button starts the gallery picker, whose intent is then taken from the driver.
        ShadowDialog.getLatestDialog().findViewById(R.id.sele_img_photo_btn).performClick();
        Intent pick = driver.nextStarted();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(ScreenDriver.pictureFile("me.png").getPath());
        // The picked file path is returned in the outputList string-array extra with RESULT_OK,
        // which is what the profile reads from the picker's reply.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", picked));
        // The request log is searched as one string, so the path matches whatever else the logged
        // entry holds.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString().contains("/mobile/avatar/user/update"), 5000));
        assertTrue(AppTestRunner.server().uploads().contains("me.png"));
    }
}
