/*
 * Collects parameters in one Gson JsonObject through typed put overloads. It hands the object to
 * callers, who stringify it as a POST body, or appends its values to the url's query. The overload
 * chosen decides the encoding: an int widens to put(String, long), a String stays a string, and
 * everything else goes through the shared snake_case Gson.
 */
package com.xb.topnews.net.params;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The url of a request and its parameters, sent as a JSON body or as the query.
 */
public class RequestParams {
    public final String url;
    /**
     * toJson hands out this object itself, so a put made afterwards changes what a caller already
     * holds.
     */
    private final JsonObject params = new JsonObject();

    public RequestParams(String url) {
        this.url = url;
    }

    public RequestParams put(String key, String value) {
        // A later put with the same key replaces the earlier value. A null string is stored as
        // JSON null.
        params.addProperty(key, value);
        return this;
    }

    public RequestParams put(String key, long value) {
        params.addProperty(key, value);
        return this;
    }

    public RequestParams put(String key, boolean value) {
        params.addProperty(key, value);
        return this;
    }

    public RequestParams put(String key, Object value) {
        // Objects, arrays and enums become JSON trees, and a null value gives JSON null.
        params.add(key, GsonHolder.gson.toJsonTree(value));
        return this;
    }

    public JsonObject toJson() {
        return params;
    }

    public String toUrl() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, JsonElement> param : params.entrySet()) {
            // getAsString works only on scalars: put("n", 5) appends "n=5" and put("b", true)
            // appends "b=true". A JSON null, an object, or an array with other than one element
            // throws here.
            builder.appendQueryParameter(param.getKey(), param.getValue().getAsString());
        }
        return builder.build().toString();
    }
}
