/*
 * Shows a bottom-anchored, full-width action sheet for the page in a WebView supplied through
 * setWebView. onCreateDialog binds the six views, attaches onClick to each, then copies the page
 * URL and title into a ShareObj. bindViews hides the forward, both share and refresh entries,
 * leaving open and cancel. Each click runs its action and then closes the sheet.
 */
package com.neusoft.snap.utils.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ShareDialog;
import com.neusoft.libuicustom.utils.ShareObj;
import com.neusoft.libuicustom.utils.WeChatShareHelper;

public class ShareWebDialog extends DialogFragment implements View.OnClickListener {
	private ShareDialog.OnForwardListener forwardListener;
	private Button cancelButton;
	private TextView forwardView;

	private TextView wechatView,friendView, refreshView, openView;
	private ShareObj shareObj;
	private WebView mWebView;
	
	/**
	 * Must be called before the dialog is created: initData reads it once in onCreateDialog, while
	 * refresh and open read it again at click time.
	 */
	public void setWebView(WebView webView) {
		this.mWebView = webView;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);
		dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.snap_web_view_dialog, null);
		dialog.setContentView(view);

		dialog.setCanceledOnTouchOutside(true);

		bindViews(view);

		bindClickListeners();
		
		// Runs after binding so shareObj exists before any share click; with no WebView it stays
		// an empty ShareObj.
		initData();
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.gravity = Gravity.BOTTOM;
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(p);
		return dialog;
	}
	
	
	/**
	 * Creates the ShareObj before the null check so share clicks never get null; the page URL
	 * doubles as the description and a fixed link icon is the thumbnail.
	 */
	private void initData() {
		shareObj = new ShareObj();
		if (mWebView == null)
			return;
		shareObj.webpageUrl = mWebView.getUrl();
		shareObj.title = mWebView.getTitle();
		shareObj.description = mWebView.getUrl();
		shareObj.thumbImgId = R.drawable.link_icon;
	}

	private void bindClickListeners() {
		forwardView.setOnClickListener(this);
		wechatView.setOnClickListener(this);
		friendView.setOnClickListener(this);
		refreshView.setOnClickListener(this);
		openView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void bindViews(View view) {
		forwardView = (TextView) view.findViewById(R.id.webview_forward);
		wechatView = (TextView) view.findViewById(R.id.webview_wechat);
		friendView = (TextView) view.findViewById(R.id.webview_friend);
		refreshView = (TextView) view.findViewById(R.id.webview_refresh);
		openView = (TextView) view.findViewById(R.id.webview_open);
		cancelButton = (Button) view.findViewById(R.id.webview_cancel);
		// Their listeners stay attached, so making any of these visible again enables its action
		// without further changes.
		forwardView.setVisibility(View.GONE);
		wechatView.setVisibility(View.GONE);
		friendView.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.webview_forward) {
			if (forwardListener != null) {
				forwardListener.onForward();
			}
		}else if(id == R.id.webview_wechat){
			// Both share entries pass the same ShareObj and differ only in the boolean given to
			// the helper.
			WeChatShareHelper.getInstance(getActivity()).share(getActivity(), true, shareObj);
		}else if(id == R.id.webview_friend){
			WeChatShareHelper.getInstance(getActivity()).share(getActivity(), false, shareObj);
		}else if(id == R.id.webview_refresh){
			if(mWebView != null)
				mWebView.reload();
		}else if(id == R.id.webview_open){
			if(mWebView != null){
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// The URL is read at click time, so it reflects any navigation since the sheet was
				// created.
				Uri content_url = Uri.parse(mWebView.getUrl());
				intent.setData(content_url);
				startActivity(intent);
			}
		}
		// Every click closes the sheet, even when no WebView was set and no action ran.
		dismissAllowingStateLoss();
	}

}
