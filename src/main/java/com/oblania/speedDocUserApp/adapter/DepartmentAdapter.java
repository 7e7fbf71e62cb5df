/*
 * Renders the department selection list as a list adapter that highlights one row. The caller
 * supplies the list at construction or through updateData and marks a row with
 * setSelectedPosition, which asks for a full rebind; getView then reads the local departments
 * reference and styles the row at selectedPosition differently from the rest.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.LevelDepartmentsBean;
import com.oblania.speedDocUserApp.util.ResUtils;

import java.util.List;

/**
 * 选择科室的Adapter
 */
public class DepartmentAdapter extends BaseListAdapter<LevelDepartmentsBean.DepartmentsData> {
    /**
     * getView reads rows from this reference, so updateData replaces it together with the base
     * class's list.
     */
    private List<LevelDepartmentsBean.DepartmentsData> departments;

    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;


    public DepartmentAdapter(Context context, List<LevelDepartmentsBean.DepartmentsData> departments) {
        super(context, departments);
        this.departments = departments;
    }

    public void updateData(List<LevelDepartmentsBean.DepartmentsData> departments){
        super.updateItems(departments);
        this.departments = departments;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartmentViewHolder holder;
        if (convertView == null) {
            holder = new DepartmentViewHolder();
            convertView = inflater.inflate(R.layout.department_select_list_item, null);
            holder.nameText = convertView.findViewById(R.id.department_select_list_item_text);
            holder.dividerLine = convertView.findViewById(R.id.department_select_list_item_line);
            convertView.setTag(holder);
        } else {
            holder = (DepartmentViewHolder) convertView.getTag();
        }
        LevelDepartmentsBean.DepartmentsData data = departments.get(position);
        holder.nameText.setText(data.name);
        // Both branches set the divider and the text colour, so a recycled view never keeps the
        // previous row's highlight.
        if (selectedPosition == position) {
            holder.dividerLine.setVisibility(View.INVISIBLE);
            holder.nameText.setTextColor(ResUtils.getColor(R.color.themeColor));
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(ResUtils.getColor(R.color.gray_272635));
        }
        return convertView;
    }

    private class DepartmentViewHolder {
        public TextView nameText;
        public View dividerLine;
    }
}
