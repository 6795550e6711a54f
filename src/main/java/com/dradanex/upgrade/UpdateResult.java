/*
 * Carries one update description (app type, store and download URLs, force flag, version and
 * message) between UpdateChecker, UpgradeConfig and NewVersionActivity. It is Parcelable so it can
 * travel in an intent extra, and the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.dradanex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateResult implements Parcelable {
    private String appType;
    private String storeUrl;
    private String url;
    private boolean force;
    private String version;
    private String msg;

    public UpdateResult() {
    }

    /**
     * Field order here mirrors writeToParcel; reordering either side alone shifts every later
     * field.
     */
    protected UpdateResult(Parcel in) {
        appType = in.readString();
        storeUrl = in.readString();
        url = in.readString();
        // The force flag travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        force = in.readByte() != 0;
        version = in.readString();
        msg = in.readString();
    }

    public String getAppType() {
        return appType;
    }

    public String getMsg() {
        return msg;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public boolean isForce() {
        return force;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // storeUrl is left out of this text.
        return "UpdateResult{" +
                "appType='" + appType + '\'' +
                ", url='" + url + '\'' +
                ", force=" + force +
                ", version='" + version + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(appType);
        parcel.writeString(storeUrl);
        parcel.writeString(url);
        parcel.writeByte((byte) (force ? 1 : 0));
        parcel.writeString(version);
        parcel.writeString(msg);
    }

    /**
     * getParcelableExtra uses this creator to rebuild the object in NewVersionActivity.onCreate.
     */
    public static final Parcelable.Creator<UpdateResult> CREATOR = new Parcelable.Creator<UpdateResult>() {
        public UpdateResult createFromParcel(Parcel in) {
            return new UpdateResult(in);
        }

        public UpdateResult[] newArray(int size) {
            return new UpdateResult[size];
        }
    };
}
