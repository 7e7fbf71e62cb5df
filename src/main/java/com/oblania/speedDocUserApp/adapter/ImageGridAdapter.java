/*
 * Shows image paths in a RecyclerView grid followed, while below the limit, by one extra add-image
 * cell. getItemCount reserves that slot, bindItem draws it just past the end of the data, and each
 * image's delete icon routes clicks to onClick with its position stored as the tag. A path that
 * exists as a local file is removed from the list at once; any other path is handed to the
 * registered OnImageDeleteListener so the caller can decide.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.holder.GridImageViewHolder;
import com.oblania.speedDocUserApp.holder.ItemViewHolder;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;

import java.io.File;
import java.util.List;

public class ImageGridAdapter<DATA> extends RecyclerBaseAdapter<DATA, GridImageViewHolder> implements View.OnClickListener {

    private static final String TAG = ImageGridAdapter.class.getSimpleName();
    private OnImageDeleteListener listener;//图片删除时的监听

    public ImageGridAdapter(Context context, List<DATA> items) {
        super(context, items);
        this.context = context;
    }

    /**
     * 监听删除图片事件的监听器
     */
    public interface OnImageDeleteListener {
        /**
         * 图片删除时的事件处理
         *
         * @param adapter  处理事件的ImageGridAdapter
         * @param position 要删除图片的位置
         */
        void onImageDelete(ImageGridAdapter adapter, int position);
    }

    @Override
    public int getItemCount() {
        LogUtils.info(TAG, "count:" + super.getItemCount());
        // With 3 images the grid has 4 cells, the last being the add cell; at MAX_IMAGE_COUNT (9)
        // it has exactly 9 cells and no add cell.
        if (items.size() < Constants.MAX_IMAGE_COUNT) {
            return super.getItemCount() + 1;
        }
        return super.getItemCount();
    }

    @Override
    protected ItemViewHolder onCreateHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return createHolder(inflater, parent, viewType);
    }

    /**
     * onCreateHolder forwards here, so a subclass can override a factory typed to
     * GridImageViewHolder.
     */
    protected GridImageViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_gridview, parent, false);
        return new GridImageViewHolder(view, parent);
    }

    @Override
    protected void bindItem(GridImageViewHolder holder, int position) {
        LogUtils.info(TAG, "position:" + position + "   size():" + items.size() + "   count:" + getItemCount());
        if (position < items.size()) {//在数据列表范围内的Item
            DATA data = items.get(position);
            String image = null;
            // Only String items are drawn; an item of another type leaves the recycled cell's
            // image as it was.
            if (data instanceof String) {//图片
                image = (String) data;
                if (holder.deleteIcon.getVisibility() == View.GONE) {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                }
                Glide.with(context).load(image).into(holder.image);
            }
        } else if (position == items.size()) {//不在数据列表范围内的Item(添加图片)
            if (holder.deleteIcon.getVisibility() == View.VISIBLE) {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            holder.image.setImageDrawable(ResUtils.getDrawable(R.drawable.add_image));
        }
        // The tag is read back in onClick as the index of the image to delete.
        holder.deleteIcon.setTag(position);
        holder.deleteIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_gridView_image_delete:

                int position = (int) view.getTag();
                // A non-String item at that position makes this cast throw ClassCastException.
                String url = (String) getItems().get(position);//获取点击删除图片的地址

                // A local file is only removed from the list and stays on disk; with no listener
                // set, a path that is not a local file is not removed at all.
                File f = new File(url);
                if (f.exists()) {//不存在于网络上的直接删除

                    removeItem(position);//删除点击的图片

                } else {//已经存在于网络上的需要回调处理

                    if (listener != null) {//回调并传递监听事件的对象和监听事件所在的位置
                        listener.onImageDelete(ImageGridAdapter.this, position);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置监听对象
     *
     * @param listener 要设置的监听对象
     */
    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        this.listener = listener;
    }
}
