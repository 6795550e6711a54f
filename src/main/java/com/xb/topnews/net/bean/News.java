/*
 * Holds one news feed item as Gson fills it from JSON and as it travels between Android components
 * inside a Parcel. The outer class and its nested VideoDesc, NewsPic and PicIteam classes each
 * write their fields in a fixed order in writeToParcel and read them back in that same order in a
 * Parcel constructor. Android reaches that constructor through each class's static CREATOR. Nested
 * objects are written through writeParcelable or writeParcelableArray, so each one serializes
 * itself. Label has no Parcelable code and is a plain Gson holder.
 */
package com.xb.topnews.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@Data
@ToString
public class News implements Parcelable {
    private long contentId;
    private String title;
    private String summary;
    private String[] imgList;
    private ItemType itemType;
    private String link;
    private String rawUrl;
    private String shareUrl;
    private Label[] label;
    private String pubSource;//发布方
    private long pubUtc;//发布时间
    private int readNum;
    private int likeNum;
    private int commentNum;
    private VideoDesc videoDesc;
    private NewsPic[] pics;
    private int alg;

    public NewsPic[] getPics() {
        return pics;
    }

    public void setPics(NewsPic[] pics) {
        this.pics = pics;
    }

    private boolean read;

    /**
     * Reads the raw field, not getItemType, so a null type gives false here. That matches what the
     * getter's SMALL_IMG fallback would give.
     */
    public boolean isAlbum() {
        return ItemType.SMALL_ALBUM == itemType || ItemType.BIG_ALBUM == itemType;
    }

    /**
     * Gson leaves the field null when the key is absent or its value matches no SerializedName,
     * for example "2" or "6". Callers then see SMALL_IMG, never null. The Parcel code still uses
     * the raw field and keeps the null.
     */
    public ItemType getItemType() {
        return itemType == null ? ItemType.SMALL_IMG : itemType;
    }

    /**
     * JSON carries the numeric strings in the annotations, but the Parcel code stores ordinal().
     * These differ: VIDEO arrives as "5" yet is parcelled as 4. Inserting or reordering constants
     * changes which ordinal each type gets.
     */
    public enum ItemType {
        @SerializedName("0")
        SMALL_IMG,//0
        @SerializedName("1")
        BIG_IMG,//1
        @SerializedName("3")
        BIG_ALBUM,//3
        @SerializedName("4")
        SMALL_ALBUM,//4
        @SerializedName("5")
        VIDEO,//视频5
        @SerializedName("7")
        FUNNY_IMG,//7搞笑
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String[] getImgList() {
        return imgList;
    }

