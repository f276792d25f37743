/*
 * Every method has a default, so a listener implements only what it needs. Each name forwards to
 * the next one. The topic chain ends at null, and the message and error chains end at empty
 * bodies. Overriding an early link bypasses everything after it in that chain.
 */
package com.neusoft.nmaf.im;

import com.neusoft.nmaf.im.beans.ReceivedMessageBean;

/**
 * topic监听：ImProvider按getTopic()登记，收到目的地包含在topic中的消息时回调。
 * 各页面实现时用过几种方法名，默认实现把它们串起来，覆盖其中任一个即可。
 */
public interface ImTopicListener {

    default String getTopic() {
        return getTopicKey();
    }

    default String getTopicKey() {
        return topicKey();
    }

    /**
     * A listener that overrides none of the topic methods reports a null topic.
     */
    default String topicKey() {
        return null;
    }

    /** JSON消息 */
    default void onMessage(ReceivedMessageBean message) {
        onTopicMessage(message);
    }

    default void onTopicMessage(ReceivedMessageBean message) {
        onReceived(message);
    }

    default void onReceived(ReceivedMessageBean message) {
        onMessageReceived(message);
    }

    default void onMessageReceived(ReceivedMessageBean message) {
    }

    /** 消息体为字符串时 */
    default void onStrMessage(String str) {
        onReceivedText(str);
    }

    default void onReceivedText(String str) {
        onResult(str);
    }

    default void onResult(String str) {
    }

    default void onError(String error) {
        onTopicError(error);
    }

    default void onTopicError(String error) {
        onFailure(error);
    }

    default void onFailure(String error) {
    }
}
