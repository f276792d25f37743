/*
 * Shows a fixed layout under a titled bar; the bar's left button closes the page.
 */
package com.neusoft.snap.activities.account;

import android.os.Bundle;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;

/**
 * 官方微信公众号的二维码
 */
public class WeChatQRActivity extends NmafFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All content comes from the layout resource; this class only sets the title and the back
        // action.
        setContentView(R.layout.activity_wechat_qr);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.wechat_qr_title_bar);
        titleBar.setTitle(getString(R.string.wechat_qr_title));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
