/*
 * Shows the user's playlists as rows of one type, each bound with its title, item count and mosaic
 * thumbnail. Selection and clicks go through BaseAdapter: each bind calls
 * setUpMultiChoiceClickListeners with the playlist and its id, then the base bind.
 * getSelectedItems returns the selections as a Playlist array.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.Playlist;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.ui.adapter.viewholder.PlaylistViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * RecyclerView adapter for displaying list of user's playlists.
 */
public class PlaylistsAdapter extends BaseAdapter {

    private static final String TAG = PlaylistsAdapter.class.getSimpleName();

    /**
     * The constructor replaces this with the caller's list, which is kept by reference.
     */
    private ArrayList<Playlist> mPlaylists = new ArrayList<>(0);

    public PlaylistsAdapter(Context context, ArrayList<Playlist> playlists, boolean isMultichoiceMode, 
                            OnItemClickListener onItemClickListener, OnMultiChoiceModeListener onMultiChoiceModeListener, boolean isOverflowing) {
        // Unlike MembershipsAdapter, which always passes true, this adapter lets the caller choose
        // the isOverflowing flag.
        super(context, isMultichoiceMode, onItemClickListener, onMultiChoiceModeListener, isOverflowing);
        this.mPlaylists = playlists;
    }
    
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_playlist, parent, false));
    }

    @Override
    protected Playlist getItem(int position) {
        // returns null when there are no playlists
        return mPlaylists.size() > 0 ? mPlaylists.get(position) : null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
        // The lookup, the id, the selection setup and the base-class bind all use the position
        // argument.
        final Playlist playlist = getItem(position);

        long itemId = getItemId(position);
        // playlist comes from getItem, which only yields null when the list is empty; getItemCount
        // is then 0, so no row is bound.
        playlistViewHolder.getTitleView().setText(playlist.getTitle());
        playlistViewHolder.getCountView().setText(String.valueOf(playlist.getCount()));
        Picasso.with(mContext).load(playlist.getMosaicThumb()).placeholder(R.drawable.img_placeholder).into(playlistViewHolder.getImageView());

        setUpMultiChoiceClickListeners(playlistViewHolder, itemId, position, playlist);

        super.onBindViewHolder(playlistViewHolder, position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the playlist's own id, so it stays the same when playlists move.
        return getItem(position).getId();
    }

    @Override
    public int getItemCount() {
        return mPlaylists.size();
    }

    @Override
    public Playlist[] getSelectedItems() {
        // Sized to the number of selected values, so the array holds exactly the selected
        // playlists.
        return mSelectedItems.values().toArray(new Playlist[mSelectedItems.values().size()]);
    }

}
