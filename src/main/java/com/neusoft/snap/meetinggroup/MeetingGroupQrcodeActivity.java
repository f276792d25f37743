/*
 * Shows a QR code whose text is the meeting sign-in URL with groupId and type query parameters,
 * drawn 240 dp square. The id and type come from the launching Intent; when the id is missing or
 * empty, the activity finishes at once.
 */
package com.neusoft.snap.meetinggroup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;

/**
 * 会议签到二维码：内容为该会议的签到地址，参会人扫码后签到
 */
public class MeetingGroupQrcodeActivity extends NmafFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_group_qrcode);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.meeting_qrcode_title_bar);
        titleBar.setTitle(getString(R.string.meeting_qrcode_title));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 调用方传入会议id和类型（"meeting"）
        String id = getIntent().getStringExtra("id");
        String type = getIntent().getStringExtra("type");
        // Finishing here keeps a QR code with an empty or "null" group id from being shown.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        // Values are appended without URL encoding, e.g. id g1 and type meeting give
        // "...?groupId=g1&type=meeting"; a missing type becomes the text "null".
        String content = UrlBuilder.getMeetingSignInUrlAlt() + "?groupId=" + id + "&type=" + type;
        // Converts 240 dp to pixels so the code has the same physical size at any screen density.
        int size = DisplayUtils.dip2px(this, 240);
        Bitmap qrBitmap = ImageUtils.createQrCodeBitmap(content, size, size);
        // When bitmap creation returns null, the image view keeps its layout default.
        if (qrBitmap != null) {
            ((ImageView) findViewById(R.id.meeting_qrcode_img)).setImageBitmap(qrBitmap);
        }
    }
}
