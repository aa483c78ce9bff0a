/*
 * Pairs a failure code with its message, both fixed when built; GetConversationHandler builds one
 * from a nonzero r and the server's message, or an empty string when there is none.
 */
package com.stringee.exception;

/** A failed request's code and message, as the listener that receives it reads them. */
public class StringeeError {
    private final int code;
    private final String message;

    public StringeeError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
