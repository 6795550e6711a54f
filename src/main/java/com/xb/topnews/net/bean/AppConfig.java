/*
 * Holds the app configuration that Gson maps from JSON, with nested classes for channel lists,
 * setting flags, contact handles, home menu entries and a startup activity. Lombok's @Data
 * generates accessors, equals, hashCode and toString for each class, and @SerializedName maps JSON
 * keys that differ from field names, such as cidinfo onto channelInfo. StartupActivity also
 * implements Parcelable so it can be written to a Parcel and read back.
 */
package com.xb.topnews.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dradanex.upgrade.UpdateResult;

import lombok.Data;

@Data
public class AppConfig {

    @SerializedName("cidinfo")
    private ChannelInfo channelInfo;
    private Setting setting;
    private String uid;
    private UpdateResult update;
    private StartupActivity startupActivity;

    /**
     * 频道列表
     */
    @Data
    public static class ChannelInfo {
        @SerializedName("cids")
        private Channel[] myChannels;
        @SerializedName("other_cids")
        private Channel[] otherChannels;
        @SerializedName("catlist_ver")
        private int version;
    }

    @Data
    public static class Setting {
        private ReportStat reportStat;
        private Contact contact;
        private boolean pending;
        private UploadLog uploadLog;
        private String activityCenter;
        private boolean keepLive;
        private SDK sdk;
        private boolean trans;
        private HomeMenu[] homeMenus;

        /**
         * 上报数据
         */
        @Data
        public static class ReportStat {
            private boolean applist;
            private boolean account;
            private boolean location;
        }

        /**
         * Every flag defaults to true. Gson builds this class through its implicit no-arg
         * constructor, so the initializers run and a key missing from the JSON leaves its flag
         * enabled.
         */
        @Data
        public static class UploadLog {
            private boolean api = true;
            private boolean image = true;
            private boolean branch = true;
            private boolean newsDetail = true;
        }

        /**
         * The same default-true rule as UploadLog applies to these flags.
         */
        @Data
        public static class SDK {
            private boolean branchDl = true;
            private boolean firebaseDl = true;
            private boolean facebookDl = true;
            private boolean appsFlyer = true;
        }

        @Data
        public static class HomeMenu {
            private String icon;
            private String title;
            private String url;
            private int badge;
        }
    }

    @Data
    public static class Contact {
        private String facebook;
        private String zalo;
    }

    @Data
    public static class StartupActivity implements Parcelable {
        private String id;
        private String url;

        /**
         * Reads fields in the same order writeToParcel writes them, id then url. Changing either
         * order would swap the two strings.
         */
        protected StartupActivity(Parcel in) {
            id = in.readString();
            url = in.readString();
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Android uses this static CREATOR field to rebuild instances from a Parcel. newArray only
         * allocates an array of the given size, with every slot null.
         */
        public static final Creator<StartupActivity> CREATOR = new Creator<StartupActivity>() {
            @Override
            public StartupActivity createFromParcel(Parcel in) {
                return new StartupActivity(in);
            }

            @Override
            public StartupActivity[] newArray(int size) {
                return new StartupActivity[size];
            }
        };
    }
}
