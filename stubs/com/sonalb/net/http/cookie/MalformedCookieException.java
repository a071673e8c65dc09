package com.sonalb.net.http.cookie;

import java.io.IOException;

/**
 * Stand-in for the jCookie library's exception for a Set-Cookie header that can't be parsed.
 */
public class MalformedCookieException extends IOException {

    public MalformedCookieException(String header) {
        super("Malformed cookie: " + header);
    }
}
