/*
 * Caches a tooltip row's message text and its OK and Cancel buttons, each found once by id in the
 * constructor. Unlike the other holders here, it extends RecyclerView.ViewHolder directly rather
 * than BaseViewHolder.
 */
package com.evdetec.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdetec.R;

public class TooltipViewHolder extends RecyclerView.ViewHolder{

    private TextView mTitleView;
    private Button mBtnOkView;
    private Button mBtnCancelView;

    public TooltipViewHolder(View itemView) {
        super(itemView);
        mTitleView = (TextView) itemView.findViewById(R.id.message);
        mBtnOkView = (Button) itemView.findViewById(R.id.btn_ok);
        mBtnCancelView = (Button) itemView.findViewById(R.id.btn_cancel);
    }

    /**
     * Despite the getter's name, this returns the view with id message.
     */
    public TextView getTitleView() {
        return mTitleView;
    }

    public Button getBtnOkView() {
        return mBtnOkView;
    }

    public Button getBtnCancelView() {
        return mBtnCancelView;
    }

}
