package com.evlerio.weepay;

/**
 * Outcome of a pay, exit or login call: a status with an optional text message or raw payload
 * (for example the JsonObject of a login).
 */
public class Result {

    public enum Status {
        OK, ERROR, CANCEL
    }

    private final Status status;
    /**
     * Each constructor sets at most one of message and rawMessage. The other stays null.
     */
    private String message;
    private Object rawMessage;

    /**
     * With status only, both getMessage and getRawMessage return null.
     */
    public Result(Status status) {
        this.status = status;
    }

    public Result(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Result(Status status, Object rawMessage) {
        this.status = status;
        this.rawMessage = rawMessage;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getRawMessage() {
        return rawMessage;
    }
}
