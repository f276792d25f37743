/*
 * Shows a one-button tip dialog: each call builds a fresh untitled Dialog from the confirm_dialog
 * layout, puts dialogContent into its text view, wires the OK button to close it and shows it at
 * once.
 */
package com.neusoft.snap.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;

/**
 * 显示仅单击 ‘确定’按键操作的提示
 */
public class ConfirmDialog {

    public static void show(Context context, String dialogContent) {
        final Dialog dialog = new Dialog(context, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog);
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(dialogContent);
        ((Button) dialog.findViewById(R.id.okBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the only effect of OK; no result or callback reaches the caller.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
