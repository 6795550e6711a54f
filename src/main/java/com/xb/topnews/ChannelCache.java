/*
 * Reads the stored channel arrays under two fixed keys through ObjectStorage.readObject, one for
 * the user's channels and one for the rest.
 */
package com.xb.topnews;

import android.content.Context;

import com.xb.topnews.cache.ObjectStorage;
import com.xb.topnews.net.bean.Channel;

/**
 * 频道缓存
 */
public final class ChannelCache {
    public static Channel[] getMyChannels(Context context) {
        return ObjectStorage.readObject(context, "object.my_channels", Channel[].class);
    }

    public static Channel[] getOtherChannels(Context context) {
        return ObjectStorage.readObject(context, "object.other_channels", Channel[].class);
    }
}
