/*
 * Holds a list and a layout inflater for ListView and GridView adapters, answering count, item and
 * id from that list while each subclass builds its rows in getView. updateItems swaps in a new
 * list and asks the view to redraw.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 功能：ListView,Gridview的基本adapter
 */
public abstract class BaseListAdapter<T> extends BaseAdapter{

    public List<T> items;
    protected LayoutInflater inflater;
    protected Context context;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty list gives a count of zero, so no rows are requested.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it follows the position, not the item, when the list
        // changes.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /*刷新数据*/
    public void updateItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
