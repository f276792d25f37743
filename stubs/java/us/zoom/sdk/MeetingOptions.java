// Stand-in for the meeting SDK's meeting options base (the SDK is a host that is not rebuilt): the UI
// options AudioServers sets before a start or a join.
package us.zoom.sdk;

public class MeetingOptions {
    public String participant_id;
    public int invite_options;
    /** connect the audio on entry */
    public boolean dlS;
    public boolean no_video;
    public boolean no_titlebar;
    public boolean no_bottom_toolbar;
    public boolean no_invite;
    public boolean no_driving_mode;
    public boolean no_dial_in_via_phone;
    public boolean no_dial_out_to_phone;
    public int meeting_views_options;
}
