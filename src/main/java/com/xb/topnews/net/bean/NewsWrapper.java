/*
 * Models a news list response: Gson maps the JSON key "data" to newsData and, inside it,
 * "resources" to the News array. These sit beside a status code and an end flag, and Lombok
 * generates the accessors, equals and toString.
 */
package com.xb.topnews.net.bean;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 新闻封装类
 */
@EqualsAndHashCode(exclude = {})
@ToString
public class NewsWrapper {

    /**
     * 状态
     */
    @Getter @Setter
    private int status;

    /**
     * 是否结束
     */
    @Getter @Setter
    private boolean end;

    /**
     * 新闻内容
     */
    @Getter @Setter
    @SerializedName("data")
    private NewsData newsData;

    // Holder for the "data" object; num is read on its own and is not checked against the length
    // of newses.
    @EqualsAndHashCode(exclude = {})
    @ToString
    public static class NewsData{
        /**
         * 新闻数量
         */
        @Getter @Setter
        private int num;

        /**
         * 新闻
         */
        @SerializedName("resources")
        @Getter @Setter
        private News[] newses;
    }
}
