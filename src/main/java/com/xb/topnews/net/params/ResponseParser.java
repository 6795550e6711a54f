/*
 * Turns a JSON answer into an instance of type with the shared Gson instance: parse takes the
 * dataKey member, or the whole object when dataKey is null, and converts it.
 */
package com.xb.topnews.net.params;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads the payload of a successful answer: the member dataKey, or the whole answer when
 * dataKey is null.
 */
public class ResponseParser<T> {
    private final Class<T> type;
    private final String dataKey;

    public ResponseParser(Class<T> type, String dataKey) {
        this.type = type;
        this.dataKey = dataKey;
    }

    public T parse(JsonObject answer) {
        JsonElement data = dataKey != null ? answer.get(dataKey) : answer;
        return GsonHolder.gson.fromJson(data, type);
    }
}
