// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.ap, the SDK root (the SDK is a host that is not
// rebuilt): initialization answers success, and it hands out the meeting service, the settings and the
// in-meeting service. Listeners are called on the main thread.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ap {
    private static final String VERSION = "4.1.0-standin";
    private static ap instance;

    private final r meetingService = new r();
    private final u meetingSettings = new u();
    private final InMeetingService inMeetingService = new InMeetingService();
    private boolean initialized;

    public static synchronized ap aCB() {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Initializes the SDK with the key and secret the auth returned and reports the result to
     * listener.
     */
    public void a(Context context, String appKey, String appSecret, String webDomain, final as listener,
                  boolean enableLog) {
        initialized = true;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onZoomSDKInitializeResult(0, 0);
                }
            });
        }
    }

    public r aCE() {
        return meetingService;
    }

    public u aCH() {
        return meetingSettings;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }

    public String getVersion(Context context) {
        return VERSION;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
