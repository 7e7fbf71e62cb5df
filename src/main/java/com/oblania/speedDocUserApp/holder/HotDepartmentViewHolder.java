/*
 * Holds a hot-department row's icon and name views, found once when the holder is built.
 */
package com.oblania.speedDocUserApp.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;

/**
 * 热门科室RecycleView ViewHolder
 */
public class HotDepartmentViewHolder extends ItemViewHolder {
    public ImageView icon;
    public TextView name;

    public HotDepartmentViewHolder(View root,ViewGroup parent) {
        super(root,parent);
        // Both lookups search root; a missing id leaves its field null.
        icon = root.findViewById(R.id.item_hot_department_icon);
        name = root.findViewById(R.id.item_hot_department_name);
    }
}
