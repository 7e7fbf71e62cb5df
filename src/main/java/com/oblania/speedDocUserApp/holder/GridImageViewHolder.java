/*
 * Holds one grid cell's image and delete icon, looked up once in the constructor so binding can
 * reuse them.
 */
package com.oblania.speedDocUserApp.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblania.speedDocUserApp.R;

/**
 * GridView  ViewHolder
 */
public class GridImageViewHolder extends ItemViewHolder {
    public ImageView image;
    public ImageView deleteIcon;

    public GridImageViewHolder(View root, ViewGroup parent) {
        super(root,parent);
        // findViewById returns null when the layout lacks this id, which leaves the field null.
        image = root.findViewById(R.id.item_gridView_image);
        deleteIcon = root.findViewById(R.id.item_gridView_image_delete);
    }
}
