/*
 * Shows a received file-integration message and, when the item sits in the starred-message list,
 * adds a title bar naming the chat, the sender and the time. The base constructor calls initView,
 * which this class overrides to pick up the title views after the base views. It also calls
 * inflateLayout, overridden here to load the incoming layout. setMessageItem lets the base class
 * bind the file row first and then applies the starred title, so the title logic can hide the
 * screen name the base may have just shown.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.BuddyNameUtil;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import us.zoom.androidlib.util.StringUtil;
import us.zoom.androidlib.util.TimeUtil;
import us.zoom.app.R;

public class MMMessageFileIntegrationFromView extends MMMessageFileIntegrationView {
    /** title */
    private LinearLayout titleLayout;
    /**
     * These fields have no initializers, so the values initView assigns while the base constructor
     * runs are not reset when this class's own field setup runs afterwards.
     */
    private LinearLayout contactLayout;
    private TextView contactNameView;
    private LinearLayout groupLayout;
    private TextView groupContactView;
    private TextView groupNameView;
    private TextView timeView;

    public MMMessageFileIntegrationFromView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMMessageFileIntegrationFromView(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.zm_mm_message_file_integration_from, this);
    }

    @Override
    protected Drawable getMesageBackgroudDrawable() {
        // Starred items of message type 11 get a bubble built with its fourth flag false, as the
        // outgoing view always builds it; every other item gets the flag true.
        if(messageItem!= null && messageItem.isInStarredList && messageItem.messageType == 11) {
            return new MessageBackgroundDrawable(getContext(), 0, messageItem.isContinuousMessage, false, 0, 0, 0, 0);
        }
        return new MessageBackgroundDrawable(getContext(), 0, messageItem.isContinuousMessage, true, 0, 0, 0, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        titleLayout = findViewById(R.id.zm_starred_message_list_item_title_linear);
        contactLayout = findViewById(R.id.zm_starred_message_list_item_contact_linear);
        contactNameView = findViewById(R.id.zm_starred_message_list_item_contact_name);
        groupLayout = findViewById(R.id.zm_starred_message_list_item_group_linear);
        groupContactView = findViewById(R.id.zm_starred_message_list_item_group_contact);
        groupNameView = findViewById(R.id.zm_starred_message_list_item_group_name);
        timeView = findViewById(R.id.zm_starred_message_list_item_time);
    }


    /**
     * Returns before writing any title text when the messenger, the current user or the session
     * cannot be found, so text from an earlier bind stays in those views.
     */
    public void setStarredMessage(ChatMessageItem messageItem) {
        if (messageItem.isInStarredList) {
            titleLayout.setVisibility(View.VISIBLE);
            // The title bar carries the sender, so the bubble's own screen name is hidden.
            screenNameView.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.GONE);
            return;
        }

        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomBuddy myself = zoomMessenger.getMyself();
        if (myself == null) {
            return;
        }

        ZoomChatSession session = zoomMessenger.getSessionById(messageItem.sessionId);
        if (session == null) {
            return;
        }

        if (messageItem.isGroupMessage) {
            contactLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
            ZoomGroup group = session.getSessionGroup();
            if (group != null)
                groupNameView.setText(group.getGroupName());
        } else {
            contactLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            // In a one-to-one chat the session buddy's display name goes into groupNameView; with
            // no buddy and a session id equal to the user's own jid, the chat is with oneself and
            // the user's own display name is used.
            ZoomBuddy buddy = session.getSessionBuddy();
            if (buddy != null)
                groupNameView.setText(BuddyNameUtil.getMyDisplayName(buddy));
            else {
                if (TextUtils.equals(messageItem.sessionId, myself.getJid())) {
                    groupNameView.setText(BuddyNameUtil.getMyDisplayName(myself));
                }
            }
        }
        timeView.setText(TimeUtil.formatDateTime(getContext(), messageItem.messageTime));
        String contact = messageItem.senderName;
        // When the sender jid matches the user's own jid, the localized "you" label replaces the
        // sender name. Both contact views get the same text because only one of their layouts is
        // visible.
        if (StringUtil.isSameString(myself.getJid(), messageItem.senderJid)) {
            contact = getContext().getString(R.string.zm_lbl_content_you);
        }

        groupContactView.setText(contact);
        contactNameView.setText(contact);
    }

    @Override
    public void setMessageItem(ChatMessageItem messageItem) {
        // super runs first because it may make screenNameView visible for incoming group messages;
        // setStarredMessage then hides it again for starred items.
        super.setMessageItem(messageItem);
        setStarredMessage(messageItem);
    }

}
