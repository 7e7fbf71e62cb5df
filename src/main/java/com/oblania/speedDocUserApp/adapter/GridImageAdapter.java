/*
 * Shows images in a RecyclerView grid, each cell loading its picture with Glide and carrying a
 * delete icon. The base adapter asks onCreateHolder for cells, which inflates the grid item
 * layout, and then calls bindItem to fill them. A tap on a delete icon reaches onClick, which
 * removes that entry from the shared list and redraws the grid.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.holder.GridImageViewHolder;
import com.oblania.speedDocUserApp.holder.ItemViewHolder;
import com.oblania.speedDocUserApp.util.LogUtils;

import java.util.List;

/**
 * 功能：展示图片adapter
 */

public class GridImageAdapter<DATA> extends RecyclerBaseAdapter<DATA, GridImageViewHolder> implements View.OnClickListener {
    private static final String TAG = GridImageAdapter.class.getSimpleName();

    @Override
    protected ItemViewHolder onCreateHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return createGridHolder(layoutInflater,parent,viewType);
    }

    public GridImageAdapter(Context context, List<DATA> items) {
        super(context, items);
        this.context = context;
    }

    /*生产ViewHolder*/
    protected GridImageViewHolder createGridHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_gridview, parent, false);
        return new GridImageViewHolder(view, parent);
    }


    @Override
    protected void bindItem(GridImageViewHolder holder, int position) {
        LogUtils.info(TAG, "position:" + position + "   size():" + items.size() + "   count:" + getItemCount());
        DATA data = items.get(position);
        // Only String entries are loaded, as paths or addresses handed to Glide; entries of other
        // types get no image load.
        if(data instanceof String){
            String imagePath = (String) data;
            com.bumptech.glide.Glide.with(context).load(imagePath).into(holder.image);
        }
        // The tag holds the position at bind time. removeItem calls notifyDataSetChanged, which
        // rebinds every cell, so the tags are renewed after each delete. Example: deleting b from
        // [a, b, c] rebinds c at position 1 with tag 1.
        holder.deleteIcon.setTag(position);
        holder.deleteIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_gridView_image_delete:         /*删除某张照片*/
                int position = (int) v.getTag();
                removeItem(position);
                break;
        }
    }
}
