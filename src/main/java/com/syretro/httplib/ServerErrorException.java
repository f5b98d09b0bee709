package com.syretro.httplib;

/**
 * Thrown by GsonResponseBodyConverter when a body cannot be turned into a result; BaseSubscriber
 * reports its code and reason. Unchecked, so it passes through convert() and reaches onError as
 * is.
 */
public class ServerErrorException extends RuntimeException {
    private final String code;
    private final String reason;

    public ServerErrorException(String code, String reason, Throwable cause) {
        super(reason, cause);
        this.code = code;
        this.reason = reason;
    }

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
