/*
 * Shows the scanned text passed in the "qrCodeStr" extra and offers two ways out besides the back
 * button. If the text begins with either card prefix from QrCardUtils, the open-card button is
 * shown; it hands the text to QrCardUtils.handleQrCard and then closes. The rescan button returns
 * RESULT_OK with cmd=1 so the caller can start scanning again.
 */
package com.neusoft.snap.activities.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.utils.QrCardUtils;

/**
 * 扫描结果：显示二维码内容，名片二维码可打开对应的联系人或群；重新扫描时返回cmd=1
 */
public class QrcodeResultActivity extends NmafFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);
        final String qrCodeStr = getIntent().getStringExtra("qrCodeStr");

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.qrcode_result_title_bar);
        titleBar.setTitle(getString(R.string.qrcode_result_title));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.qrcode_result_text)).setText(qrCodeStr);

        View openCardBtn = findViewById(R.id.qrcode_result_open_card_btn);
        // A null extra counts as not a card, so the button stays hidden and its listener never
        // receives a null string.
        boolean isCard = qrCodeStr != null && (qrCodeStr.startsWith(QrCardUtils.PREFIX_USER_CARD)
                || qrCodeStr.startsWith(QrCardUtils.PREFIX_GROUP_CARD));
        openCardBtn.setVisibility(isCard ? View.VISIBLE : View.GONE);
        openCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCardUtils.handleQrCard(QrcodeResultActivity.this, qrCodeStr);
                finish();
            }
        });
        findViewById(R.id.qrcode_result_rescan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the title bar sets no result, so this is the only path that
                // carries cmd=1 back to the caller.
                setResult(RESULT_OK, new Intent().putExtra("cmd", 1));
                finish();
            }
        });
    }
}
