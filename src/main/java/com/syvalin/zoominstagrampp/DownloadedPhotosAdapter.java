/*
 * Grid adapter that shows saved photos from a list of file paths. Each row inflates
 * fragment_downloadedphotos and loads its file through Picasso with rounded corners. A tap passes
 * the row's path to the selection listener.
 */
package com.syvalin.zoominstagrampp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalin.zoominstapp.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.io.File;
import java.util.List;

public class DownloadedPhotosAdapter extends RecyclerView.Adapter<DownloadedPhotosAdapter.PhotoViewHolder> {

    private final List<String> photoPaths;
    private final DownloadedPhotosFragment.OnPhotoSelectedListener listener;

    DownloadedPhotosAdapter(List<String> photoPaths, DownloadedPhotosFragment.OnPhotoSelectedListener listener) {
        this.photoPaths = photoPaths;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // The path is stored on the holder because holders are reused; the click handler reads it
        // at tap time instead of capturing the position.
        holder.path = photoPaths.get(position);
        RequestCreator creator = Picasso.get().load(new File(holder.path));
        // The two 24s are the corner radius and margin given to the transformation.
        creator.transform(new RoundedCornersTransformation(24, 24));
        creator.into(holder.photoView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onPhotoSelected(holder.path);
                }
            }
        });
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_downloadedphotos, parent, false);
        return new PhotoViewHolder(view);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root view of the row, kept so onBindViewHolder can set its click handler.
         */
        final View itemView;
        final ImageView photoView;
        String path;

        PhotoViewHolder(View view) {
            super(view);
            itemView = view;
            photoView = view.findViewById(R.id.downloaded_photo_content);
        }
    }
}
