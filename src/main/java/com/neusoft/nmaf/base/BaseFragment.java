/*
 * Base Fragment that keeps the attaching Context for analytics, owns a loading dialog created in
 * onCreate and dismissed in onDestroy, and registers a UIEventDispatcher with the shared
 * UIEventManager when its class can handle UI events. Through that registration,
 * eventOnNetworkStatusChanged receives network changes and toggles an optional
 * network_status_view, whose first state is set once the host activity is created.
 */
package com.neusoft.nmaf.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.views.NetworkStatusView;

/**
 * Fragment基类。
 * 各App继承本类。
 */
public class BaseFragment extends Fragment{
    protected Context context = null;
    NetworkStatusView networkStatusView = null;
    protected LoadingDialog dlgLoading = null;

    /** UI事件收发器 */
    protected UIEventDispatcher uiEventDispatcher = null;


    @Override
    public void onAttach(Context context) {
        // The context is stored before super so that AnalyticsUtil in onResume and onPause gets a
        // non-null context.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is already set here because onAttach has run before onCreate.
        dlgLoading = new LoadingDialog(getActivity());

        //注册UI事件接收者
        if (UIEventManager.getInstance().canHandleUIEvent(this.getClass())) {
            uiEventDispatcher = new UIEventDispatcher(this);
            UIEventManager.getInstance().register(uiEventDispatcher.getEventTypes(), uiEventDispatcher);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A layout may omit network_status_view; findViewById then returns null, and both this
        // first update and later event updates are skipped.
        networkStatusView = (NetworkStatusView)getView().findViewById(R.id.network_status_view);
        if (networkStatusView != null) {
            //获取网络状态并进行显示
            updateNetworkStatusView(NetworkUtils.isNetworkConnected());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtil.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtil.onPause(context);
    }

    @Override
    public void onDestroy() {

        // The dialog is dismissed and the dispatcher unregistered before super.onDestroy, so the
        // manager stops delivering events to a fragment that is going away.
        if (dlgLoading != null) {
            dlgLoading.dismiss();
            dlgLoading = null;
        }

        if (uiEventDispatcher != null) {
            UIEventManager.getInstance().unregister(uiEventDispatcher);
            uiEventDispatcher = null;
        }

        super.onDestroy();
    }


    // 显示系统提供的Loading
    public void showLoading() {
        if (dlgLoading != null) {
            dlgLoading.show();
        }
    }

    // 关闭系统提供的Loading
    public void hideLoading() {
        if (dlgLoading != null) {
            dlgLoading.dismiss();
        }
    }

    @UIEventHandler(UIEventType.NetworkStatusChanged)
    public void eventOnNetworkStatusChanged(UIEvent e) {
        // The event carries the new state under the key "connected"; if the view is absent the
        // event is read but ignored.
        boolean connected = e.getBoolean("connected");
        if (networkStatusView != null) {
            updateNetworkStatusView(connected);
        }
    }

    /**
     * The bar shows only while disconnected: false gives VISIBLE and true gives GONE. Callers
     * check networkStatusView for null before calling.
     */
    private void updateNetworkStatusView(boolean connected) {
        if (!connected) {
            networkStatusView.setVisibility(View.VISIBLE);
        } else {
            networkStatusView.setVisibility(View.GONE);
        }
    }

}
