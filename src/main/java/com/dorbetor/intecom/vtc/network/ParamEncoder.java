package com.dorbetor.intecom.vtc.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the query string that callers append to a path.
 */
public class ParamEncoder {

    /**
     * Gives "?key=value&..." with both sides URL-encoded, or "" for no parameters. Null values are
     * left out.
     */
    public static String encode(Map<String, String> params) {
        // params must not be null.
        StringBuilder query = new StringBuilder();
        try {
            // Parameters come out in the map's iteration order. A LinkedHashMap keeps insertion
            // order.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() == null) {
                    continue;
                }
                // The first parameter kept gets the "?", so a leading null value leaves no stray
                // "&". For example, {a=null, b="x y"} gives "?b=x+y".
                query.append(query.length() == 0 ? "?" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return query.toString();
    }
}
