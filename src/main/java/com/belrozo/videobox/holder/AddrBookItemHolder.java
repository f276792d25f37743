/*
 * Wraps one IMAddrBookItem given to the constructor and keeps it in a private field.
 */
package com.belrozo.videobox.holder;

import com.belrozo.videobox.view.IMAddrBookItem;

public class AddrBookItemHolder {
    private IMAddrBookItem addrBookItem;

    public AddrBookItemHolder(IMAddrBookItem addrBookItem) {
        this.addrBookItem = addrBookItem;
    }
}
