// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.PTAppProtos, its message types (the SDK is a
// host that is not rebuilt).
package com.belrozo.videobox.ptapp;

public class PTAppProtos {

    /**
     * A file shared from a storage service: type 1 Dropbox, 2 OneDrive, 3 Google Drive, 4 Box,
     * anything else a web link.
     */
    public static class FileIntegrationInfo {
        private final String fileName;
        private final long fileSize;
        private final int type;

        public FileIntegrationInfo(String fileName, long fileSize, int type) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public int getType() {
            return type;
        }
    }
}
