/*
 * Wraps one MMZoomBuddyGroup given to the constructor and keeps it in a private field.
 */
package com.belrozo.videobox.holder;

import com.belrozo.videobox.ptapp.mm.MMZoomBuddyGroup;

public class BuddyGroupHolder {
    private MMZoomBuddyGroup buddyGroup;

    public BuddyGroupHolder(MMZoomBuddyGroup buddyGroup) {
        this.buddyGroup = buddyGroup;
    }
}
