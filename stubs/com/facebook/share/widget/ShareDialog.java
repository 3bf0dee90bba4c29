package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.standin.ShareActivity;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's share dialog. It can show only where the Facebook app is
 * installed; show then opens the stand-in share screen {@link ShareActivity} in its place, with
 * the link or the pictures of the content.
 */
public class ShareDialog {

    /** Package of the Facebook app. */
    private static final String FACEBOOK_APP = "com.facebook.katana";

    /** The dialog keeps nothing of activity: show is given the activity to start from. */
    public ShareDialog(Activity activity) {
    }

    /** True when the Facebook app is installed, for every content type. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Unlike the real dialog, which can fall back to a web dialog for links, this stub needs
        // the Facebook app for every type.
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the share screen from activity, showing the link or the pictures of shareContent. */
    public static void show(Activity activity, ShareContent shareContent) {
        Intent intent = new Intent(activity, ShareActivity.class);
        if (shareContent instanceof ShareLinkContent) {
            intent.putExtra(ShareActivity.EXTRA_LINK,
                    String.valueOf(((ShareLinkContent) shareContent).getContentUrl()));
        } else if (shareContent instanceof SharePhotoContent) {
            ArrayList<Bitmap> pictures = new ArrayList<Bitmap>();
            for (SharePhoto photo : ((SharePhotoContent) shareContent).getPhotos()) {
                pictures.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra(ShareActivity.EXTRA_PICTURES, pictures);
        }
        activity.startActivity(intent);
    }
}
