/*
 * Shows a user's profile picture full screen and lets it be saved to the gallery. onCreate puts
 * the small picture from the intent's InstaUser into the zoomable view. loadPreview then scrapes
 * the full-size image URL from a web page and loads it over the thumbnail. When a shared-element
 * enter transition exists, loading starts with the transition, and the image appears only once
 * both the fetch and the transition are done; the transitionEnded and imageLoaded flags, shared
 * with the two Picasso listener classes, coordinate this. The download button checks storage
 * permission and saves through PhotoSaveTarget, showing an interstitial ad when one is ready.
 */
package com.syvalin.zoominstagrampp;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import uk.co.senab.photoview.PhotoView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvalin.zoominstapp.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import pl.droidsonroids.jspoon.Jspoon;

public class ImageViewActivity extends AppCompatActivity {

    PhotoView photoView;
    private InstaUser user;
    String imageUrl;
    private FloatingActionButton downloadButton;

    ProgressBar progressBar;
    private boolean hasSharedTransition;

    /**
     * Set by the transition-end listener and read by DeferredPreviewListener to decide whether it
     * must show the image itself.
     */
    boolean transitionEnded;
    /**
     * Set by the Picasso listeners once the full-size load or fetch completes, and read at
     * transition end.
     */
    boolean imageLoaded;
    private AdView adView;
    private boolean paused;
    private InterstitialAd interstitialAd;
    // Picasso holds targets weakly; this keeps the pending save from being collected.
    private PhotoSaveTarget saveTarget;

    /**
     * Requests the page for the user's username, extracts the full-size image URL and stores it in
     * imageUrl, which the download button later uses. Volley delivers the response and the error
     * on the main thread, so the views can be touched directly.
     */
    private void loadPreview(InstaUser user) {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The queue serves this one request: stopping it once the request is done ends its threads.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        // The base URL can be overridden with the fullsize.url system property; the username is
        // appended as is.
        String requestURL = System.getProperty("fullsize.url", "https://insta-stalkerr.com/instadp_fullsize/?id=") + user.getUsername();
        requestQueue.add(new StringRequest(Request.Method.GET, requestURL,
                response -> {
                    // Jspoon maps the HTML onto ProfileImageHolder, whose imageUrl becomes the
                    // source for both display and download.
                    ProfileImageHolder holder = Jspoon.create().adapter(ProfileImageHolder.class).fromHtml(response);
                    imageUrl = holder.imageUrl;

                    // Without a transition there is nothing to wait for, so the image goes
                    // straight into the view; noPlaceholder keeps the thumbnail visible until it
                    // arrives.
                    if (!hasSharedTransition) {
                        RequestCreator creator = Picasso.get().load(imageUrl);
                        creator.noPlaceholder();
                        creator.into(photoView, new PreviewLoadListener(this));
                    } else {
                        // Only fetch now; the image is shown once the transition has ended
                        RequestCreator creator = Picasso.get().load(imageUrl);
                        creator.noPlaceholder();
                        creator.fetch(new DeferredPreviewListener(this));
                    }
                },
                error -> {
                    Log.e("ImageViewActivity", "error: " + String.valueOf(error));
                    // When the page request fails, the progress bar is hidden and the thumbnail
                    // stays; imageUrl keeps its previous value.
                    progressBar.setVisibility(View.GONE);
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        adView = findViewById(R.id.imagePreviewBannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        downloadButton = findViewById(R.id.floatingActionButton);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the permission is not granted, the result of the request arrives in
                // onRequestPermissionsResult under code 12345, which then starts the download.
                if (ContextCompat.checkSelfPermission(ImageViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ImageViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            12345);
                } else {
                    downloadImage(imageUrl);
                }
            }
        });

        Intent intent = getIntent();
        // The user comes from MainActivity under "intent_extra_user"; loading its picture first
        // gives the transition a thumbnail to animate.
        user = (InstaUser) intent.getSerializableExtra("intent_extra_user");
        photoView = findViewById(R.id.ppImageView);
        progressBar = findViewById(R.id.imageLoadProgressBar);
        RequestCreator creator = Picasso.get().load(user.getPicture());
        creator.noFade();
        creator.into(photoView);

        // Must run after the views and user are set, because the transition listener calls
        // loadPreview with them.
        hasSharedTransition = setupSharedTransition();
        if (!hasSharedTransition) {
            loadPreview(user);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean setupSharedTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Transition sharedElementEnterTransition = getWindow().getSharedElementEnterTransition();
        if (sharedElementEnterTransition != null) {
            sharedElementEnterTransition.addListener(new android.transition.Transition.TransitionListener() {
                @Override
                public void onTransitionStart(android.transition.Transition transition) {
                    // hasSharedTransition is assigned in onCreate from this method's return value.
                    if (hasSharedTransition) {
                        loadPreview(user);
                    }
                }

                @Override
                public void onTransitionEnd(android.transition.Transition transition) {
                    transitionEnded = true;

                    // If the fetch finished during the animation, the image is displayed now;
                    // otherwise DeferredPreviewListener displays it on success.
                    if (imageLoaded) {
                        RequestCreator creator = Picasso.get().load(imageUrl);
                        creator.noPlaceholder();
                        creator.into(photoView);
                    }

                    // The listener removes itself, so its loading logic runs at most once.
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionCancel(android.transition.Transition transition) {
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionPause(android.transition.Transition transition) {

                }

                @Override
                public void onTransitionResume(android.transition.Transition transition) {

                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // On Lollipop or later, finishAfterTransition is also called so that leaving the screen
        // uses the scene transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // When coming back from a pause, the progress bar is hidden whatever the load state, so a
        // spinner left by an interrupted load does not remain.
        if (paused) {
            progressBar.setVisibility(View.GONE);
        }
        paused = false;
    }

    /**
     * Saves the image at imageUrl through PhotoSaveTarget, which is kept in saveTarget while
     * Picasso loads it.
     */
    private void downloadImage(String imageUrl) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        long currentMillis = System.currentTimeMillis();
        // For example, username someuser with a clock value of 1234 gives someuser_1234.jpg; the
        // timestamp keeps repeated downloads of the same user apart.
        String filename = user.getUsername() + "_" + currentMillis + ".jpg";
        Picasso.get().load(imageUrl)
                .into(saveTarget = new PhotoSaveTarget(filename, new DownloadCallback() {
                    @Override
                    public void onStarted() {
                        // The button stays disabled until onSuccess or onFailure, so only one save
                        // runs at a time from this screen.
                        downloadButton.setEnabled(false);
                        Toast.makeText(ImageViewActivity.this, "Download started",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String path) {
                        downloadButton.setEnabled(true);
                        Toast.makeText(ImageViewActivity.this, "Image successfully downloaded and saved to " +
                                "your gallery", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        downloadButton.setEnabled(true);
                        Toast.makeText(ImageViewActivity.this, "Image download failed, please try again " +
                                "later", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12345) {
            // An empty grantResults, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadImage(imageUrl);
            } else {
                Toast.makeText(this, "You should grant permission to be able to download " +
                        "the image", Toast.LENGTH_LONG).show();
            }
        }
    }
}
