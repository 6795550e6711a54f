/*
 * A comment as the API sends it, parcelable so screens can pass one along. The parcel constructor
 * and writeToParcel must read and write the same fields in the same order and with the same
 * widths. Lombok adds accessors, equals and hashCode. Because a constructor is declared, no
 * no-argument constructor is generated.
 */
package com.xb.topnews.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * 评论. createTime is in seconds.
 */
@Data
public class Comment implements Parcelable {
    private long id;
    private String content;
    private long createTime;
    private int likeNum;
    private boolean liked;
    private int replyNum;
    private User user;

    protected Comment(Parcel in) {
        id = in.readLong();
        content = in.readString();
        createTime = in.readLong();
        likeNum = in.readInt();
        // The boolean travels as a byte. Any non-zero value reads back as true, matching the 1
        // written for true.
        liked = in.readByte() != 0;
        replyNum = in.readInt();
        // The User class loader is needed to recreate the nested parcelable. A null user written
        // by writeParcelable reads back as null.
        user = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeInt(likeNum);
        dest.writeByte(liked ? (byte) 1 : 0);
        dest.writeInt(replyNum);
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
