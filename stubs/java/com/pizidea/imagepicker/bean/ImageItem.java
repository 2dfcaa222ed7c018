// Stand-in for the image picker library's picked-image bean (com.pizidea.imagepicker.bean.ImageItem), not served here.
package com.pizidea.imagepicker.bean;

public class ImageItem {

    /** Absolute path of the picked image file. */
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
