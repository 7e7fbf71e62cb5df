/*
 * Gives RecyclerView adapters a list, an inflater and item clicks, leaving subclasses to create
 * and fill holders. RecyclerView calls onCreateViewHolder, which goes through createHolder to the
 * subclass's onCreateHolder. It then calls onBindViewHolder, which goes through bindHolder to
 * attach the click callback before the subclass's bindItem runs. The add and remove methods change
 * the list in place and redraw every row.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblania.speedDocUserApp.holder.ItemViewHolder;
import com.oblania.speedDocUserApp.util.LogUtils;

import java.util.List;

/**
 * 功能：RecyclerView的基类
 */
public abstract class RecyclerBaseAdapter<DATA, T extends ItemViewHolder> extends RecyclerView.Adapter {

    private static final String TAG=RecyclerBaseAdapter.class.getSimpleName();
    /**
     * 数据源
     */
    protected List<DATA> items;

    /**
     * 上下文
     */
    protected Context context;

    /**
     * 布局加载器
     */

    protected LayoutInflater inflater;

    /*最近创建的Holder*/
    private ItemViewHolder currentHolder;

    /**
     * 构造函数
     */
    public RecyclerBaseAdapter(Context context, List<DATA> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * 构造函数(不依赖数据源存在)
     */
    public RecyclerBaseAdapter(Context context) {
        // Leaves items unset; getItemCount and the list methods all read items.
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is unchecked: the holder comes from onCreateHolder, so a subclass must return
        // holders of type T.
        bindHolder((T) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * 创建Holder项
     */
    public T createHolder(ViewGroup parent, int viewType) {
        currentHolder = onCreateHolder(inflater, parent, viewType);
        return (T) currentHolder;
    }

    /**
     * 子类实现创建Holder项
     */
    protected abstract ItemViewHolder onCreateHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType);

    /**
     * 绑定Holder项
     */
    public void bindHolder(final T holder, final int position) {
        LogUtils.info(TAG,"position:"+position);
        /*调用外部OnItemClickListener*/
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(holder.getParent(),v,position);
            }
        });
        bindItem(holder, position);
    }

    /**
     * 子类绑定Holder项
     */
    protected abstract void bindItem(T holder, int current);


    @Override
    public int getItemCount() {
        LogUtils.info(TAG,"count:"+items.size());
        return items.size();
    }

    /**
     * 添加项集合
     */
    public void addItems(List<DATA> list) {
        LogUtils.info(TAG,"before:"+items.size());
        // Adds to the list object held here, so the list passed to the constructor changes too.
        items.addAll(list);
        LogUtils.info(TAG,"after:"+items.size());
        // notifyDataSetChanged rebinds every row instead of animating the single change.
        notifyDataSetChanged();
    }

    /**
     * 添加项
     */
    public void addItem(DATA data) {
        items.add(data);
        notifyDataSetChanged();
    }

    /**
     * 删除某一项
     */
    public void removeItem(int position) {
        // Uses the int overload of List.remove, so this removes by index, and an index outside the
        // list throws.
        items.remove(position);
        notifyDataSetChanged();
    }

    public List<DATA> getItems() {
        LogUtils.info(TAG,"list.size():"+items.size());
        // Returns the live list, not a copy; changes made through it need a notify call before
        // they show.
        return items;
    }

    /**
     * 声明item回调接口
     */
     public interface OnItemClickListener{
         void onItemClick(ViewGroup parent, View itemView, int position);
     }

     private OnItemClickListener itemClickListener;

    /*设置item回调接口*/
    public void setOnItemClickListener(OnItemClickListener listener){
        // A null argument is ignored, so a listener once set cannot be cleared here.
        if(listener!=null){
            itemClickListener=listener;
        }
    }
}
