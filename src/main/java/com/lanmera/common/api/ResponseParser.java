package com.lanmera.common.api;

import java.io.IOException;

/**
 * Checks a body returned by ApiCall.execute before it is used.
 */
public class ResponseParser {

    /**
     * Returns the body, or throws when the server sent none.
     */
    public static <T> T parse(T body) throws IOException {
        if (body == null) {
            throw new IOException("empty response body");
        }
        return body;
    }
}
