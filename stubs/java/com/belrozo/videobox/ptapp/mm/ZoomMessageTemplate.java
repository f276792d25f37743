// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate (the SDK is a host
// that is not rebuilt): which card-template items this client can show.
package com.belrozo.videobox.ptapp.mm;

import java.util.Arrays;
import java.util.List;

public class ZoomMessageTemplate {
    /** the newest template version this client reads */
    private static final int SUPPORTED_VERSION = 1;
    private static final List<String> SUPPORTED_TYPES = Arrays.asList("message", "select", "fields",
            "attachments", "actions");

    public boolean isSupportItem(String type, int version) {
        return type != null && SUPPORTED_TYPES.contains(type) && version <= SUPPORTED_VERSION;
    }
}
