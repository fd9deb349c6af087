/*
 * Tests ImageViewActivity against the ReplacementServer. open() builds an InstaUser whose picture
 * is the server's 150-pixel avatar, launches the activity with it, starts the shared-element
 * transition by reflection and waits for the progress bar to go. The tests then end the transition
 * to get the 640-pixel full-size picture, try an unknown user, and save with the storage
 * permission granted or refused. One also checks that SavedPhotosActivity lists the saved file.
 * The shown picture is told apart by its bitmap width.
 */
package com.syvalin.zoominstagrampp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.transition.Transition;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.syvalin.zoominstapp.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    /**
     * Must equal the activity's success toast exactly, because save() waits for this text.
     */
    private static final String SAVED = "Image successfully downloaded and saved to your gallery";

    private ImageViewActivity activity;
    private Transition transition;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** Opens the screen as MainActivity does, and does the host's part: starts the shared transition. */
    private void open(String username) throws Exception {
        // The picture always points at sunny_days' avatar, whatever the username, so
        // open("nobody") still shows a 150-pixel image.
        JSONObject json = new JSONObject().put("username", username).put("fullname", "Someone")
                .put("picture", AppHost.base + "/images/avatar/sunny_days.png").put("verified", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("intent_extra_user", new InstaUser(json));
        activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        transition = activity.getWindow().getSharedElementEnterTransition();
        // Started by reflection, as a window would at launch. The wait below depends on it, since
        // otherwise the progress bar stays and idleUntil times out.
        ReflectionHelpers.callInstanceMethod(transition, "start");
        AppHost.idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
    }

    /**
     * A width of 150 means the avatar and 640 the full-size picture. A drawable that is not a
     * BitmapDrawable throws ClassCastException here.
     */
    private int shownWidth() {
        return ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap().getWidth();
    }

    private void save(String toast) throws Exception {
        // Granted first so the click saves at once instead of asking, unlike
        // withoutPermissionItAsksAndARefusalShowsWhy.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("sunny_days");
        // Not from the memory cache: the collector runs while the loader holds the save.
        Picasso.get().invalidate(activity.imageUrl);
        activity.findViewById(R.id.floatingActionButton).performClick();
        // System.gc() is only a request, so a collection during the save is likely but not certain
        // on every run.
        System.gc();
        // Waiting for the given toast text covers both outcomes: success here, and the failure
        // text that aSaveThatCannotBeWrittenShowsTheFailure passes.
        AppHost.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The same location as PhotoStorage's folder, read directly by the assertions.
     */
    private static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ProfileZoom");
    }

    @Test
    public void showsTheFullSizePictureOnceTheTransitionEnds() throws Exception {
        open("sunny_days");
        // Until the transition ends, only the avatar is shown.
        AppHost.idleUntil(() -> activity.photoView.getDrawable() != null);
        assertEquals(ReplacementServer.AVATAR_SIZE, shownWidth());

        // The width is asserted right after end with no idling, so the full-size bitmap must
        // already be shown once the end call returns.
        ReflectionHelpers.callInstanceMethod(transition, "end");
        assertEquals(ReplacementServer.FULL_SIZE, shownWidth());
    }

    @Test
    public void aFailedPageOnlyHidesTheProgressBar() throws Exception {
        // The server answers 404 for an unknown id, so the full-size page fails, imageLoaded stays
        // false and the 150-pixel avatar remains.
        open("nobody");
        ReflectionHelpers.callInstanceMethod(transition, "end");
        AppHost.idleUntil(() -> activity.photoView.getDrawable() != null);
        assertFalse(activity.imageLoaded);
        assertEquals(ReplacementServer.AVATAR_SIZE, shownWidth());
    }

    @Test
    public void savesThePictureAndSavedPhotosShowsIt() throws Exception {
        save(SAVED);
        String[] names = folder().list();
        assertEquals(1, names.length);
        // The saved name must be the username, an underscore, digits and .jpg, for example
        // sunny_days_123.jpg.
        assertTrue(names[0], names[0].matches("sunny_days_\\d+\\.jpg"));

        SavedPhotosActivity saved = Robolectric.setupActivity(SavedPhotosActivity.class);
        // The fragment's root view is the RecyclerView itself, and it is expected as a two-column
        // grid.
        RecyclerView grid = (RecyclerView) saved.getSupportFragmentManager()
                .findFragmentById(R.id.downloadedPhotosFragment).getView();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void aSaveThatCannotBeWrittenShowsTheFailure() throws Exception {
        // A file where the folder should be.
        folder().getParentFile().mkdirs();
        // The parent is created first so createNewFile can make a plain file there. PhotoStorage's
        // directory check then fails and mkdirs cannot replace the file, so the failure toast
        // appears.
        assertTrue(folder().createNewFile());
        save("Image download failed, please try again later");
    }

    @Test
    public void withoutPermissionItAsksAndARefusalShowsWhy() throws Exception {
        open("sunny_days");
        activity.findViewById(R.id.floatingActionButton).performClick();
        // The refusal below is sent back with this same request code, as the system would.
        assertEquals(12345, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(12345, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You should grant permission to be able to download the image", ShadowToast.getTextOfLatestToast());
        // A refusal must not create the folder, so nothing was written.
        assertFalse(folder().exists());
    }
}
