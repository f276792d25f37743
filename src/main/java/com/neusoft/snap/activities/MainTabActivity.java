/*
 * Hosts the bottom-tab home screen. Each tab button maps to a fragment held in a TabEntry list. A
 * fragment is added hidden the first time it is needed, and setTabSelected then shows one fragment
 * while hiding the one before it. The information and org tabs open without login. The other tabs
 * need a login key; without one, a tap opens LoginActivity instead. onCreate also runs the guide
 * images, the privacy dialog, the update check, session renewal, a pending web login and H5 page,
 * the screen-lock flag and the wake-up intent; onNewIntent repeats the wake-up and H5 steps. Back
 * presses go to the information fragment first, and leaving needs a second press within two
 * seconds.
 */
package com.neusoft.snap.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.UpdateManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.fragments.ContactsFragment;
import com.neusoft.snap.fragments.InformationFragment;
import com.neusoft.snap.fragments.LiteraryFederationFragment;
import com.neusoft.snap.fragments.OrgIntroFragment;
import com.neusoft.snap.fragments.RecentChatFragment;
import com.neusoft.snap.receivers.SnapReceiver;
import com.neusoft.snap.security.screenlock.fingerprint.FingerprintUtil;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainTabActivity extends NmafFragmentActivity implements
        View.OnClickListener {

    /**
     * Fragment of the tab most recently shown by setTabSelected. It is static, so it outlives this
     * instance.
     */
    static public Fragment currentFragment;

    static public TextView imTabText;

    static public TextView contactTabText;

    public TextView settingTabText;

    private InformationFragment informationFragment;

    private OrgIntroFragment orgFragment;

    private RecentChatFragment conversationFragment;

    private ContactsFragment addressListFragment;

    private LiteraryFederationFragment networkFragment;

    /**
     * Tabs in the order they were added. The indexes in selectedIndex and position refer to this
     * list.
     */
    private List<TabEntry> tabs;

    /**
     * Starts at -1 in onCreate, so the first setTabSelected call has no previous tab to hide.
     */
    private int selectedIndex;

    /**
     * Runs the two-second task that closes the back-press exit window. onDestroy cancels it and
     * sets it to null.
     */
    private Timer exitTimer;

    private UpdateManager sessionHelper = null;

    /**
     * Becomes true on the first back press. A second press while it is still true exits the app.
     */
    private Boolean exitPressed = false;

    /**
     * Set once the exit window's timer task has run. onBackPressed schedules a new task only while
     * this is false.
     */
    private Boolean exitTimerExpired = false;

    /**
     * Tab index written to and read from the saved instance state; starts at 0.
     */
    private int position = 0;

    private ImageView guideImage;

    /**
     * Counts taps on the guide image: steps 1 and 2 switch to the next picture, and step 3
     * dismisses the guide for good.
     */
    private Integer guideStep = 1;

    private Button infoButton;
    private Button orgButton;
    private Button networkButton;
    private Button conversationButton;
    private Button addressListButton;

    /**
     * Delivers wake-up share requests after a delay. It holds the activity through a weak
     * reference, so a pending message does not keep a finished activity alive.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what 1 sends the shared content to members; what 2 opens login with the same bundle.
            // Both need a shareBean and an activity that is still alive.
            int msgID = msg.what;
            Bundle bundle = msg.getData();
            ReceivedMessageBodyBean shareBean = null;
            if (bundle != null) {
                shareBean = (ReceivedMessageBodyBean) bundle.getSerializable("shareDataBean");
            }
            switch (msgID) {
                case 1:
                    if (shareBean != null && activityRef.get() != null) {
                        ContactUtils.sendMessageToMembers(activityRef.get(), null, null, shareBean);
                    }
                    break;
                case 2:
                    if (shareBean != null && activityRef.get() != null) {
                        ContactUtils.openLoginWithBundle(activityRef.get(), bundle);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private MessageHandler messageHandler;


    String conferenceId;

    String conferenceType;

    private SnapReceiver snapReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        imTabText = (TextView) findViewById(R.id.imTabTxt);
        contactTabText = (TextView) findViewById(R.id.contactTabTxt);
        settingTabText = (TextView) findViewById(R.id.settingTabTxt);

        selectedIndex = -1;
        tabs = new ArrayList<MainTabActivity.TabEntry>();

        guideImage = (ImageView) findViewById(R.id.ivGuide);
        guideImage.setOnClickListener(this);

        if (AppPreferences.getInstance().isYs()) {
            showPrivacyDialog();
        }

        // The guide image is visible as laid out unless finishing the guide earlier turned off its
        // preference.
        if (!shouldShowGuide()) {
            guideImage.setVisibility(View.GONE);
        }

        // Simulates a tap on the information button so that its click handler runs before the
        // logged-in tabs are added.
        findViewById(R.id.btn_information).performClick();

        // With a login key, the conversation and contacts tabs are created at once and added
        // hidden behind the tab chosen above.
        if (ImHelper.isLoginKeySet()) {
            conversationFragment = new RecentChatFragment();
            addressListFragment = new ContactsFragment();
            addTab(tabs, R.id.btn_conversation, conversationFragment);
            addTab(tabs, R.id.btn_address_list, addressListFragment);
        }

        registerNetworkReceiver();
        conferenceId = getIntent().getStringExtra("conferenceId");
        conferenceType = getIntent().getStringExtra("conferenceType");
        // A conference id from the launching intent is rebroadcast as a UI event; a null or empty
        // id is ignored.
        if (conferenceId != null && !conferenceId.equals("")) {
            broadcastConferenceMsg(conferenceId, conferenceType);
        }
        // position is 0 here, so this selects the first entry in tabs. setTabSelected ignores the
        // call if that tab is already shown.
        setTabSelected(position);

        infoButton = (android.widget.Button) findViewById(R.id.btn_information);
        orgButton = (android.widget.Button) findViewById(R.id.btn_org);
        networkButton = (android.widget.Button) findViewById(R.id.btn_network_wenlian);
        conversationButton = (android.widget.Button) findViewById(R.id.btn_conversation);
        addressListButton = (android.widget.Button) findViewById(R.id.btn_address_list);

        // Each button gets a plain icon when unselected and a green-tinted icon when selected,
        // switched by the selected state that setTabSelected sets.
        setTabIcons(infoButton, R.drawable.main_tab_info_normal, R.drawable.main_tab_info_pressed);
        setTabIcons(orgButton, R.drawable.main_tab_org_normal, R.drawable.main_tab_org_pressed);
        setTabIcons(networkButton, R.drawable.network_literary_federation, R.drawable.network_literary_federation_click);
        setTabIcons(conversationButton, R.drawable.tabicon_conversation_normal, R.drawable.tabicon_conversation_selected);
        setTabIcons(addressListButton, R.drawable.tabicon_contact_list_normal, R.drawable.tabicon_contact_list_selected);

        // Created here so onBackPressed has a timer to schedule the exit-window task on.
        exitTimer = new Timer();
        sessionHelper = new UpdateManager(MainTabActivity.this.getActivity());
        sessionHelper.checkUpdate();

        continueSession();

        // Records in preferences that the main screen has loaded.
        AppPreferences.getInstance().setMainLoad(true);

        String webLoginValue = AppPreferences.getInstance().getWebLoginValue();
        // A non-empty stored web-login value launches QrcodeLoginResultActivity with that value
        // and the client type "pc".
        if (!TextUtils.isEmpty(webLoginValue)) {

            QrcodeLoginResultActivity.launch(SnapApplication.getInstance(),
                    webLoginValue, "pc");
        }

        openPendingH5Page();

        ContactUtils.checkServerNotifications();

        checkScreenLock();

        handleWakeUpIntent(getIntent());
    }

    /**
     * Open H5 page saved in AppPreferences
     */
    private void openPendingH5Page() {
        // Opens the stored URL once with the cookie flag set, then clears it, so neither the next
        // onCreate nor onNewIntent opens it again.
        String pendingH5Url = AppPreferences.getInstance().getWenlianUrl();
        if (!TextUtils.isEmpty(pendingH5Url)) {
            Intent intent = new Intent(MainTabActivity.this, H5AppActivity.class);
            intent.putExtra("H5_URL", pendingH5Url);
            intent.putExtra("H5_COOKIECO_FLAG", true);
            startActivity(intent);
            /* Clear pending H5 url */
            AppPreferences.getInstance().setWenlianUrl("");
        }
    }

    private void checkScreenLock() {
        // If either fingerprint unlock or the screen lock is enabled, this sets the inherited
        // mFromBackground flag.
        if (FingerprintUtil.isFingerprintEnabled() || FingerprintUtil.isScreenLockEnabled()) {
            mFromBackground = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent reloads the information tab's web view if that tab exists, then runs the
        // same wake-up and pending-page steps as onCreate.
        if (informationFragment != null) {
            informationFragment.reloadWebView();
        }

        handleWakeUpIntent(intent);
        openPendingH5Page();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reselects the saved tab. setTabSelected returns early if the index lies outside the
        // current tab list.
        position = savedInstanceState.getInt("position");
        setTabSelected(position);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab index is written to the bundle.
        outState.putInt("position", position);
    }

    public void continueSession() {

        // Posts to the session-continue path under the API base URL. Both callbacks only defer to
        // the handler's default behaviour.
        ImHelper.getHttpClient().sendRequest(UrlBuilder.getApiUrl() + "mobile/session/continue",
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);

                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        super.onFailure(e, response);
                    }

                });
    }

    private TimerTask createExitTimerTask() {
        // Runs two seconds after the first back press, closes the exit window and marks the timer
        // as expired.
        return new TimerTask() {
            @Override
            public void run() {
                exitPressed = false;
                exitTimerExpired = true;
            }
        };
    }

    private void cancelExitTimer() {
        Log.d("snap", "destory the timer of MainTabActivity");
        if (exitTimer != null) {
            // cancel stops future tasks and purge drops the cancelled ones; setting the field to
            // null prevents a second cancel.
            exitTimer.cancel();
            exitTimer.purge();
            exitTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the user profile each time the screen comes to the front.
        UserProfileManager.getInstance().refreshUserInfo(null);
    }

    /**
     * msgContent carries the conference id, which is sent under the conferenceId key.
     */
    public void broadcastConferenceMsg(String msgContent, String conferenceType) {
        UIEvent evt = new UIEvent();
        evt.setType(UIEventType.ConferenceMsg);
        evt.putData("conferenceId", msgContent);
        evt.putData("conferenceType", conferenceType);
        UIEventManager.getInstance().broadcast(evt);
    }

    @Override
    public void onBackPressed() {

        // A visible information fragment gets the first chance to handle the back press. If it
        // returns true, nothing else happens.
        if (null != informationFragment && !informationFragment.isHidden()) {
            if (informationFragment.handleBackPress()) {
                return;
            }
        }

        // A first press shows the hint and opens a 2000 ms window. A press while exitPressed is
        // still true leaves the app.
        if (!exitPressed) {

            exitPressed = true;
            ToastUtils.showToast(MainTabActivity.this,
                    getString(R.string.press_again_and_exit));
            if (!exitTimerExpired) {
                exitTimer.schedule(createExitTimerTask(), 2000);
            }

        } else {
            // After the default back handling, exits the IM session and moves the task to the
            // background.
            super.onBackPressed();
            ImLoginManager.getInstance().exitApp();
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        cancelExitTimer();
        super.onDestroy();
        // registerNetworkReceiver catches its own failures, so the receiver is unregistered only
        // if one was created.
        if (snapReceiver != null) {
            unregisterReceiver(snapReceiver);
        }
    }

    /**
     * Pairs a button id with its fragment. The Button view is looked up from the activity layout
     * on first use and then kept.
     */
    private class TabEntry {

        private int tabId;

        private Button tabButton;

        private Fragment tabFragment;

        int getTabId() {
            return tabId;
        }

        void setTabId(int tabId) {
            this.tabId = tabId;
        }

        Button getTabButton() {
            if (tabButton == null) {
                tabButton = (Button) findViewById(tabId);
            }
            return tabButton;
        }

        Fragment getTabFragment() {
            return tabFragment;
        }

        void setTabFragment(Fragment tabFragment) {
            this.tabFragment = tabFragment;
        }

    }

    /**
     * Adds the tab to the list and its fragment to the content container in a hidden state, so the
     * fragment only becomes visible through setTabSelected.
     */
    private void addTab(List<TabEntry> tabs, int tabId, Fragment tabFragment) {

        TabEntry newTab = new TabEntry();

        newTab.setTabId(tabId);
        newTab.setTabFragment(tabFragment);

        tabs.add(newTab);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        fragmentTransaction.add(R.id.main_fragment_content,
                newTab.getTabFragment());

        fragmentTransaction.hide(newTab.getTabFragment());

        // Allowing state loss lets the commit go through even after the instance state has been
        // saved; the change may then be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Searches the list in order by button id and returns -1 for a tab never added, which
     * setTabSelected then ignores.
     */
    private int findTabIndex(int tabId) {

        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getTabId() == tabId) {
                return i;
            }
        }

        return -1;
    }

    private boolean isTabIndexValid(int tabIndex) {
        return (tabIndex >= 0 && tabIndex < tabs.size());
    }

    /**
     * Hides the old tab and shows the new one in a single transaction. For example, with tabs
     * [information, org] and selectedIndex 0, selecting 1 deselects the information button, hides
     * its fragment, shows the org fragment and sets selectedIndex to 1. An invalid index, or the
     * index already selected, changes nothing.
     */
    private void setTabSelected(int tabIndex) {

        if (!isTabIndexValid(tabIndex) || selectedIndex == tabIndex) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        if (isTabIndexValid(selectedIndex)) {

            TabEntry unSelectedTab = tabs.get(selectedIndex);

            unSelectedTab.getTabButton().setSelected(false);

            fragmentTransaction.hide(unSelectedTab.getTabFragment());

        }

        TabEntry selectedTab = tabs.get(tabIndex);

        selectedTab.getTabButton().setSelected(true);

        fragmentTransaction.show(selectedTab.getTabFragment());

        fragmentTransaction.commitAllowingStateLoss();

        selectedIndex = tabIndex;

        currentFragment = selectedTab.getTabFragment();

    }

    /**
     * Information and org tabs are created on their first click and shown without login. Every
     * other button needs a login key: its fragment is created on the first click and then
     * selected. Without the key, LoginActivity opens and the selected tab stays the same.
     */
    public void onTabClicked(View view) {

        if (view.getId() == R.id.btn_information) {

            if (null == informationFragment) {
                informationFragment = new InformationFragment();
                addTab(tabs, R.id.btn_information, informationFragment);
            }

            setTabSelected(findTabIndex(view.getId()));

        } else if (view.getId() == R.id.btn_org) {

            if (null == orgFragment) {
                orgFragment = new OrgIntroFragment();
                addTab(tabs, R.id.btn_org, orgFragment);
            }

            setTabSelected(findTabIndex(view.getId()));

        } else if (ImHelper.isLoginKeySet()) {

            if (view.getId() == R.id.btn_address_list) {

                if (null == addressListFragment) {
                    addressListFragment = new ContactsFragment();
                    addTab(tabs, R.id.btn_address_list, addressListFragment);
                }

            } else if (view.getId() == R.id.btn_conversation) {

                if (null == conversationFragment) {
                    conversationFragment = new RecentChatFragment();
                    addTab(tabs, R.id.btn_conversation, conversationFragment);
                }

            } else if (view.getId() == R.id.btn_network_wenlian) {

                if (null == networkFragment) {
                    networkFragment = new LiteraryFederationFragment();
                    addTab(tabs, R.id.btn_network_wenlian, networkFragment);
                }
            }
            // With a login key, a click on an id that matches no tab gives -1 here and selects
            // nothing.
            setTabSelected(findTabIndex(view.getId()));

        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @UIEventHandler(UIEventType.RefreshMicroBlog)
    public void showSettingRedPoint(UIEvent event) {
        // Shows settingTabText; the DisMissMicroBlog handler below makes it invisible again while
        // keeping its space in the layout.
        settingTabText.setVisibility(View.VISIBLE);
    }

    @UIEventHandler(UIEventType.DisMissMicroBlog)
    public void dismissSettingRedPoint(UIEvent event) {
        settingTabText.setVisibility(View.INVISIBLE);
    }

    /*
     * 引导页
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivGuide) {
            switchGuideImage();
        }
    }

    private void switchGuideImage() {

        // Step 3 writes guide=false to the start preferences file, so shouldShowGuide returns
        // false on later launches, and then hides the image.
        switch (guideStep) {
            case 1:
                guideImage.setImageResource(R.drawable.guide02);
                break;
            case 2:
                guideImage.setImageResource(R.drawable.guide03);
                break;
            case 3:
                SharedPreferences sharedPreferences = getSharedPreferences("neusoft-start", MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("guide", false).apply();
                guideImage.setVisibility(View.GONE);
                break;
            default:
                break;

        }
        // Increases after every tap; steps above 3 match no case and do nothing.
        guideStep += 1;
    }

    private boolean shouldShowGuide() {
        SharedPreferences sharedPreferences = getSharedPreferences("neusoft-start", MODE_PRIVATE);
        // Defaults to true, so the guide shows until it has been completed once.
        return sharedPreferences.getBoolean("guide", true);
    }

    @UIEventHandler(UIEventType.H5ReturnHome)
    public void eventOnH5ReturnHome(UIEvent event) {
        // A return_home value of "1" tells the visible information fragment that it is not shown
        // to the user. Any other value, including null, tells it that it is.
        String returnHome = event.getString("return_home");
        if (informationFragment != null && !informationFragment.isHidden()) {
            if (TextUtils.equals("1", returnHome)) {
                informationFragment.onUserVisibilityChanged(false);
            } else {
                informationFragment.onUserVisibilityChanged(true);
            }
        }
    }

    private void handleWakeUpIntent(Intent wakeUpIntent) {

        // Only intents flagged to wake the main activity are handled. Their extras, including any
        // shareDataBean, become the message data.
        boolean wakeUpMain = wakeUpIntent.getBooleanExtra("wake_up_main_activity", false);
        if (wakeUpMain) {
            // The handler is created once and reused for later intents.
            if (messageHandler == null) {
                messageHandler = new MessageHandler(getActivity());
            }
            Message message = new Message();
            message.setData(wakeUpIntent.getExtras());
            // With a login key the share is sent directly (what 1). Otherwise login opens with the
            // same extras (what 2). Both are posted after 300 ms.
            if (ImHelper.isLoginKeySet()) {
                message.what = 1;
                messageHandler.sendMessageDelayed(message, 300);
            } else {
                message.what = 2;
                messageHandler.sendMessageDelayed(message, 300);
            }
        }
    }

    /**
     * Listens for connectivity changes and the service-destroy action. A failure is only printed,
     * and the screen keeps running.
     */
    private void registerNetworkReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.neusoft.SnapService.Destory");
            snapReceiver = new SnapReceiver();
            registerReceiver(snapReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPrivacyDialog() {
        // The dialog cannot be cancelled, so the user has to agree, open the policy text or
        // decline.
        ConfirmDialog dialogFragment = new ConfirmDialog(getActivity());
        dialogFragment.setTitle("隐私政策与用户协议");
        dialogFragment.setContent("在使用本软件前，请您务必仔细阅读并透彻理解本隐私政策与用户协议。如果您同意使用本软件，您的使用行为将被视为对本隐私政策与用户协议全部内容的认可。\n" +
                "您可点击文字进入隐私政策与用户协议了解详情。");
        dialogFragment.setConfirmButtonText("同意并继续");
        dialogFragment.setContentGravity(0);
        dialogFragment.setCancelable(false);
        // Agreeing clears the flag that onCreate checks, so the dialog is not shown again.
        dialogFragment.setOnConfirmClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppPreferences.getInstance().setYs(false);
                    }
                });
        // Tapping the text opens the policy page in H5AppActivity with a fixed title.
        dialogFragment.setOnContentClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainTabActivity.this.getActivity(), H5AppActivity.class);
                        intent.putExtra("H5_URL", "http://portal.example/app-manager/rest/staticpage/getView?id=00000000-0000-0000-0000-000000000000&tenantId=tenant");
                        intent.putExtra("H5_TITLE", "隐私政策与用户协议");
                        intent.putExtra("H5_TITLE_FIX_FLAG", true);
                        startActivity(intent);
                    }
                });
        // Declining keeps the flag set and closes this screen, so the dialog appears again on the
        // next launch.
        dialogFragment.setOnCancelClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppPreferences.getInstance().setYs(true);
                        finish();
                    }
                });
        dialogFragment.show();
    }

    /**
     * Builds a selector whose first state matches when the button is not selected and whose second
     * matches when it is; the selected drawable is tinted with the theme green. The icon is placed
     * above the button text.
     */
    private void setTabIcons(Button button, int normal, int pressed) {

        StateListDrawable iconSel = new StateListDrawable();

        Drawable tmpDrawable = getResources().getDrawable(normal);
        Drawable tmpDrawablePre = getResources().getDrawable(pressed);
        DrawableCompat.setTintList(tmpDrawablePre, ContextCompat.getColorStateList(MainTabActivity.this, R.color.wenlian_theme_color_green));
        iconSel.addState(new int[]{-android.R.attr.state_selected}, tmpDrawable);
        iconSel.addState(new int[]{android.R.attr.state_selected}, tmpDrawablePre);

        button.setCompoundDrawablesWithIntrinsicBounds(null, iconSel, null, null);

    }
}
