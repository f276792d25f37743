// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.mm.ZoomChatSession (the SDK is a host that
// is not rebuilt): a chat with a group or with one buddy.
package com.belrozo.videobox.ptapp.mm;

public class ZoomChatSession {
    private final String sessionId;
    private final ZoomGroup group;
    private final ZoomBuddy buddy;

    /**
     * A group chat has a group and no buddy, a one-to-one chat the other way round.
     */
    public ZoomChatSession(String sessionId, ZoomGroup group, ZoomBuddy buddy) {
        this.sessionId = sessionId;
        this.group = group;
        this.buddy = buddy;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isGroup() {
        return group != null;
    }

    public ZoomGroup getSessionGroup() {
        return group;
    }

    public ZoomBuddy getSessionBuddy() {
        return buddy;
    }
}
