package com.common.sdk.base.util;

/**
 * The one setting that points every server call at another address: the Java system property
 * "security.server" (e.g. http://127.0.0.1:8080). When it is unset the given URL stays as it is.
 */
public class ServerAddress {
    public static final String PROPERTY = "security.server";

    // Replaces scheme://host[:port] of the URL, keeping its path and query.
    public static String resolve(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + path;
    }
}
