/*
 * Lists the photos held by PhotoStorage in a RecyclerView, either as a grid with columnCount
 * columns or as a single-column list. Taps are forwarded to the host activity, which must
 * implement OnPhotoSelectedListener.
 */
package com.syvalin.zoominstagrampp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalin.zoominstapp.R;

import java.util.List;

public class DownloadedPhotosFragment extends Fragment {

    /**
     * Set from the "column-count" argument in onCreate; the default of 2 applies when no arguments
     * were given.
     */
    private int columnCount = 2;
    private OnPhotoSelectedListener listener;

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public DownloadedPhotosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloadedphotos_list, container, false);

        // If the inflated root is not a RecyclerView, the view is returned without a layout
        // manager or adapter.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // For example, a column-count of 1 (or 0) gives a vertical list, while 3 gives a
            // three-column grid.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            List<String> paths = PhotoStorage.getInstance().getPhotoPaths();
            recyclerView.setAdapter(new DownloadedPhotosAdapter(paths, listener));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreateView, so the adapter receives this listener; a host that
        // does not implement the interface makes this cast throw ClassCastException.
        listener = (OnPhotoSelectedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    public interface OnPhotoSelectedListener {
        void onPhotoSelected(String path);
    }
}
