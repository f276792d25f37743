/*
 * Drives the pingan screens end to end through one ScreenDriver: each test starts or follows an
 * activity, fills its views and clicks. It then follows the activity that the click started and
 * checks that activity's intent extras, its visible text, or what AppTestRunner.server() recorded.
 * Screens load their data asynchronously, so every check is preceded by a ScreenDriver.waitFor
 * poll with a millisecond limit. An assertion made before the text arrives would fail even though
 * the screen is right. The expected strings come from the server's seeded users, products,
 * projects, branches and invites, so changing that data means changing them here too.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.pingan.views.CalendarView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.zalteto.cflac.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The pingan screens against the replacement server, logged in as zhangsan (a customer of lisi). */
@RunWith(AppTestRunner.class)
public class PinganScreensTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own driver and
     * its own chain of followed activities.
     */
    private final ScreenDriver driver = new ScreenDriver();

    @Before
    public void logIn() {
        // Permissions are granted before logging in, so no test starts with the app waiting on a
        // permission prompt.
        ScreenDriver.grantPermissions();
        if (ImHelper.isImConnected()) {
            // the earlier test's channel is closed first, or it ends the new login
            ScreenDriver.logOut();
        }
        // Every test starts with zhangsan's session, whatever the previous test left behind.
        ScreenDriver.logIn("zhangsan", "123456");
    }

    /**
     * Sets the text directly instead of typing keys. A null view gives a NullPointerException, and
     * an id that names a non-EditText view gives a ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Serves both as the polled condition and as the assertion message, so a failure prints
     * everything the screen showed.
     */
    private static String texts(Activity a) {
        return ScreenDriver.describe(a);
    }

    @Test
    public void expertSendsTheQuestionToTheCustomerManagerAndOpensTheChat() {
        ExpertActivity expert = driver.start(ExpertActivity.class);
        // The activity fills customerId asynchronously; the test holds the click until it reads
        // lisi, the user the chat intent below must carry.
        ScreenDriver.waitFor(() -> "lisi".equals(expert.customerId), 5000);
        type(expert, R.id.edit_user_comment, "贷款怎么办理");
        expert.findViewById(R.id.btn_chat_send).performClick();

        // Waits up to 5 seconds for the activity that the send click started.
        Activity chat = driver.followNext(5000);
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("lisi", chat.getIntent().getStringExtra("userId"));
        // The server's message log is the evidence that the question really went out from zhangsan
        // to lisi, not only that a chat screen opened.
        JsonObject last = lastMessage();
        assertEquals("zhangsan", last.get("sender").getAsString());
        assertEquals("lisi", last.get("recipient").getAsString());
    }

    /**
     * Takes the newest entry of the server's message log. An empty log gives get(-1), which throws
     * instead of returning null.
     */
    private static JsonObject lastMessage() {
        List<JsonObject> all = AppTestRunner.server().messages();
        return all.get(all.size() - 1);
    }

    @Test
    public void productCategoriesListTheProductsAndOpenOne() {
        ProductListActivity categories = driver.start(ProductListActivity.class);
        ListView list = categories.findViewById(R.id.pingan_activity_product_list_lv);
        // Builds row 0 through the adapter, so it does not depend on laid-out children, and clicks
        // its inner view that carries the click handling.
        list.getAdapter().getView(0, null, list).findViewById(R.id.pingan_item_product_lin1).performClick();

        ProductListSecondActivity products = (ProductListSecondActivity) driver.followNext(3000);
        // The default of 0 makes a missing extra fail the check, because the category tap must
        // pass 1.
        assertEquals(1, products.getIntent().getIntExtra("from", 0));
        ListView list2 = products.findViewById(R.id.product_second_list);
        // Holding out for more than two rows ensures the product list has loaded before its texts
        // are collected.
        ScreenDriver.waitFor(() -> list2.getCount() > 2, 5000);
        // Collects the visible text of every row into one string, which also serves as the failure
        // message of the two checks below.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list2.getCount(); i++) {
            shown.append(ScreenDriver.visibleTexts(list2.getAdapter().getView(i, null, list2)));
        }
        assertTrue(shown.toString(), shown.toString().contains("企业网银") && shown.toString().contains("代发工资"));
        // This negative check shows that the list is filtered to the category, not merely that it
        // holds the two expected products.
        assertTrue(shown.toString(), !shown.toString().contains("现金池"));

        // Opens product pr1 by intent instead of tapping a row, so the check on its description
        // does not depend on the order of the rows.
        Intent open = new Intent(ScreenDriver.app(), ProductActivity.class)
                .putExtra("id", "pr1").putExtra("name", "企业网银");
        Activity product = driver.follow(open);
        // The description comes from the server after the screen opens, so the test polls before
        // it asserts.
        ScreenDriver.waitFor(() -> texts(product).contains("企业网银支付结算服务"), 5000);
        assertTrue(texts(product), texts(product).contains("企业网银支付结算服务"));
    }

    @Test
    public void projectListOpensTheProjectAndItsCurrentStageIsEdited() {
        ProjectListActivity projects = driver.start(ProjectListActivity.class);
        ScreenDriver.waitFor(() -> texts(projects).contains("展馆改造"), 5000);
        ListView list = projects.findViewById(R.id.pingan_activity_project_list_lv);
        // A null view and id 0 are enough to run the list's item-click listener for position 0.
        list.performItemClick(null, 0, 0);

        ProjectActivity project = (ProjectActivity) driver.followNext(3000);
        // The current stage is shown only after the project details load.
        ScreenDriver.waitFor(() -> texts(project).contains("完成设计"), 5000);
        // Members are shown each followed by a semicolon, so a single member appears as that name
        // plus one semicolon.
        assertTrue(texts(project), texts(project).contains("李四;"));
        // The header's right button opens the editor for the current stage, whose name arrives as
        // the name extra checked below.
        project.findViewById(R.id.pingan_act_project_right_lin).performClick();

        ModifyProjectActivity modify = (ModifyProjectActivity) driver.followNext(3000);
        assertEquals("设计", modify.getIntent().getStringExtra("name"));
        type(modify, R.id.pingan_activity_modify_project_progress, "设计稿已完成");
        type(modify, R.id.pingan_activity_modify_project_reason, "专家评审推迟");
        modify.findViewById(R.id.pingan_head_txt_right).performClick();
        // Saving finishes the editor only after the edit is sent. The result intent hands the
        // toast text back to the project screen.
        ScreenDriver.waitFor(modify::isFinishing, 5000);
        assertEquals("编辑项目成功", shadowOf(modify).getResultIntent().getStringExtra("toast"));

        // Following the project's original intent again gives a fresh screen that loads from the
        // server, which proves the edit was stored.
        Activity reloaded = driver.follow(project.getIntent());
        ScreenDriver.waitFor(() -> texts(reloaded).contains("设计稿已完成"), 5000);
        assertTrue(texts(reloaded), texts(reloaded).contains("设计稿已完成"));
    }

    @Test
    public void branchListOpensTheBranchAndItsMapNavigates() {
        PrefessionalBranchListActivity branches = driver.start(PrefessionalBranchListActivity.class);
        // The branch list is filled from the server, so the test waits before clicking row 0.
        ScreenDriver.waitFor(() -> texts(branches).contains("科技支行"), 5000);
        ((ListView) branches.findViewById(R.id.pingan_activity_branch_list_lv)).performItemClick(null, 0, 0);

        PerfessionalBranchActivity branch = (PerfessionalBranchActivity) driver.followNext(3000);
        // The address only appears once the branch details have loaded.
        ScreenDriver.waitFor(() -> texts(branch).contains("中关村大街1号"), 5000);
        branch.findViewById(R.id.pingan_activity_branch_map).performClick();

        MapActivity map = (MapActivity) driver.followNext(3000);
        // The latitude extra is a double, compared within 0.001, so small rounding in how it is
        // passed does not fail the test.
        assertEquals(39.98, map.getIntent().getDoubleExtra("weidu", 0), 0.001);
        assertEquals("中关村大街1号", map.getIntent().getStringExtra("address"));
        // navigation hands over to a map app; none is installed here
        map.findViewById(R.id.pingan_activity_map_nav).performClick();
        map.findViewById(R.id.pingan_activity_map_gold).performClick();
        // Gives the toast time to be posted before it is read.
        ScreenDriver.settle(200);
        // No map app is installed here, so the gold button ends in this toast.
        assertEquals("对不起,您没有安装高德地图客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitesListAndTheCalendarShowsTheDaysInvites() throws Exception {
        Activity invites = driver.start(InviteListActivity.class);
        // List rows show the invite type joined to its date, and a second line shows the
        // organiser's name and the meeting title.
        ScreenDriver.waitFor(() -> texts(invites).contains("会议邀约-2026-05-20"), 5000);
        assertTrue(texts(invites), texts(invites).contains("李四  产品说明会"));

        InviteCalenderActivity calendar = driver.start(InviteCalenderActivity.class);
        CalendarView view = calendar.findViewById(R.id.pingan_activity_invite_calender_view);
        // No calendar cell can be tapped here, so the test calls the private listener by
        // reflection. Renaming the itemClickListener field makes getDeclaredField throw
        // NoSuchFieldException.
        Field listener = CalendarView.class.getDeclaredField("itemClickListener");
        listener.setAccessible(true);
        // The date is parsed in the default time zone. The same Date is passed for all three date
        // arguments, and the month string matches it.
        java.util.Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2026-05-20");
        ((CalendarView.OnDateSelectListener) listener.get(view)).onDateSelected(day, day, day, "2026-05");
        // The time slot is loaded for the chosen day, so the test polls for it.
        ScreenDriver.waitFor(() -> texts(calendar).contains("09:00-10:00"), 5000);
        assertTrue(texts(calendar), texts(calendar).contains("09:00-10:00"));
    }

    @Test
    public void showPersonListsTheParticipantsAndHandsThemBack() {
        List<ContactsInfoVO> members = new ArrayList<>();
        for (String[] u : new String[][] {{"lisi", "李四"}, {"wangwu", "王五"}}) {
            ContactsInfoVO c = new ContactsInfoVO();
            c.setUserId(u[0]);
            c.setUserName(u[1]);
            members.add(c);
        }
        // The static group contacts are set before the activity starts, because with from=2 the
        // screen is expected to list them.
        SnapApplication.setGroupContacts(members);
        Activity show = driver.follow(new Intent(ScreenDriver.app(), ShowPersonActivity.class).putExtra("from", 2));
        ScreenDriver.waitFor(() -> texts(show).contains("王五"), 3000);
        show.findViewById(R.id.pingan_activity_show_person_right).performClick();
        // The result joins the user ids in list order with a trailing semicolon each, so lisi and
        // wangwu give lisi;wangwu;.
        assertEquals("lisi;wangwu;", shadowOf(show).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void webViewFetchesItsTokenAndOpensThePage() {
        Intent open = new Intent(ScreenDriver.app(), WebViewActivity.class)
                .putExtra("type", 1).putExtra("name", "jrcs").putExtra("url", AppTestRunner.server().baseUrl() + "/page");
        Activity web = driver.follow(open);
        ShadowWebView shadow = shadowOf((android.webkit.WebView) web.findViewById(R.id.pingan_webview));
        // The URL is loaded only after the token request returns, so the test polls until the
        // WebView has loaded something.
        ScreenDriver.waitFor(() -> shadow.getLastLoadedUrl() != null, 5000);
        // The name extra becomes the query parameter and is followed by a 32-character lowercase
        // hex urlToken. Any other shape fails the regex.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().matches(".*/page\\?query=jrcs&urlToken=[0-9a-f]{32}"));
    }

    @Test
    public void perfectInfoUpdatesTheProfileAndGoesOnToThePassword() {
        Activity perfect = driver.follow(new Intent(ScreenDriver.app(), PerfectInfActivity.class).putExtra("role", 1));
        type(perfect, R.id.pingan_act_perfect_inf_name, "张三丰");
        type(perfect, R.id.pingan_act_perfect_inf_job, "经理");
        // The malformed address is tried first, so the error toast is checked while the screen is
        // still open.
        type(perfect, R.id.pingan_act_perfect_inf_email, "bad-mail");
        perfect.findViewById(R.id.pingan_act_perfect_inf_commit).performClick();
        assertEquals("邮箱错误", ShadowToast.getTextOfLatestToast());

        type(perfect, R.id.pingan_act_perfect_inf_email, "zsf@example.com");
        perfect.findViewById(R.id.pingan_act_perfect_inf_commit).performClick();
        // The commit goes through only with a valid email, and then it moves on to the password
        // screen.
        assertEquals(ChangePsdActivity.class, driver.followNext(5000).getClass());
        // Reading the stored user from the server proves that the profile update was saved, not
        // just accepted by the screen.
        JsonObject user = AppTestRunner.server().user("zhangsan");
        assertEquals("张三丰", user.get("userName").getAsString());
        assertEquals("zsf@example.com", user.get("email").getAsString());
    }
}
