/*
 * Tracks one download: byte position, total size, URL, state, id and name. It also builds storage
 * paths under a fixed MoveHappy download folder. The path methods ignore the object's fields and
 * always name the same zip file, so every instance yields the same paths.
 */
package com.ralsaren.smarttaillight.model;

import android.os.Environment;

import java.io.File;

public class DownloadInfo {
    public long currentPos;
    public long size;
    public String downloadUrl;
    /**
     * Starts at 0; nothing in this class changes it.
     */
    public int currentState = 0;
    public String id;
    public String name;

    public String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * 当前下载进度
     *
     * @return 当前下载进度
     */
    public float getProgress() {
        // Returns a fraction, for example 512 of 2048 bytes gives 0.25. A size of zero or less
        // returns 0 instead of dividing by zero.
        return size > 0 ? (float) currentPos / size : 0;
    }

    /**
     * File.separator keeps the path valid on the running platform.
     */
    public static final String MOVE_HAPPY = "Dline" + File.separator + "MoveHappy";
    public static final String DOWNLOAD = "download";

    public String getWholeFilePath() {
        StringBuffer sb = new StringBuffer();

        // The absolute root of external storage, so the result is a full path.
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

        sb.append(sdcard);
        sb.append(File.separator);
        sb.append(MOVE_HAPPY);

        sb.append(File.separator);
        sb.append(DOWNLOAD);
        sb.append(File.separator);
        // The file name is fixed and is not taken from name, id or downloadUrl.
        sb.append("ineedit.zip");


        return sb.toString();


    }

    /**
     * 获取下载文件的相对路径
     */
    public String getFilePath() {
        // The same layout as getWholeFilePath but without the storage root, so it is relative to
        // external storage.
        StringBuffer sb = new StringBuffer();
        sb.append(MOVE_HAPPY);

        sb.append(File.separator);
        sb.append(DOWNLOAD);
        sb.append(File.separator);
        sb.append("ineedit.zip");


        return sb.toString();
    }

    /**
     * 获取下载目录的相对路径
     */
    public String getTempPath() {
        // The folder part of getFilePath, without the trailing separator or file name.
        StringBuffer sb = new StringBuffer();
        sb.append(MOVE_HAPPY);
        sb.append(File.separator);
        sb.append(DOWNLOAD);

        return sb.toString();
    }

    /**
     * Returns true when the path already exists as a folder. Otherwise it returns the result of
     * mkdirs, which is false when creation fails, for example when a plain file sits at that path.
     */
    private boolean createDir(String path) {
        File file = new File(path);

        if (file.exists() && file.isDirectory())
            return true;

        return file.mkdirs();
    }


}
