// Stand-in for the BizConf meeting SDK's SharedPreferencesTools (the SDK is a host that is not rebuilt):
// the in-meeting prompt and live-stream settings, kept in the SDK's preferences file.
package meeting.confcloud.cn.bizaudiosdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

public enum SharedPreferencesTools {
    INSTANCE;

    private static final String FILE = "bizconf_sdk_settings";
    private static final String KEY_DISABLE_PROMPT_TIME = "disable_prompt_time";
    private static final String KEY_PROMPT_TEXT = "prompt_text";
    private static final String KEY_SHOW_LIVE_STREAM = "show_live_stream";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** disable the prompt time */
    public void putBoolean(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_DISABLE_PROMPT_TIME, value).apply();
    }

    public boolean getBoolean(Context context) {
        return prefs(context).getBoolean(KEY_DISABLE_PROMPT_TIME, false);
    }

    /** the prompt text */
    public void putSeting(Context context, String value) {
        prefs(context).edit().putString(KEY_PROMPT_TEXT, value).apply();
    }

    public String getString(Context context) {
        return prefs(context).getString(KEY_PROMPT_TEXT, "");
    }

    public void putLivestreamBoolean(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_SHOW_LIVE_STREAM, value).apply();
    }

    public boolean getLiveStreamBoolean(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_LIVE_STREAM, false);
    }
}
