package com.dranelor.amoghapiandroid;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlParameterTool {

    /** Appends the parameters as a query string; a null value is sent empty. */
    public static String createUrlWithParams(String url, HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        String separator = url.contains("?") ? "&" : "?";
        for (Map.Entry<String, String> param : params.entrySet()) {
            String value = param.getValue() == null ? "" : param.getValue();
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            builder.append(separator).append(param.getKey()).append('=').append(value);
            separator = "&";
        }
        return builder.toString();
    }
}
