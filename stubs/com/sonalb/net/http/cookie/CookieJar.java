package com.sonalb.net.http.cookie;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the jCookie library's CookieJar: a list of java.net.HttpCookie in which a new cookie
 * replaces one of the same name, domain and path.
 */
public class CookieJar extends ArrayList<HttpCookie> {

    @Override
    public synchronized boolean add(HttpCookie cookie) {
        remove(cookie);
        return cookie.hasExpired() || super.add(cookie);
    }

    public synchronized boolean addAll(CookieJar jar) {
        for (HttpCookie cookie : jar) {
            add(cookie);
        }
        return !jar.isEmpty();
    }

    synchronized List<HttpCookie> matching(String host, String path) {
        List<HttpCookie> found = new ArrayList<HttpCookie>();
        for (HttpCookie cookie : this) {
            if (!cookie.hasExpired() && HttpCookie.domainMatches(cookie.getDomain(), host)
                    && (cookie.getPath() == null || path.startsWith(cookie.getPath()))) {
                found.add(cookie);
            }
        }
        return found;
    }
}
