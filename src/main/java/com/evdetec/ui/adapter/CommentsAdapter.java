/*
 * Shows comments with the author's name and avatar, the elapsed time and the body, plus an
 * optional progress row at the end. As in the channel list, that row is present only while an
 * OnProgressBarInitiatedListener is set, and binding it calls the listener. Each comment's
 * createdAt string is parsed as a UTC timestamp and turned into elapsed-time text by DateUtils. A
 * delete control, shown only when the author matches EvdetecApp.getUser_2(), reports the comment
 * id to the OnCommentClickedListener.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.datatype.Comment;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.viewholder.CommentViewHolder;
import com.evdetec.ui.adapter.viewholder.ProgressViewHolder;
import com.evdetec.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = CommentsAdapter.class.getSimpleName();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;

    private Context mContext;
    private OnProgressBarInitiatedListener mOnProgressBarInitiatedListener;
    private OnCommentClickedListener mOnCommentClickedListener;
    private ArrayList<Comment> mComments = new ArrayList<>(0);
    /**
     * Parses createdAt strings in the yyyy-MM-dd'T'HH:mm:ss'Z' form. It is built once in the
     * constructor and reused on every bind.
     */
    private DateFormat mDateFormatter;

    public interface OnCommentClickedListener {
        void onDeleteClicked(long commentId);
    }

    public CommentsAdapter(Context context, ArrayList<Comment> comments, OnProgressBarInitiatedListener onProgressBarInitiatedListener,
                           OnCommentClickedListener onCommentClickedListener) {
        this.mComments = comments;
        this.mContext = context;
        mOnProgressBarInitiatedListener = onProgressBarInitiatedListener;
        mOnCommentClickedListener = onCommentClickedListener;
        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The trailing 'Z' marks the timestamps as UTC
        mDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                return new CommentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_comment, viewGroup, false));
            case TYPE_PROGRESS:
                return new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_progress, viewGroup, false));
            default:
                throw new RuntimeException("Unknown adapter view type");
        }
    }

    private Comment getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: 10 comments with a listener set give 11 rows and position 10 is the progress
        // row; with no listener, all 10 positions are comments.
        return position == getItemCount() - 1 && mOnProgressBarInitiatedListener != null ? TYPE_PROGRESS : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            bindItem((CommentViewHolder) viewHolder, position);
        } else if (getItemViewType(position) == TYPE_PROGRESS) {
            // The listener is called on every bind of the footer, not just the first one.
            bindProgress();
        } else {
            throw new RuntimeException("Illegal position with unknown adapter view type");
        }
    }

    public void setOnProgressBarInitiatedListener(OnProgressBarInitiatedListener onProgressBarInitiatedListener) {
        this.mOnProgressBarInitiatedListener = onProgressBarInitiatedListener;
        // Setting or clearing the listener changes getItemCount by one, so the whole list is
        // redrawn.
        this.notifyDataSetChanged();
    }

    private void bindProgress() {
        if (mOnProgressBarInitiatedListener != null) {
            mOnProgressBarInitiatedListener.onProgressBarInitiated();
        }
    }

    private void bindItem(CommentViewHolder viewHolder, int position) {
        final Comment comment = getItem(position);
        viewHolder.getUsernameView().setText(comment.getUser().getUsername());
        try {
            // Both times are converted to whole seconds before the elapsed text is computed: now
            // from System.currentTimeMillis and the creation time from the parsed Date.
            Date createdAt = mDateFormatter.parse(comment.getCreatedAt());
            viewHolder.getTimeView().setText(DateUtils.getCommentTimeElapsed(mContext,System.currentTimeMillis() / 1000L,createdAt.getTime() / 1000L));
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.getTimeView().setText("");
        }

        // The delete control is visible only when the comment author's id equals the id of
        // EvdetecApp.getUser_2(); the click listener below is attached in either case.
        viewHolder.getDeleteCommentView().setVisibility((comment.getUser().getId() == EvdetecApp.getUser_2().getId()) ? View.VISIBLE : View.GONE);
        viewHolder.getDeleteCommentView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnCommentClickedListener != null) {
                    // Only the comment id is passed on; the adapter itself does not change
                    // mComments here.
                    mOnCommentClickedListener.onDeleteClicked(comment.getId());
                }
            }
        });

        viewHolder.getCommentView().setText(comment.getBody());
        Picasso.with(mContext)
                .load(comment.getUser().getProfileThumbImageUrl())
                .placeholder(R.drawable.img_placeholder)
                .into(viewHolder.getUserAvatarView());
    }

    @Override
    public int getItemCount() {
        return mComments.size() + (mOnProgressBarInitiatedListener != null?1:0);
    }

    @Override
    public long getItemId(int position) {
        // The progress row has no Comment, so it reports no stable id.
        return (getItemViewType(position) == TYPE_PROGRESS) ? RecyclerView.NO_ID : getItem(position).getId();
    }
}
