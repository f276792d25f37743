/*
 * Wraps one string, jid, which the constructor stores in a private field.
 */
package com.belrozo.videobox.holder;

public class JidHolder {
    private String jid;

    public JidHolder(String jid) {
        this.jid = jid;
    }
}
