// Stand-in for the meeting SDK's us.zoom.sdk.InMeetingLiveStreamController (the SDK is a host that is
// not rebuilt): the live stream of the meeting in progress. It keeps the stream's addresses and state
// and reports each change; no video is pushed anywhere.
package us.zoom.sdk;

import java.util.ArrayList;
import java.util.List;

public class InMeetingLiveStreamController {

    public enum MobileRTCLiveStreamStatus {
        IN_PROGRESS,
        ENDED
    }

    /** live-stream status listener */
    public interface a {
        void onLiveStreamStatusChange(MobileRTCLiveStreamStatus status);
    }

    private final List<a> listeners = new ArrayList<>();
    private MobileRTCLiveStreamStatus status = MobileRTCLiveStreamStatus.ENDED;
    private String streamUrl;
    private String streamKey;
    private String broadcastUrl;

    /**
     * Starts the live stream to streamUrl with streamKey; broadcastUrl is the watching page.
     */
    public MobileRTCSDKError H(String streamUrl, String streamKey, String broadcastUrl) {
        if (!ap.aCB().getInMeetingService().isMeetingConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USAGE;
        }
        if (streamUrl == null || streamUrl.length() == 0) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        this.streamUrl = streamUrl;
        this.streamKey = streamKey;
        this.broadcastUrl = broadcastUrl;
        setStatus(MobileRTCLiveStreamStatus.IN_PROGRESS);
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public MobileRTCSDKError stopLiveStream() {
        if (status != MobileRTCLiveStreamStatus.IN_PROGRESS) {
            return MobileRTCSDKError.SDKERR_WRONG_USAGE;
        }
        streamUrl = null;
        streamKey = null;
        broadcastUrl = null;
        setStatus(MobileRTCLiveStreamStatus.ENDED);
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public void a(a listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The meeting ended: a running stream ends with it.
     */
    void onMeetingEnded() {
        if (status == MobileRTCLiveStreamStatus.IN_PROGRESS) {
            stopLiveStream();
        }
    }

    private void setStatus(final MobileRTCLiveStreamStatus newStatus) {
        status = newStatus;
        for (final a l : new ArrayList<>(listeners)) {
            ap.post(new Runnable() {
                @Override
                public void run() {
                    l.onLiveStreamStatusChange(newStatus);
                }
            });
        }
    }
}
