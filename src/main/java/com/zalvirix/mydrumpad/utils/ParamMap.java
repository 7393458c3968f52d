package com.zalvirix.mydrumpad.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A list of key=value pairs, such as "likes=3,dislikes=1,likeStatus=1" with the separator ",".
 */
public final class ParamMap {

    private final Map<String, String> values = new HashMap<>();

    private ParamMap() {
    }

    /**
     * Every pair needs a non-empty key and an '='; the value may be empty. Surrounding spaces are
     * dropped.
     */
    public static ParamMap parse(String text, String separator) throws FormatException {
        ParamMap map = new ParamMap();
        for (String pair : text.split(Pattern.quote(separator))) {
            int equals = pair.indexOf('=');
            if (equals <= 0 || pair.substring(0, equals).trim().isEmpty()) {
                throw new FormatException("Not a key=value pair: \"" + pair + "\"");
            }
            map.values.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
        }
        return map;
    }

    /**
     * Null for a key the list does not hold.
     */
    public String get(String key) {
        return values.get(key);
    }
}
