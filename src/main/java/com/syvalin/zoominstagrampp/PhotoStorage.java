/*
 * Writes a Bitmap as a full-quality JPEG into a ProfileZoom folder under the shared Pictures
 * directory, and reports the saved path or an error message through the DownloadCallback. It also
 * lists the paths of everything in that folder. The single shared instance holds no state, so each
 * call works out the folder again, and no call has to come before another.
 */
package com.syvalin.zoominstagrampp;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves pictures as JPEG files into the app's folder in the public pictures directory and lists
 * the files saved there.
 */
public class PhotoStorage {

    private static final PhotoStorage instance = new PhotoStorage();

    public static PhotoStorage getInstance() {
        return instance;
    }

    private File getFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ProfileZoom");
    }

    public void savePhoto(Bitmap bitmap, DownloadCallback callback, String fileName) {
        File folder = getFolder();
        File file = new File(folder, fileName);
        // A folder that already exists skips mkdirs(), which would otherwise return false for it
        // and be taken as a failure. A plain file with the folder's name fails both checks and
        // ends here, as aSaveThatCannotBeWrittenShowsTheFailure relies on.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            callback.onFailure("Cannot create " + folder);
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Cannot encode " + fileName);
            }
        } catch (IOException e) {
            // Removes the empty or partly written file so it is not left for getPhotoPaths to
            // list.
            file.delete();
            callback.onFailure(e.getMessage());
            return;
        }
        // Reached only after the stream has closed without error, so the reported path names a
        // complete file.
        callback.onSuccess(file.getPath());
    }

    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>();
        // listFiles() gives null when the folder is missing or unreadable, which yields an empty
        // list. Any subfolder is listed as well, in the file system's order.
        File[] files = getFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }
}
