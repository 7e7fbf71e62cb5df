/*
 * Adds no fields or lookups to ItemViewHolder, only its constructor.
 */
package com.oblania.speedDocUserApp.holder;

import android.view.View;
import android.view.ViewGroup;

/**
 * Item使用
 */
public class PlainViewHolder extends ItemViewHolder {

    public PlainViewHolder(View itemView,ViewGroup parent) {
        super(itemView,parent);
    }
}
