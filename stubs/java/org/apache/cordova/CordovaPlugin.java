// Stand-in for the Cordova web host's plug-in API: the base of a plug-in. The host hands it the
// CordovaInterface and calls execute with the raw argument text; each execute form parses the
// arguments one step further (String -> JSONArray -> CordovaArgs) and the last one handles no
// action, so a plug-in overrides the form it wants. The shouldAllow* answers are the plug-in's say
// on what the web view may load or reach: null leaves it to the host.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public CordovaInterface cordova;

    public void initialize(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    public Boolean shouldAllowBridgeAccess(String url) {
        return null;
    }

    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return execute(action, new CordovaArgs(args), callbackContext);
    }

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
