/*
 * Reports the result of the full-size preview prefetch that ImageViewActivity starts while a
 * shared-element transition is running.
 */
package com.syvalin.zoominstagrampp;

import android.util.Log;
import android.view.View;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

class DeferredPreviewListener implements Callback {
    final ImageViewActivity activity;

    DeferredPreviewListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.progressBar.setVisibility(View.GONE);
        activity.imageLoaded = true;

        // Whichever finishes last, this fetch or the transition, displays the image; this load can
        // be served from the cache that the fetch warmed.
        if (activity.transitionEnded) {
            RequestCreator creator = Picasso.get().load(activity.imageUrl);
            creator.noPlaceholder();
            creator.into(activity.photoView);
        }
    }

    @Override
    public void onError(Exception e) {
        activity.progressBar.setVisibility(View.GONE);
        activity.imageLoaded = true;
        Log.e("ImageViewActivity", "error: " + e.getMessage());
    }
}
