/*
 * Holds a device's registration data for two transports: Gson JSON, using the short keys in
 * SerializedName, and Parcel for AIDL calls between processes. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order. osType, timestamp and
 * secret are not parcelled, so a copy rebuilt from a Parcel has osType "1", timestamp 0 and a null
 * secret. Fields without SerializedName, such as appName and nonParty, still appear in the JSON
 * under their Java field names unless the Gson setup excludes them.
 */
package com.neusoft.saca.cloudpush.sdk.service.aidl;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * 描述：设备注册信息，可实现Parcelable接口，使用aidl进行跨进程传输
 *      由于registion 提交数据的字段名希望越短越好，所以使用SerializedName来对应json的字段名。
 */
public class RegInfo implements Parcelable{

    private static final String MF_HUAWEI = "HUAWEI";

    private static final String MF_XIAOMI = "Xiaomi";

    @SerializedName("OS")
    private String osType = "1";

    @SerializedName("AID")
    private String appKey;

    @SerializedName("DT")
    private String deviceToken;

    @SerializedName("UID")
    private String uniqueId;

    @SerializedName("PKG")
    private String appPackageName;

    @SerializedName("MK")
    private String maker;

    @SerializedName("TS")
    private long timestamp;

    @SerializedName("SEC")
    private String secret;

    @SerializedName("ANM")
    private String aliasName;

    /**
     * 手机邮件地址
     */
    @SerializedName("MA")
    private String mail;

    /**
     * 手机号码
     */
    @SerializedName("PN")
    private String phone;

    private String appName;

    private String appId;

    private String broadcastAction;

    /**
     * Written and read as the last int in the Parcel.
     */
    private int nonParty = 0;

    /**
     * Reads must mirror writeToParcel exactly; adding a field means changing both methods in the
     * same position.
     */
    public RegInfo(Parcel in) {
        this.appKey = in.readString();
        this.appName = in.readString();
        this.appId = in.readString();
        this.appPackageName = in.readString();
        this.broadcastAction = in.readString();
        this.deviceToken = in.readString();
        this.uniqueId = in.readString();
        this.maker = in.readString();
        this.aliasName = in.readString();
        this.mail = in.readString();
        this.phone = in.readString();
        this.nonParty = in.readInt();
    }

    /**
     *
     * @param _appKey 应用程序ID
     * @param _deviceToken 设备唯一标识编号
     * @param _uniqueId 设备唯一编号
     * @param _appPackageName 应用的包名称
     */
    public RegInfo(String _appKey, String _deviceToken, String _uniqueId, String _appPackageName) {
        this.appKey = _appKey;
        this.deviceToken = _deviceToken;
        this.uniqueId = _uniqueId;
        this.appPackageName = _appPackageName;
        // Wall-clock milliseconds at construction; only this constructor sets the timestamp.
        this.timestamp = Calendar.getInstance().getTimeInMillis();
        // The manufacturer is compared case-insensitively with the two constants. Those two get a
        // ":" separator, which setDefaultManuFacturer treats as "already has a maker" and leaves
        // alone. Any other maker gets "-", for example manufacturer "Acme" and model "X1" give
        // "Acme-X1".
        if (Build.MANUFACTURER.equalsIgnoreCase(MF_HUAWEI) || Build.MANUFACTURER.equalsIgnoreCase(MF_XIAOMI)) {
            this.maker = Build.MANUFACTURER + ":" + Build.MODEL;
        }
        else {
            this.maker = Build.MANUFACTURER + "-" + Build.MODEL;
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMaker() {
        return maker;
    }

    public void setMaker(String maker) {
        this.maker = maker;
    }

    /**
     * 设置厂商名称，如果当前maker字段中没厂商信息，在maker名称前加上厂商名称；
     * 如果已有厂商信息，则不做任何变动
     */
    public void setDefaultManuFacturer(String manuFacturer) {
        // A null maker is left null. Otherwise the prefix is joined with no separator, so prefix
        // "M" turns "Acme-X1" into "MAcme-X1".
        if (this.maker!=null && this.maker.indexOf(":") < 0 ) {
            this.maker = manuFacturer + maker;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getBroadcastAction() {
        return broadcastAction;
    }

    public void setBroadcastAction(String broadcastAction) {
        this.broadcastAction = broadcastAction;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getNonParty() {
        return nonParty;
    }

    public void setNonParty(int nonParty) {
        this.nonParty = nonParty;
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are in the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appKey);
        dest.writeString(this.appName);
        dest.writeString(this.appId);
        dest.writeString(this.appPackageName);
        dest.writeString(this.broadcastAction);
        dest.writeString(this.deviceToken);
        dest.writeString(this.uniqueId);
        dest.writeString(this.maker);
        dest.writeString(this.aliasName);
        dest.writeString(this.mail);
        dest.writeString(this.phone);
        dest.writeInt(this.nonParty);
    }

    /**
     * Parcelable requires this static field; newArray lets the framework build typed arrays of
     * RegInfo.
     */
    public static final Creator<RegInfo> CREATOR = new Parcelable.Creator<RegInfo>(){
        @Override
        public RegInfo createFromParcel(Parcel source) {
            return new RegInfo(source);
        }

        @Override
        public RegInfo[] newArray(int size) {
            return new RegInfo[size];
        }
    };

}
