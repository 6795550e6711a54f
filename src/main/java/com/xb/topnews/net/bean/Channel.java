/*
 * A channel's id and name. It is parcelable so it can travel in intents and bundles. Lombok adds
 * accessors, equals, hashCode and the no-argument constructor. It is also serialized into request
 * bodies by RequestParams.
 */
package com.xb.topnews.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 频道. A null or empty cid is the home channel.
 */
@NoArgsConstructor
@Data
public class Channel implements Parcelable {
    private String cid;
    private String name;

    protected Channel(Parcel in) {
        // The read order must match writeToParcel (cid, then name), or the fields swap.
        cid = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
