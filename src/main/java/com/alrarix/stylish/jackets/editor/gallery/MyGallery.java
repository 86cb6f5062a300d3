/*
 * Lists the pictures in the MenStylishJacketsEditor folder, one image row each, newest
 * modification time first. The folder sits under external storage when
 * InternationalMainActivity.isSdPresent reports a card and under the app's files folder otherwise.
 * onCreate reads and sorts the folder once, and the adapter reads that sorted array. A picture
 * saved while this screen is open appears only when the screen is created again.
 */
package com.alrarix.stylish.jackets.editor.gallery;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alrarix.stylish.jackets.editor.InternationalMainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the pictures that InternationalMainActivity saved, newest first.
 */
public class MyGallery extends Activity {

    private File[] pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same folder that InternationalMainActivity.saveData writes to.
        File base = InternationalMainActivity.isSdPresent() ? Environment.getExternalStorageDirectory() : getFilesDir();
        pictures = new File(base, "MenStylishJacketsEditor").listFiles();
        // listFiles gives null when the folder does not exist, as before the first save. The empty
        // array then gives an empty list instead of failing in getCount.
        if (pictures == null) {
            pictures = new File[0];
        }
        Arrays.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped so that a later time sorts first. Files changed at 200
                // and 100 come out as 200, then 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        ListView listView = new ListView(this);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.length;
            }

            @Override
            public Object getItem(int position) {
                return pictures[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView row = convertView == null ? new ImageView(MyGallery.this) : (ImageView) convertView;
                // Each time the list asks for a row, that row decodes its file again.
                row.setImageBitmap(BitmapFactory.decodeFile(pictures[position].getPath()));
                return row;
            }
        });
        setContentView(listView);
    }
}
