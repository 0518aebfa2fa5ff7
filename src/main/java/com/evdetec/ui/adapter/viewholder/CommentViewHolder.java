/*
 * Keeps the avatar, name, time, comment text and delete control views of one comment row, looked
 * up once at construction on top of the BaseViewHolder views.
 */
package com.evdetec.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;

public class CommentViewHolder  extends BaseViewHolder{

	private ImageView mUserAvatar;

	private TextView mUsername;

	private TextView mTime;

	private TextView mComment;

    private View mDeleteComment;

	public CommentViewHolder(View itemView) {
		super(itemView);
		mUserAvatar = (ImageView) itemView.findViewById(R.id.user_avatar);
		mUsername = (TextView) itemView.findViewById(R.id.username);
		mTime = (TextView) itemView.findViewById(R.id.comment_time);
		mComment = (TextView) itemView.findViewById(R.id.comment);
        // The delete control is a plain View, so any view type may carry that id; it is separate
        // from the base holder's delete_message view.
        mDeleteComment = itemView.findViewById(R.id.delete_comment);
	}

	public ImageView getUserAvatarView() {
		return mUserAvatar;
	}

	public TextView getUsernameView() {
		return mUsername;
	}

	public TextView getTimeView() {
		return mTime;
	}

	public TextView getCommentView() {
		return mComment;
	}

    public View getDeleteCommentView() {
        return mDeleteComment;
    }
}
