// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.an, the parameters of a meeting started by an
// API user (the SDK is a host that is not rebuilt).
package us.zoom.sdk;

public class an {
    public String userId;
    public String displayName;
    /** meeting number */
    public String dmF;
    /** user token */
    public String dmH;
    /** user type */
    public int dmI;
    /** host token */
    public String dmJ;
}
