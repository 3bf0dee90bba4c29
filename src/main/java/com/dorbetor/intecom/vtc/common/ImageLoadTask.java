/*
 * Loads an image URL into an ImageView: the background step only picks the first URL argument, and
 * the post-execute step passes it to Glide, which center-crops the image and shows a fallback
 * drawable on error.
 */
package com.dorbetor.intecom.vtc.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorbetor.intecom.vtc.vtclogin.R;

public class ImageLoadTask extends AsyncTask<String, String, String> {

    private Context context;
    private ImageView imageView;

    public ImageLoadTask(Context context, ImageView imageView) {
        this.imageView = imageView;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String extractUrl(String... url) {

        String imgUrl = "";

        // A null or empty argument array gives an empty string; arguments after the first are
        // ignored.
        if (url == null || url.length == 0)
            imgUrl = "";
        else
            imgUrl = url[0].toString();

        return imgUrl;
    }

    protected void loadImage(String imgUrl) {
        Glide.with(context)
            .load(imgUrl)
            .centerCrop()
            .error(R.drawable.sdk_no_image)
            .into(imageView);
    }

    @Override
    protected String doInBackground(String... params) {
        return extractUrl(params);
    }

    @Override
    protected void onPostExecute(String imgUrl) {
        loadImage(imgUrl);
    }
}
