/*
 * Turns a dotted API method name into a gateway URL by moving the last segment behind a fixed
 * version number, then prefixing the fixed base, gateway and entry path; getApiUrl chains the two
 * private steps.
 */
package com.youzan.sdk.util;

/**
 * Api Url 拼接的工具
 */
public final class ApiUrlBuilder {

    private static final String API_VERSION = "1.0.0";
    private static final String GATEWAY_PATH = "gw";
    private static final String BASE_URL = "https://open.koudaitong.com";
    private static final String ENTRY_PATH = "entry";

    /**
     * @return API 请求的方法路径, 例如 youzan.trades.slave
     * 得到 youzan.trades/1.0.0/slave
     */
    private static String toMethodPath(String method) {
        if (method == null) {
            return null;
        }
        method = method.trim();
        String[] methodSections = method.split("\\.");
        // Reached when the name is only dots, e.g. "..", which split turns into an empty array; an
        // empty string gives one empty section instead.
        if (methodSections.length < 1) {
            return null;
        }

        StringBuilder pathBuffer = new StringBuilder(methodSections.length - 1);
        for (int i = 0; i < methodSections.length - 1; i++) {
            String section = methodSections[i];
            pathBuffer.append(i == 0 ? section : ("." + section));
        }

        // Example: "a.b.c" loops over "a" and "b" to give "a.b", then becomes "a.b/1.0.0/c"; a
        // name with no dot yields "/1.0.0/name".
        pathBuffer.append('/').append(API_VERSION).append('/')
                .append(methodSections[methodSections.length - 1]);

        return pathBuffer.toString();
    }

    /**
     * @return BASE_URL/gw/entry/${method}, method 为 null 时返回空串
     */
    private static String buildEntryUrl(String method) {
        StringBuilder urlBuffer = new StringBuilder(25);
        // A null path, from a null or all-dot method, leaves the buffer empty, so getApiUrl
        // returns an empty string rather than null.
        if (method != null) {
            urlBuffer.append(BASE_URL)
                    .append('/')
                    .append(GATEWAY_PATH)
                    .append('/')
                    .append(ENTRY_PATH)
                    .append('/')
                    .append(method);
        }
        return urlBuffer.toString();
    }

    public static String getApiUrl(String method) {
        return buildEntryUrl(toMethodPath(method));
    }

}
