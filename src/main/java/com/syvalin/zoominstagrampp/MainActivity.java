/*
 * Entry screen that shows a banner ad and acts as the listener for UserSearchFragment. When a
 * result is picked, it opens ImageViewActivity with the chosen InstaUser, animating the tapped
 * avatar into the new screen on Lollipop or later. The options menu opens SavedPhotosActivity.
 */
package com.syvalin.zoominstagrampp;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.syvalin.zoominstapp.R;

public class MainActivity extends AppCompatActivity implements UserSearchFragment.OnUserSelectedListener {

    private AdView adView;


    @Override
    public void onUserSelected(InstaUser user, View sharedView) {
        Intent intent = new Intent(MainActivity.this, ImageViewActivity.class);
        Bundle bundle = new Bundle();
        // The key must match the one ImageViewActivity reads with getSerializableExtra.
        bundle.putSerializable("intent_extra_user", user);

        intent.putExtras(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // For the avatar to animate into ImageViewActivity, the transition name
            // "expandTransition" must also be set on the target view in that screen's layout.
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(MainActivity.this, sharedView,
                            "expandTransition");
            startActivity(intent, options.toBundle());
        } else {
            // On older versions the screen starts without an animation; ImageViewActivity then
            // finds no shared transition and loads the preview at once.
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initializes the ads SDK with the app ID before the banner requests its first ad.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        adView = findViewById(R.id.mainBannerAdView);
        AdRequest adReq = new AdRequest.Builder().build();
        adView.loadAd(adReq);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_show_downloads) {
            Intent intent = new Intent(this, SavedPhotosActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions
                        .makeSceneTransitionAnimation(this);
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
            return true;
        }

        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
