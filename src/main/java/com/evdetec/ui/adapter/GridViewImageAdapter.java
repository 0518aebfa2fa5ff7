/*
 * Binds each URL of the list to a square, center-cropped image view that Picasso fills, with a
 * placeholder shown until the image arrives. Item ids are plain positions, so they change whenever
 * the list is reordered.
 */
package com.evdetec.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdetec.R;
import com.evdetec.ui.view.SquareWidthBasedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Square images for a GridView, one per URL. The list is the caller's own, so after changing it
 * the caller calls notifyDataSetChanged.
 */
public class GridViewImageAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    private ArrayList<String> mImageUrls;

    public GridViewImageAdapter(Context context, ArrayList<String> imageUrls) {
        mContext = context;
        mImageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has its scale type, so only a newly created view needs it set.
        ImageView imageView = (ImageView) convertView;

        if (imageView == null) {
            imageView = new SquareWidthBasedImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Loading into a reused view replaces Picasso's earlier request for that view, so a
        // recycled cell does not end up showing the previous URL's image.
        Picasso.with(mContext).load(mImageUrls.get(position)).placeholder(R.drawable.img_placeholder).into(imageView);

        return imageView;
    }
}
