// Stand-in for the meeting SDK's com.belrozo.videobox.ZMBaseService, the base of its services (the SDK
// is a host that is not rebuilt); it adds nothing to Service.
package com.belrozo.videobox;

import android.app.Service;

public abstract class ZMBaseService extends Service {
}
