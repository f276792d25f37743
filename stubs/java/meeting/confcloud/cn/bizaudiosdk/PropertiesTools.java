// Stand-in for the BizConf meeting SDK's PropertiesTools (the SDK is a host that is not rebuilt): reads
// the SDK's properties file from the app's assets.
package meeting.confcloud.cn.bizaudiosdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesTools {
    private static Properties properties = new Properties();

    /**
     * Loads name from the assets; a file the app does not ship, or cannot read, leaves no
     * properties.
     */
    public static void getPropertiesIns(Context context, String name) {
        Properties loaded = new Properties();
        try {
            InputStream in = context.getAssets().open(name);
            try {
                loaded.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // no such asset
        }
        properties = loaded;
    }

    /**
     * null for a key the loaded file lacks.
     */
    public static String getStringValue(String key) {
        return properties.getProperty(key);
    }
}
