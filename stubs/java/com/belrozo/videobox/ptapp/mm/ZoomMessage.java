// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.mm.ZoomMessage (the SDK is a host that is
// not rebuilt): the file parts of a chat message.
package com.belrozo.videobox.ptapp.mm;

public class ZoomMessage {

    /** the local copy of a message's file (only the type is used) */
    public static class FileInfo {
    }

    /**
     * Progress of a file upload or download. state: 0 none, 1 and 10 running, 2 and 11 failed,
     * 3 and 12 paused, 4 and 13 done.
     */
    public static class FileTransferInfo {
        public long bitsPerSecond;
        public long transferredSize;
        public int prevError;
        public int state;
    }
}
