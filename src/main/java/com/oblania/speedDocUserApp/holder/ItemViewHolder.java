/*
 * Base holder for RecyclerView items that also keeps the parent ViewGroup passed at creation.
 */
package com.oblania.speedDocUserApp.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = ItemViewHolder.class.getSimpleName();
    /**
     * A private copy of the view that is also passed to super, so getItemView returns the same
     * object as the inherited itemView.
     */
    private View itemView;
    private  ViewGroup parent;

    public ItemViewHolder(View itemView,ViewGroup parent) {
        super(itemView);
        this.itemView = itemView;
        this.parent = parent;
    }

    public View getItemView() {
        return itemView;
    }

    public ViewGroup getParent() {
        return parent;
    }
}
