/*
 * Screen that shows the saved_photos layout. It implements OnPhotoSelectedListener so a
 * DownloadedPhotosFragment attached to it passes its onAttach cast.
 */
package com.syvalin.zoominstagrampp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvalin.zoominstapp.R;

public class SavedPhotosActivity extends AppCompatActivity implements DownloadedPhotosFragment.OnPhotoSelectedListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_photos);
    }

    @Override
    public void onPhotoSelected(String path) {
    }
}
