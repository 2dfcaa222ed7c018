// Stand-in for the image picker library's picking screen, not served here: a ListView (id android.R.id.list)
// of the image files in the external storage's Pictures directory. Tapping one hands its path to the
// listener given to AndroidImagePicker.pickSingle, then the screen closes. Back closes it without a pick.
package com.pizidea.imagepicker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePickActivity extends Activity {

    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                String n = f.getName().toLowerCase();
                if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".webp")) {
                    images.add(f);
                }
            }
        }
        Collections.sort(images);
        for (File f : images) {
            names.add(f.getName());
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AndroidImagePicker picker = AndroidImagePicker.getInstance();
                AndroidImagePicker.OnImagePickCompleteListener listener = picker.listener;
                picker.listener = null;
                List<ImageItem> items = new ArrayList<>();
                items.add(new ImageItem(images.get(position).getAbsolutePath()));
                finish();
                if (listener != null) {
                    listener.onImagePickComplete(items);
                }
            }
        });
        setContentView(list);
    }
}
