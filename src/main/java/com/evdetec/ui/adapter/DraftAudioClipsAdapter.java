/*
 * Lists draft audio clips by title and image on top of BaseAdapter, which supplies mContext, the
 * click and multi-choice listeners and the mSelectedItems map. Each bind fills the row and wires
 * multi-choice click handling, using the clip's position as its id. It then hands over to the base
 * class bind. getSelectedItems turns the base class's selection into a typed array.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.ui.adapter.viewholder.DraftAudioClipViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DraftAudioClipsAdapter extends BaseAdapter {

    private static final String TAG = DraftAudioClipsAdapter.class.getSimpleName();

    private ArrayList<DraftAudioClip> mDraftAudioClips = new ArrayList<>(0);

    public DraftAudioClipsAdapter(Context context, ArrayList<DraftAudioClip> draftAudioClips, boolean hasMultiChoiceMode, OnItemClickListener onItemClickListener, BaseAdapter.OnMultiChoiceModeListener onMultiChoiceModeListener) {
        super(context, hasMultiChoiceMode, onItemClickListener, onMultiChoiceModeListener);
        this.mDraftAudioClips = draftAudioClips;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DraftAudioClipViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_audio_clip, viewGroup, false));
    }

    @Override
    protected DraftAudioClip getItem(int position) {
        return mDraftAudioClips.get(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        bindItem((DraftAudioClipViewHolder) viewHolder, position);
    }

    private void bindItem(DraftAudioClipViewHolder viewHolder, int position) {
        final DraftAudioClip draftAudioClip = getItem(position);
        // Ids here are just positions (see getItemId), and that id is what the multi-choice
        // listeners receive.
        final long id = getItemId(position);
        viewHolder.getTitleView().setText(draftAudioClip.getTitle());
        viewHolder.getChannelView().setVisibility(View.GONE);
        // The image is loaded only when the scheme-less URI is neither null nor empty.
        if (draftAudioClip.getImageUriWithNoSchemePrefix() != null && !draftAudioClip.getImageUriWithNoSchemePrefix().isEmpty()) {
            Picasso.with(mContext)
                    .load(draftAudioClip.getImageUriWithNoSchemePrefix())
                    .placeholder(R.drawable.img_placeholder)
                    .into(viewHolder.getImageView());
        } else {
            // Cancelling first stops an earlier load, started for this recycled holder, from later
            // replacing the placeholder.
            Picasso.with(mContext).cancelRequest(viewHolder.getImageView());
            viewHolder.getImageView().setImageResource(R.drawable.img_placeholder);
        }
        setUpMultiChoiceClickListeners(viewHolder, id, position, draftAudioClip);
        // The base class bind runs after this row's own views and listeners have been set.
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mDraftAudioClips.size();
    }

    @Override
    public DraftAudioClip[] getSelectedItems() {
        // Copies the selected clips from the base class's mSelectedItems map into an array sized
        // to the number of selections, in the order of the map's values().
        return mSelectedItems.values().toArray(new DraftAudioClip[mSelectedItems.values().size()]);
    }
}
