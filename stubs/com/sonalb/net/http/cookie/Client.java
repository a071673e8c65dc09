package com.sonalb.net.http.cookie;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the jCookie library's Client, which can't be had from a registry: it hands the work
 * on to java.net.HttpCookie. Sends the jar's cookies that match a connection's URL, and reads the
 * cookies a response sets.
 */
public class Client {

    public URLConnection setCookies(URLConnection conn, CookieJar jar) {
        StringBuilder header = new StringBuilder();
        for (HttpCookie cookie : jar.matching(conn.getURL().getHost(), conn.getURL().getPath())) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        if (header.length() > 0) {
            conn.addRequestProperty("Cookie", header.toString());
        }
        return conn;
    }

    public CookieJar getCookies(URLConnection conn) throws MalformedCookieException {
        CookieJar jar = new CookieJar();
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(field.getKey())) {
                continue;
            }
            for (String value : field.getValue()) {
                try {
                    for (HttpCookie cookie : HttpCookie.parse(value)) {
                        if (cookie.getDomain() == null) {
                            cookie.setDomain(conn.getURL().getHost());
                        }
                        jar.add(cookie);
                    }
                } catch (IllegalArgumentException e) {
                    throw new MalformedCookieException(value);
                }
            }
        }
        return jar;
    }
}