    public void setImgList(String[] imgList) {
        this.imgList = imgList;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Label[] getLabel() {
        return label;
    }

    public void setLabel(Label[] label) {
        this.label = label;
    }

    public String getPubSource() {
        return pubSource;
    }

    public void setPubSource(String pubSource) {
        this.pubSource = pubSource;
    }

    public long getPubUtc() {
        return pubUtc;
    }

    public void setPubUtc(long pubUtc) {
        this.pubUtc = pubUtc;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public VideoDesc getVideoDesc() {
        return videoDesc;
    }

    public void setVideoDesc(VideoDesc videoDesc) {
        this.videoDesc = videoDesc;
    }

    public int getAlg() {
        return alg;
    }

    public void setAlg(int alg) {
        this.alg = alg;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Android looks up this static field by name when rebuilding a News from a Parcel. newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    /**
     * Each read must match writeToParcel in position and type. Adding, removing or reordering a
     * field on only one side shifts every later read onto the wrong bytes.
     */
    protected News(Parcel in) {
        contentId = in.readLong();
        title = in.readString();
        summary = in.readString();
        imgList = in.createStringArray();
        int tmpItemType = in.readInt();
        // -1 is the marker written for a null type. Any other value indexes values(), for example
        // 2 gives BIG_ALBUM. This only holds while the writer and the reader share the same
        // constant order.
        itemType = tmpItemType == -1 ? null : ItemType.values()[tmpItemType];
        link = in.readString();
        rawUrl = in.readString();
        shareUrl = in.readString();
        pubSource = in.readString();
        pubUtc = in.readLong();
        readNum = in.readInt();
        likeNum = in.readInt();
        commentNum = in.readInt();
        videoDesc = in.readParcelable(VideoDesc.class.getClassLoader());
        // readParcelableArray returns a Parcelable[], which cannot be cast to NewsPic[] as a
        // whole. The elements are therefore copied one by one. When null was written, pics stays
        // null.
        Parcelable[] ps = in.readParcelableArray(NewsPic.class.getClassLoader());
        if (ps != null) {
            pics = new NewsPic[ps.length];
            for (int i = 0; i < ps.length; ++i) {
                pics[i] = (NewsPic) ps[i];
            }
        }
        alg = in.readInt();
        // Reverses the 1/0 byte written for the boolean, since a Parcel has no boolean read here.
        read = in.readByte() > 0;
    }

    @Override
    public int describeContents() {
        // None of these objects hold file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contentId);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeStringArray(imgList);
        // A null type is written as -1 so the constructor can tell it apart from SMALL_IMG, whose
        // ordinal is 0.
        dest.writeInt(itemType == null ? -1 : itemType.ordinal());
        dest.writeString(link);
        dest.writeString(rawUrl);
        dest.writeString(shareUrl);
        dest.writeString(pubSource);
        dest.writeLong(pubUtc);
        dest.writeInt(readNum);
        dest.writeInt(likeNum);
        dest.writeInt(commentNum);
        // writeParcelable records the class name before the object, which is why the reader must
        // pass a class loader that can resolve VideoDesc.
        dest.writeParcelable(videoDesc, flags);
        // Passes 0 for flags instead of the incoming flags. A null pics array is written so that
        // the reader gets null back.
        dest.writeParcelableArray(pics, 0);
        dest.writeInt(alg);
        // Boolean stored as a single byte: 1 for true, 0 for false.
        dest.writeByte(read ? (byte) 1 : 0);
    }

    /**
     * Video details attached to an item. They are parcelled as three strings followed by the long
     * duration, and the constructor reads them in that order.
     */
    @Data
    @ToString
    public static class VideoDesc implements Parcelable {
        private String id;
        private String name;
        private String url;
        private long duration;

        /**
         * Mirrors writeToParcel field for field. A mismatch would corrupt every field read after
         * it.
         */
        protected VideoDesc(Parcel in) {
            id = in.readString();
            name = in.readString();
            url = in.readString();
            duration = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(url);
            dest.writeLong(duration);
        }

        public static final Creator<VideoDesc> CREATOR = new Creator<VideoDesc>() {
            @Override
            public VideoDesc createFromParcel(Parcel in) {
                return new VideoDesc(in);
            }

            @Override
            public VideoDesc[] newArray(int size) {
                return new VideoDesc[size];
            }
        };
    }

    /**
     * Filled only by Gson. Its values are kept in the label array field of News.
     */
    @Data
    public static class Label {
        private String id;
        private String text;
        private String url;
    }

    /**
     * One picture entry whose JSON uses the short keys shown in the annotations. Each size variant
     * is its own PicIteam, and desc is a plain string.
     */
    @Data
    @ToString
    public static class NewsPic implements Parcelable {
        @SerializedName("g4")
        private PicIteam mp4;
        @SerializedName("o")
        private PicIteam origin;
        @SerializedName("m")
        private PicIteam large;
        @SerializedName("s")
        private PicIteam thumb;
        @SerializedName("c")
        private String desc;

        /**
         * The no-argument constructor lets Gson build instances, while the Parcel constructor
         * serves CREATOR. Both must keep the int, int, string field order used by writeToParcel.
         */
        @NoArgsConstructor
        @Data
        @ToString
        public static class PicIteam implements Parcelable {
            private int h;
            private int w;
            private String url;

            protected PicIteam(Parcel in) {
                h = in.readInt();
                w = in.readInt();
                url = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(h);
                dest.writeInt(w);
                dest.writeString(url);
            }

            public static final Creator<PicIteam> CREATOR = new Creator<PicIteam>() {
                @Override
                public PicIteam createFromParcel(Parcel in) {
                    return new PicIteam(in);
                }

                @Override
                public PicIteam[] newArray(int size) {
                    return new PicIteam[size];
                }
            };
        }

        /**
         * The four variants are read in the same order they are written: mp4, origin, large,
         * thumb. A variant written as null comes back null. desc comes last.
         */
        protected NewsPic(Parcel in) {
            mp4 = in.readParcelable(PicIteam.class.getClassLoader());
            origin = in.readParcelable(PicIteam.class.getClassLoader());
            large = in.readParcelable(PicIteam.class.getClassLoader());
            thumb = in.readParcelable(PicIteam.class.getClassLoader());
            desc = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each variant is written with its class name and may be null, so a picture missing
            // some sizes still round-trips.
            dest.writeParcelable(mp4, flags);
            dest.writeParcelable(origin, flags);
            dest.writeParcelable(large, flags);
            dest.writeParcelable(thumb, flags);
            dest.writeString(desc);
        }

        /**
         * Used by News when it reads the pics array, which needs NewsPic.class's loader to resolve
         * this class.
         */
        public static final Creator<NewsPic> CREATOR = new Creator<NewsPic>() {
            @Override
            public NewsPic createFromParcel(Parcel in) {
                return new NewsPic(in);
            }

            @Override
            public NewsPic[] newArray(int size) {
                return new NewsPic[size];
            }
        };
    }
}
