/*
 * A certification result screen whose only action is the title bar's left button. That button
 * closes the screen and, unless the "isfinish" extra was true, first opens
 * MemCertifyStateActivity. start() is the launcher that sets this extra.
 */
package com.neusoft.snap.certify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.certify.MemCertifyState.MemCertifyStateActivity;

/**
 * 认证结果页
 *
 *
 */

public class CertifyResultActivity extends NmafFragmentActivity{

    /**
     * Stays false when the screen is launched without the extra, which means the state screen is
     * opened on exit.
     */
    private boolean isFinishMode = false;

    public static void start(Context context, boolean isFinish) {
        Intent intent = new Intent(context, CertifyResultActivity.class);
        intent.putExtra("isfinish", isFinish);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certify_result);
        Intent intent = getIntent();
        if (intent.hasExtra("isfinish")) {
            isFinishMode = intent.getBooleanExtra("isfinish", false);
        }
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.certify_result_title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishMode) {
                    // In the default mode the user lands on the membership state screen rather
                    // than whatever screen lies underneath.
                    startActivity(new Intent(CertifyResultActivity.this, MemCertifyStateActivity.class));
                }
                CertifyResultActivity.this.finish();
            }
        });
    }
}
