// Stand-in for the Cordova web host's plug-in API: what a plug-in sees of its host.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
