/*
 * Binds search results to rows of listitem_instauser, showing the username, the full name and a
 * circular avatar. setUsers swaps in a new result list. A tap reports the row's user and avatar
 * view to the listener, which uses the avatar as the shared element of the transition.
 */
package com.syvalin.zoominstagrampp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalin.zoominstapp.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import java.util.List;

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> {

    /**
     * Not final because setUsers replaces it; it must not be null, since getItemCount reads its
     * size.
     */
    private List<InstaUser> users;
    private final UserSearchFragment.OnUserSelectedListener listener;

    UserSearchAdapter(List<InstaUser> users, UserSearchFragment.OnUserSelectedListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_instauser, parent, false);
        return new UserViewHolder(view);
    }

    void setUsers(List<InstaUser> users) {
        this.users = users;
        // notifyDataSetChanged rebinds every row, because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Kept on the holder so the click handler, set on each bind, reports the user at the row's
        // current position even after the holder is reused.
        holder.user = users.get(position);
        holder.userNameView.setText(users.get(position).getUsername());
        holder.fullNameView.setText(users.get(position).getFullName());
        RequestCreator creator = Picasso.get().load(users.get(position).getPicture());
        // Resizing to 120 by 120 pixels before the circle crop keeps the decoded bitmap small and
        // the avatar round.
        creator.resize(120, 120);
        creator.transform(new CropCircleTransformation());
        creator.into(holder.avatarView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // avatarView becomes the shared view that animates into ImageViewActivity.
                    listener.onUserSelected(holder.user, holder.avatarView);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        final View itemView;
        final TextView userNameView;
        final TextView fullNameView;
        final ImageView avatarView;
        InstaUser user;

        UserViewHolder(View view) {
            super(view);
            itemView = view;
            userNameView = view.findViewById(R.id.item_user_name);
            fullNameView = view.findViewById(R.id.item_full_name);
            avatarView = view.findViewById(R.id.item_user_image_view);
        }
    }
}
