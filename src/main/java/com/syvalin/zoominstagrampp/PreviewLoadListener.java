/*
 * Result callback used when the full-size preview loads straight into the view because there is no
 * shared transition. It hides the progress bar and records in imageLoaded whether the load
 * succeeded.
 */
package com.syvalin.zoominstagrampp;

import android.view.View;

import com.squareup.picasso.Callback;

class PreviewLoadListener implements Callback {
    final ImageViewActivity activity;

    PreviewLoadListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.progressBar.setVisibility(View.GONE);
        activity.imageLoaded = true;
    }

    @Override
    public void onError(Exception e) {
        activity.progressBar.setVisibility(View.GONE);
        activity.imageLoaded = false;
    }
}
