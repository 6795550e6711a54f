/*
 * Static array helpers: comma-joining strings, an emptiness test that treats null as empty, and
 * concatenation into a new array.
 */
package com.xb.topnews.cache;

import java.util.Arrays;

public final class ArrayUtils {


    /**
     * Null or empty input gives ""; ["a","b"] gives "a,b" with no trailing comma, and a null
     * element appears as null.
     */
    public static String join(String[] list) {

        StringBuilder ids = new StringBuilder();

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                ids.append(list[i]);
                if (i < list.length - 1) {
                    ids.append(",");
                }
            }
        }

        return ids.toString();
    }

    public static <T> boolean isEmpty(T[] arr) {
        return (arr == null || arr.length == 0);
    }

    /**
     * copyOf keeps the runtime type of first and pads with nulls that the loop overwrites. For
     * ["a"] and ["b","c"], offset = 3-2 = 1, giving ["a","b","c"]. Neither argument may be null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] concat(T[] first, T[] second) {

        // Only support append. Not insert.

        T[] result = Arrays.copyOf(first, first.length + second.length);
        int offset = result.length - second.length;

        for (int i = 0; i < second.length; i++) {
            result[offset + i] = second[i];
        }

        return result;
    }


}
