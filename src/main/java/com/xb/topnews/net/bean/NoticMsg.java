/*
 * Holds a notification message that Gson builds from JSON and Android passes between components as
 * a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order.
 * Enums travel as ordinals, with -1 for null, and the nested news reference is written as its own
 * Parcelable.
 */
package com.xb.topnews.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class NoticMsg implements Parcelable{
    @Getter
    @Setter
    private String msgId;
    @Getter
    @Setter
    private String title;
    @Getter
    @Setter
    private String text;
    @Getter
    @Setter
    @SerializedName("type")
    private MsgType msgType;
    /**
     * Gson fills this from the JSON key "news"; writeParcelable and readParcelable carry a null
     * value through as null.
     */
    @Getter
    @Setter
    @SerializedName("news")
    private NoticNews noticNews;
    @Getter
    @Setter
    private String link;

    @EqualsAndHashCode
    @ToString
    public static class NoticNews implements Parcelable {
        @Getter @Setter
        private long contentId;
        @Getter @Setter
        private News.ItemType itemType;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeLong(this.contentId);
            // The ordinal is written with -1 marking null, so reading maps -1 back to null and any
            // other value indexes ItemType.values(). Reordering the ItemType constants changes
            // what an existing parcel decodes to.
            parcel.writeInt(this.itemType == null ? -1 : this.itemType.ordinal());
        }

        protected NoticNews(Parcel in) {
            this.contentId = in.readLong();
            int tmpItemType = in.readInt();
            this.itemType = tmpItemType == -1 ? null : News.ItemType.values()[tmpItemType];
        }

        public static final Creator<NoticNews> CREATOR = new Creator<NoticNews>() {
            @Override
            public final NoticNews createFromParcel(Parcel source) {
                return new NoticNews(source);
            }

            @Override
            public final NoticNews[] newArray(int size) {
                return new NoticNews[size];
            }
        };
    }

    /**
     * Gson maps the JSON value "1" to NEWS; its ordinal 0 is what gets parceled.
     */
    public static enum MsgType {
        @SerializedName("1")
        NEWS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.msgId);
        parcel.writeString(this.title);
        parcel.writeString(this.text);
        parcel.writeInt(this.msgType == null ? -1 : this.msgType.ordinal());
        parcel.writeParcelable(this.noticNews, flags);
        parcel.writeString(this.link);
    }

    /**
     * No-argument constructor for Gson and plain creation; the Parcel constructor serves CREATOR.
     */
    public NoticMsg() {
    }

    protected NoticMsg(Parcel in) {
        this.msgId = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        int tmpMsgType = in.readInt();
        this.msgType = tmpMsgType == -1 ? null : MsgType.values()[tmpMsgType];
        // Passes NoticNews's class loader so readParcelable can locate NoticNews.CREATOR when it
        // rebuilds the nested object.
        this.noticNews = in.readParcelable(NoticNews.class.getClassLoader());
        this.link = in.readString();
    }

    public static final Creator<NoticMsg> CREATOR = new Creator<NoticMsg>() {
        @Override
        public final NoticMsg createFromParcel(Parcel source) {
            return new NoticMsg(source);
        }

        @Override
        public final NoticMsg[] newArray(int size) {
            return new NoticMsg[size];
        }
    };
}
