/*
 * Checks that a report reason was typed, showing a toast and stopping if it is empty. Otherwise it
 * shows the loading indicator and waits half a second on a background thread. It then switches
 * back to the main thread to hide the indicator, confirm with a success toast and close the
 * screen.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;

public class ReportActivity extends NmafFragmentActivity {
	private EditText et_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_layout);
		et_input = findViewById(R.id.et_report);
	}

	public void report(View view) {
		// The text is checked as typed, so a reason of only spaces is not empty and passes this
		// check.
		if (TextUtils.isEmpty(et_input.getText().toString())) {
			Toast.makeText(this, "举报理由不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The pause runs on the worker thread, which keeps the main thread responsive
					// while the loading indicator is visible.
					Thread.sleep(500);
					// UI work has to run on the main thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
