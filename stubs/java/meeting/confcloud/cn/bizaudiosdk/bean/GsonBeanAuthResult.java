// Stand-in for the BizConf meeting SDK's auth result bean (the SDK is a host that is not rebuilt):
// status 100 carries the SDK key and secret in data.
package meeting.confcloud.cn.bizaudiosdk.bean;

public class GsonBeanAuthResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int authId;
        private String key;
        private String secret;

        public DataBean(int authId, String key, String secret) {
            this.authId = authId;
            this.key = key;
            this.secret = secret;
        }

        public int getAuthId() {
            return authId;
        }

        public String getKey() {
            return key;
        }

        public String getSecret() {
            return secret;
        }
    }
}
