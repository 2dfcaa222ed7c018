package com.ralsaren.smarttaillight.model;

/**
 * Picture upload answer: the uploaded picture's path on the server.
 */
public class PicReturnParams extends BaseReturnParams {
    private String path;

    public String getPath() {
        return path;
    }
}
