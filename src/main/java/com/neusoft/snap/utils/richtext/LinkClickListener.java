/*
 * Handles clicks on mentions and topics. Each open method forwards to its on...Click counterpart
 * by default, and those do nothing, so an implementation that overrides neither ignores the click.
 */
package com.neusoft.snap.utils.richtext;

/**
 * 点击富文本中的@提及或#话题#时的处理。SpanClickListener调用openProfile/openTopic，
 * 实现方可重写这两个方法，或重写onUserClick/onTopicClick。
 */
public interface LinkClickListener {

    default void openProfile(LinkTarget target) {
        onUserClick(target);
    }

    default void openTopic(LinkTarget target) {
        onTopicClick(target);
    }

    default void onUserClick(LinkTarget target) {
    }

    default void onTopicClick(LinkTarget target) {
    }
}
