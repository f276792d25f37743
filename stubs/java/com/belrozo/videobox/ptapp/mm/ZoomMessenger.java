// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.mm.ZoomMessenger, its chat engine (the SDK
// is a host that is not rebuilt): it holds the local user, the buddies, the chats and the starred
// messages; the engine's side fills them through the set/add/star methods.
package com.belrozo.videobox.ptapp.mm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ZoomMessenger {
    private ZoomBuddy myself;
    private final Map<String, ZoomBuddy> buddies = new HashMap<>();
    private final Map<String, ZoomChatSession> sessions = new HashMap<>();
    private final Set<String> starredMessages = new HashSet<>();

    public ZoomBuddy getMyself() {
        return myself;
    }

    public ZoomBuddy getBuddyWithJID(String jid) {
        return buddies.get(jid);
    }

    public ZoomChatSession getSessionById(String sessionId) {
        return sessions.get(sessionId);
    }

    public boolean isStarMessage(String sessionId, long messageTime) {
        return starredMessages.contains(sessionId + "/" + messageTime);
    }

    public void setMyself(ZoomBuddy myself) {
        this.myself = myself;
    }

    public void addBuddy(ZoomBuddy buddy) {
        buddies.put(buddy.getJid(), buddy);
    }

    public void addSession(ZoomChatSession session) {
        sessions.put(session.getSessionId(), session);
    }

    public void starMessage(String sessionId, long messageTime) {
        starredMessages.add(sessionId + "/" + messageTime);
    }
}
