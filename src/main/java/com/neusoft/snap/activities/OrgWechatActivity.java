/*
 * Shows one drawable resource, passed by id in the "drawableId" extra, in an image view and lets
 * the user save it to the device gallery. launch builds the intent, and onCreate reads the id into
 * drawableResId and shows the image. A long press on the image opens showImageMenu, whose save
 * entry calls saveImage. drawableResId is the state these share: saveImage reloads the same
 * resource from it rather than reading the bitmap back from the view.
 */
package com.neusoft.snap.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.ToastUtils;

public class OrgWechatActivity extends NmafFragmentActivity {
    /**
     * Resource id from the "drawableId" extra. A value of 0 means no image was passed, so nothing
     * is shown and no long-press menu is attached.
     */
    private int drawableResId;
    private ImageView qrCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_wechat);

        drawableResId = getIntent().getIntExtra("drawableId", 0);
        qrCodeView = (ImageView) findViewById(R.id.org_wechat_qrcode);
        // Guarding on 0 keeps getDrawable from being called with a missing id. It also leaves
        // saveImage unreachable, because the long-press listener is never set.
        if (drawableResId != 0) {
            qrCodeView.setImageDrawable(getResources().getDrawable(drawableResId));
            qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showImageMenu();
                    return false;
                }
            });
        }
    }

    /**
     * A null context is ignored silently, and no activity is started.
     */
    public static void launch(Context context, int drawableId) {
        if (context != null) {
            Intent intent = new Intent(context, OrgWechatActivity.class);
            intent.putExtra("drawableId", drawableId);
            context.startActivity(intent);
        }
    }

    /**
     * 弹出长按照片菜单
     */
    public void showImageMenu() {
        // The dialog uses the shared image-operation layout, which has save, share and forward
        // entries. Only save is left visible here.
        final Dialog dialog = new Dialog(getActivity(), R.style.long_click_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_operate);
        TextView save = (TextView) dialog.findViewById(R.id.image_operate_save);
        TextView share = (TextView) dialog.findViewById(R.id.image_operate_share);
        TextView forward = (TextView) dialog.findViewById(R.id.image_operate_forward);
        // 只显示保存，隐藏分享和转发
        share.setVisibility(View.GONE);
        forward.setVisibility(View.GONE);
        // 点击保存到本机
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu closes at once, and the outcome of the save is reported later through a
                // toast.
                dialog.dismiss();
                saveImage();
            }
        });
        forward.setVisibility(View.GONE);
        // 点击转发朋友
        forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 保存图片到本机
     */
    private void saveImage() {
        Bitmap bitmap = null;
        try {
            // The cast assumes the resource is a BitmapDrawable. Only a missing resource is
            // caught; in that case bitmap stays null, so nothing is saved and no toast appears.
            bitmap = ((BitmapDrawable) getResources().getDrawable(drawableResId)).getBitmap();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            ImageUtils.saveBitmapToGallery(getActivity(), bitmap, new ImResultCallback() {
                @Override
                public void onSuccess(Object responseInfo) {
                    // The success toast names the folder returned by StoragePaths.getSaveDir(). It
                    // is shown with the application context rather than this activity.
                    String result = StoragePaths.getSaveDir().getAbsolutePath();
                    ToastUtils.showToastOnUiThread(SnapApplication.context, "图片已保存至" + result + "文件夹");
                }

                @Override
                public void onError(int errorCode, String msg) {
                    ToastUtils.showToastOnUiThread(SnapApplication.context, "图片保存na失败");
                }
            });
        }
    }
}
