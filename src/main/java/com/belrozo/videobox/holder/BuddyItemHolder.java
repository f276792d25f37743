/*
 * Pairs an IMAddrBookItem with an MMZoomBuddyGroup, storing both in private fields exactly as
 * passed to the constructor.
 */
package com.belrozo.videobox.holder;

import com.belrozo.videobox.ptapp.mm.MMZoomBuddyGroup;
import com.belrozo.videobox.view.IMAddrBookItem;

public class BuddyItemHolder {
    private IMAddrBookItem addrBookItem;
    private MMZoomBuddyGroup buddyGroup;

    public BuddyItemHolder(IMAddrBookItem addrBookItem, MMZoomBuddyGroup buddyGroup) {
        this.addrBookItem = addrBookItem;
        this.buddyGroup = buddyGroup;
    }
}
