package com.ralsaren.smarttaillight.model;

/**
 * Latest firmware: its version and the file's URL.
 */
public class FirmwareVersionReturnParams extends BaseReturnParams {
    private String version;
    private String file;

    public String getVersion() {
        return version;
    }

    public String getFile() {
        return file;
    }
}
