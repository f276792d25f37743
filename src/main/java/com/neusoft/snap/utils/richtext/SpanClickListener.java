/*
 * Click target for one linked segment, passing the segment to a LinkClickListener chosen by
 * segment type.
 */
package com.neusoft.snap.utils.richtext;

import android.view.View;

public class SpanClickListener extends ClickListenerBase {

    private LinkTarget span;
    private LinkClickListener handler;

    public SpanClickListener(LinkTarget span, LinkClickListener handler){
        this.span = span;
        // A null handler falls back to the shared SpanActionRouter, so the field is never null
        // after construction.
        if(handler == null){
            this.handler = SpanActionRouter.getInstance();
        }else {
            this.handler = handler;
        }
    }

    @Override
    public void onClick(View widget) {
        if(handler == null){
            return;
        }
        if(span == null){
            return;
        }
        // 1: @提及，2: #话题#
        switch (span.getType()){
            case 1:
                handler.openProfile(span);
                break;
            case 2:
                handler.openTopic(span);
                break;
        }
    }
}
