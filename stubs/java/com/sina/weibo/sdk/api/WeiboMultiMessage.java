// Stand-in for the Weibo SDK (share service; plain stand-in): one share message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    /**
     * Only mediaObject exists here. The library's message also has text and image objects.
     */
    public WebpageObject mediaObject;
}
