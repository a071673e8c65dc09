package org.zalbevik.chihuobang.module_network;

/**
 * A reply that can't be read: not the JSON the server sends, or data of another shape than the
 * parse asks for.
 */
public class HttpProcessException extends galvorix.magi.network.http.HttpProcessException {
    public static final int BadResponse = 5;

    public HttpProcessException(Throwable cause) {
        super(cause, BadResponse);
    }
}
