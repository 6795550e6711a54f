/*
 * Holds a user's id, avatar and nickname and lets Android pass it between components as a
 * Parcelable, with Lombok supplying accessors, equals and toString.
 */
package com.xb.topnews.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 用户
 */
@EqualsAndHashCode
@ToString
public class User implements Parcelable{
    @Getter @Setter
    private long id;

    @Getter @Setter
    private String avatar;

    @Getter @Setter
    private String nickname;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (id, avatar, nickname);
     * changing one side without the other misaligns every later field.
     */
    protected User(Parcel in) {
        this.id = in.readLong();
        this.avatar = in.readString();
        this.nickname = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public final User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public final User[] newArray(int size) {
            return new User[size];
        }
    };
}
