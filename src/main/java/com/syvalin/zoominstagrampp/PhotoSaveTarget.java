/*
 * Picasso target that turns the stages of one image load into DownloadCallback events. Prepare
 * maps to onStarted, a loaded bitmap is handed to PhotoStorage together with the file name and
 * callback, and a failure reports the exception message.
 */
package com.syvalin.zoominstagrampp;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PhotoSaveTarget implements Target {
    private final String fileName;
    private DownloadCallback callback;

    public PhotoSaveTarget(String fileName, DownloadCallback callback) {
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        PhotoStorage.getInstance().savePhoto(bitmap, callback, fileName);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        callback.onFailure(e.getMessage());
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        callback.onStarted();
    }
}
