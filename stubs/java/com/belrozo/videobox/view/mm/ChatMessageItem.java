// Stand-in for the meeting SDK's com.belrozo.videobox.view.mm.ChatMessageItem (the SDK is a host that is
// not rebuilt): one chat message as the chat rows bind it.
package com.belrozo.videobox.view.mm;

import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTAppProtos;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.view.IMAddrBookItem;

import us.zoom.androidlib.util.StringUtil;

public class ChatMessageItem {
    public String sessionId;
    public long messageTime;
    public int messageType;
    /** 1 sending, 4 and 5 failed */
    public int messageState;
    public String senderJid;
    public String senderName;
    public boolean isGroupMessage;
    public boolean isContinuousMessage;
    public boolean isInStarredList;
    public PTAppProtos.FileIntegrationInfo fileIntegrationInfo;
    public ZoomMessage.FileInfo fileInfo;
    public ZoomMessage.FileTransferInfo fileTransferInfo;
    public String localFilePath;
    /** built from the sender once, when the row first needs its address-book photo */
    public IMAddrBookItem addrBookItem;

    /**
     * A message someone other than the local user sent.
     */
    public boolean isIncomingMessage() {
        ZoomBuddy myself = PTApp.getInstance().getZoomMessenger().getMyself();
        return myself == null || !StringUtil.isSameString(myself.getJid(), senderJid);
    }
}
