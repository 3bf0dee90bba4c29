package com.standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The stand-in share screen, which the Facebook stand-in's ShareDialog opens where the Facebook
 * app would share. Built in code, it shows what is shared: the link's text in
 * {@link #EXTRA_LINK}, or the pictures in {@link #EXTRA_PICTURES}. Back closes it.
 */
public class ShareActivity extends Activity {

    /** Start extra: the shared link, as text. */
    public static final String EXTRA_LINK = "link";
    /** Start extra: the shared pictures (ArrayList of Bitmap). */
    public static final String EXTRA_PICTURES = "pictures";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        String link = getIntent().getStringExtra(EXTRA_LINK);
        if (link != null) {
            TextView text = new TextView(this);
            text.setText(link);
            layout.addView(text);
        }
        ArrayList<Bitmap> pictures = getIntent().getParcelableArrayListExtra(EXTRA_PICTURES);
        if (pictures != null) {
            for (Bitmap picture : pictures) {
                ImageView image = new ImageView(this);
                image.setImageBitmap(picture);
                layout.addView(image);
            }
        }
        setContentView(layout);
    }
}
