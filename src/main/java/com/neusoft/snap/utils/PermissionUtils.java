/*
 * Shows confirmation dialogs about missing permissions whose confirm button calls
 * t.gotoAppSettings, and offers a runtime permission check. Static state is shared:
 * callbackMethods is filled once when the class loads, and lastPromptTime gates the camera dialog.
 * The voice, location, contact and audio-video dialogs call PermissionCallback.onDismiss from
 * either button, the QR-code dialog only from cancel, while the camera and storage dialogs take no
 * callback. getDeniedPermissionCount hands a fixed list of 24 permission names to com.e.a.a.e.a.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;

import java.lang.reflect.Method;

public class PermissionUtils {

    /**
     * Millisecond timestamp read by showCameraPermissionDialog; it must be set within 50 ms before
     * that call, since at its default 0 the check fails.
     */
    public static long lastPromptTime;

    /**
     * Maps an int request code to a reflectively found Method; only key 101 is ever stored here.
     */
    public static SparseArray<Method> callbackMethods;

    static {
        callbackMethods = new SparseArray<>();

        try {
            // Resolved by name at class load; if the class or its public gotoCamera(Activity)
            // method is missing, the exception is printed and the map stays empty.
            Class<?> cls = Class.forName("com.neusoft.snap.utils.t");

            //打开照相机
            Method method = cls.getMethod("gotoCamera", Activity.class);
            callbackMethods.put(101, method);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runtime permission checks exist only from API 23, so older releases always report granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        int checkSelfPermission = ContextCompat.checkSelfPermission(context, permission);

        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    public static void showCameraPermissionDialog(final Activity activity) {
        // 仅在距上次提示不超过50毫秒时弹出
        boolean exit = System.currentTimeMillis() - lastPromptTime <= 50;
        // Example: lastPromptTime 1000 and now 1040 gives 40 ≤ 50, so the dialog shows; at 1060
        // nothing happens.
        if (exit) {
            // No cancel listener is set, so only the confirm button has custom behaviour.
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setContentGravity(Gravity.CENTER);
            dialog.setContentText(R.string.permission_camera);
            dialog.setConfirmText(R.string.permission_go_to_set);
            dialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    t.gotoAppSettings(activity);
                }
            });
            dialog.show();
        }
    }

    /**
     * The callback is optional; on confirm, t.gotoAppSettings runs before onDismiss.
     */
    public static void showVoicePermissionDialog(final Activity activity, final PermissionCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setContentText(R.string.permission_voice);
        dialog.setConfirmText(R.string.permission_go_to_set);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.gotoAppSettings(activity);
                if (null != callback) {
                    callback.onDismiss();
                }
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onDismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Lets callers react when one of these dialogs is closed through a button.
     */
    public interface PermissionCallback {
        void onDismiss();
    }

    /**
     * Same button wiring as showVoicePermissionDialog, with the location text.
     */
    public static void showLocationPermissionDialog(final Activity activity, final PermissionCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setContentText(R.string.permission_location);
        dialog.setConfirmText(R.string.permission_go_to_set);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.gotoAppSettings(activity);
                if (null != callback) {
                    callback.onDismiss();
                }
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onDismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same button wiring as showVoicePermissionDialog, with the contacts text.
     */
    public static void showContactPermissionDialog(final Activity activity, final PermissionCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setContentText(R.string.permission_contact);
        dialog.setConfirmText(R.string.permission_go_to_set);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.gotoAppSettings(activity);
                if (null != callback) {
                    callback.onDismiss();
                }
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onDismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same button wiring as showVoicePermissionDialog, with the audio-video text.
     */
    public static void showAudioVideoPermissionDialog(final Activity activity, final PermissionCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setContentText(R.string.permission_audio_video);
        dialog.setConfirmText(R.string.permission_go_to_set);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.gotoAppSettings(activity);
                if (null != callback) {
                    callback.onDismiss();
                }
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onDismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Here confirm calls only t.gotoAppSettings; onDismiss fires only from the cancel button.
     */
    public static void showQrCodePermissionDialog(final Activity activity, final PermissionCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setContentText(R.string.permission_qrcode);
        dialog.setConfirmText(R.string.permission_go_to_set);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.gotoAppSettings(activity);
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onDismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Takes no callback and sets no cancel listener, so callers are not told when it closes.
     */
    public static void showStoragePermissionDialog(final Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setContentText(R.string.permission_storage);
        dialog.setConfirmText(R.string.permission_go_to_set);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.gotoAppSettings(activity);
            }
        });
        dialog.show();
    }

    public static int getDeniedPermissionCount(Activity context) {
        // Passes the activity and the 24 permission names to com.e.a.a.e.a and returns the size()
        // of the collection it returns.
        return com.e.a.a.e.a(context, "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR",
                "android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.GET_ACCOUNTS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG",
                "android.permission.WRITE_CALL_LOG", "com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission.USE_SIP",
                "android.permission.PROCESS_OUTGOING_CALLS", "android.permission.BODY_SENSORS", "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").size();
    }

}
