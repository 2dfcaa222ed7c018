// Stand-in for the image picker library's entry class (com.pizidea.imagepicker.AndroidImagePicker), not served here.
// pickSingle opens ImagePickActivity (declared in the app's manifest), which lists the pictures and hands
// the tapped one to the listener kept here.
package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.pizidea.imagepicker.bean.ImageItem;

import java.util.List;

public class AndroidImagePicker {

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    private static final AndroidImagePicker INSTANCE = new AndroidImagePicker();

    OnImagePickCompleteListener listener;

    public static AndroidImagePicker getInstance() {
        return INSTANCE;
    }

    /** showCamera is accepted for the callers; the stand-in offers no camera entry. */
    public void pickSingle(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        this.listener = listener;
        activity.startActivity(new Intent(activity, ImagePickActivity.class));
    }
}
