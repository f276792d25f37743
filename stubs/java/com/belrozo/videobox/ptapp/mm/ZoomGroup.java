// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.mm.ZoomGroup (the SDK is a host that is not
// rebuilt): a group chat.
package com.belrozo.videobox.ptapp.mm;

public class ZoomGroup {
    private final String groupName;

    public ZoomGroup(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
