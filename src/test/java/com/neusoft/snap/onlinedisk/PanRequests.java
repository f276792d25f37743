/*
 * A test helper that talks to the disk server directly, without any screen, so a test can set up
 * folders and files and then check the result. The personal and group methods differ only in how
 * the URL is built from the action name. Both end in call, which posts the key-value pairs and
 * blocks until the JSON answer arrives. The upload, createDir and names methods are personal-disk
 * shortcuts built on top of call.
 */
package com.neusoft.snap.onlinedisk;

import static org.junit.Assert.assertTrue;

import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.utils.HttpRequestUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * Puts the disk in the state a test starts from, and reads it back, through the app's own HTTP
 * client and session: personal actions on the link URL, group and chat actions on the resource URL.
 */
public final class PanRequests {

    private PanRequests() {}

    public static JSONObject personal(String action, Object... keyValues) {
        return call(HttpRequestUtils.buildLinkUrl(action), keyValues);
    }

    public static JSONObject group(String action, Object... keyValues) {
        return call(HttpRequestUtils.buildResourceUrl(action), keyValues);
    }

    /** Uploads the file into a personal folder and returns its entry. */
    public static JSONObject upload(String pathId, File file) {
        // Returns null if the answer has no file entry.
        return personal("simpleupload", "pathId", pathId, "mfiles", file).optJSONObject("file");
    }

    public static String createDir(String parentId, String name) {
        // Returns the new folder's id, which later calls pass as a parentId or pathId.
        return personal("createdir", "parentId", parentId, "dirName", name).optJSONObject("dir").optString("id");
    }

    /** The names in a personal folder's listing, folders first. */
    public static String names(String parentId) {
        JSONObject list = personal("filelist", "parentId", parentId);
        StringBuilder sb = new StringBuilder();
        // Folders are appended before files. One folder and one file give "项目,二.txt", and an empty
        // folder gives an empty string.
        for (String key : new String[] {"dir", "file"}) {
            for (int i = 0; i < list.optJSONArray(key).length(); i++) {
                sb.append(sb.length() == 0 ? "" : ",").append(list.optJSONArray(key).optJSONObject(i).optString("name"));
            }
        }
        return sb.toString();
    }

    /** Posts to an absolute URL of the app's servers and waits for the JSON answer. */
    public static JSONObject call(String url, Object... keyValues) {
        RequestParams params = new RequestParams();
        try {
            // keyValues must alternate a String key and its value. A File is sent as a file part;
            // any other value is sent as its String.valueOf text.
            for (int i = 0; i < keyValues.length; i += 2) {
                if (keyValues[i + 1] instanceof File) {
                    params.put((String) keyValues[i], (File) keyValues[i + 1]);
                } else {
                    params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
                }
            }
        } catch (java.io.FileNotFoundException e) {
            // A missing file fails the test at the setup call, rather than later as a server
            // error.
            throw new AssertionError(e);
        }
        final JSONObject[] answer = new JSONObject[1];
        HttpRequestUtils.getClient().post(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failure answers with an empty object, so the wait below ends at once instead
                // of running out the timeout. Callers then find no fields in the answer.
                answer[0] = new JSONObject();
            }
        });
        // Polls for up to ten seconds for either callback. The array lets the handler pass its
        // result back to this thread.
        assertTrue(url + " did not answer", ScreenDriver.waitFor(() -> answer[0] != null, 10000));
        return answer[0];
    }
}
