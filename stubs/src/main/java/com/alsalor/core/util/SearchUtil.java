/*
 * Stand-in for the framework's search text helper: trimmed, lower case, never null.
 */
package com.alsalor.core.util;

public class SearchUtil {

    public static String toSearch(String text) {
        return text == null ? "" : text.trim().toLowerCase();
    }
}
