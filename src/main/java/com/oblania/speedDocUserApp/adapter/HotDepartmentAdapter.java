/*
 * Feeds a RecyclerView of popular departments topped by one fixed tip row. Position 0 is the
 * header type and every later position is the item type, so the count is one more than the list
 * and bindItem reads the list one place back. Each department row loads its icon with Glide and
 * shows the department name.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.HotDepartmentBean;
import com.oblania.speedDocUserApp.holder.HotDepartmentViewHolder;
import com.oblania.speedDocUserApp.holder.ItemViewHolder;
import com.oblania.speedDocUserApp.holder.PlainViewHolder;
import com.oblania.speedDocUserApp.util.LogUtils;

import java.util.List;

/**
 * 功能：热门科室
 */

public class HotDepartmentAdapter<DATA> extends RecyclerBaseAdapter<DATA, ItemViewHolder> {
    private static final String TAG = HotDepartmentAdapter.class.getSimpleName();

    public HotDepartmentAdapter(Context context) {
        super(context);
    }

    public HotDepartmentAdapter(Context context, List<DATA> items) {
        super(context, items);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 departments, positions 0 to 3 exist; 0 is the tip and 1 to 3 are
        // departments.
        return position==0? HotDepartmentViewType.HEADITEM.getValue(): HotDepartmentViewType.ITEM.getValue();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount()+1;
    }

    @Override
    protected ItemViewHolder onCreateHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        // getItemViewType receives the view type as if it were a position, so type 0 maps back to
        // the header and type 1 maps to an item, and each gets its own layout.
        return   getItemViewType(viewType)== HotDepartmentViewType.HEADITEM.getValue()   ? new PlainViewHolder(layoutInflater.inflate(R.layout.item_hot_department_tip,parent,false),parent):
                 getItemViewType(viewType)== HotDepartmentViewType.ITEM.getValue()?new HotDepartmentViewHolder(layoutInflater.inflate(R.layout.item_hot_department,parent,false),parent):null;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, int position) {
        // The tip row gets no data; only department holders are filled.
        if(getItemViewType(position)== HotDepartmentViewType.ITEM.getValue()&&holder instanceof HotDepartmentViewHolder){
            HotDepartmentViewHolder departmentHolder=(HotDepartmentViewHolder) holder;
            // Shifts back by one for the header: position 2 reads items.get(1).
            DATA data=items.get(position - 1);
            if(data instanceof HotDepartmentBean.DepartmentBean){
                HotDepartmentBean.DepartmentBean department=(HotDepartmentBean.DepartmentBean)data;
                /*设置图标*/
                String image=department.img;
                com.bumptech.glide.Glide.with(context).load(image).into(departmentHolder.icon);
                LogUtils.info(TAG,"iconUrl:"+image);
                departmentHolder.name.setText(department.name);
            }
        }
    }


    /*Item类型：
    * 0：前段tip标记(HEADITEM)
    * 1：热门科室item数据(ITEM);
    * */
   public enum HotDepartmentViewType{
        HEADITEM(0),
        ITEM(1);
        private HotDepartmentViewType(int value){
            this.value=value;
        }
        private int value;
        public int getValue(){
            return value;
        }
    }
}
