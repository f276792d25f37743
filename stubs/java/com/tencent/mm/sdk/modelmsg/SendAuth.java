// Stand-in for the WeChat open SDK (sign-in and share service; plain stand-in): the sign-in
// answer, carrying the code the app's server trades for the user's WeChat account.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /**
     * Only Resp with code exists here. The library's SendAuth also has Req, and its Resp carries
     * more fields, such as state.
     */
    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
