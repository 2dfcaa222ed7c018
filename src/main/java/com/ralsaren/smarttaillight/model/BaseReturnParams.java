package com.ralsaren.smarttaillight.model;

/**
 * Fields every server answer carries: status 1 = done, 0 = refused (message says why),
 * -1 = unknown or expired token.
 */
public class BaseReturnParams {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
