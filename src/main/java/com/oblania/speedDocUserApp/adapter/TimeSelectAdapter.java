/*
 * Adapter for a single-choice list of time slots. Each row shows the slot type's value with its
 * start and end time, plus a pressed or normal icon. setSelectedPosition stores the chosen index
 * and redraws the list, so only that row shows the pressed icon.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.TimeSelectBean;
import com.oblania.speedDocUserApp.util.ResUtils;

import java.util.List;

/**
 * 时间段选择适配器
 */
public class TimeSelectAdapter extends BaseListAdapter<TimeSelectBean> {

    /**
     * -1 means nothing is selected, since no row position equals it.
     */
    private int selectedPosition = -1;// 选中的位置
    private List<TimeSelectBean> times;

    public TimeSelectAdapter(Context context, List<TimeSelectBean> times) {
        super(context, times);
        this.times = times;
    }

    /**
     * getView reads rows from times, which the constructor and this method assign.
     */
    public void setTimes(List<TimeSelectBean> times) {
        // The selection is kept by index, so after new times are set the same position stays
        // marked.
        super.updateItems(times);
        this.times = times;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_select_time, null);
            holder.status = convertView.findViewById(R.id.item_select_time_status);
            holder.title = convertView.findViewById(R.id.item_select_time_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TimeSelectBean time = times.get(position);
        // A slot with value "AM", start "08:00" and end "09:00" shows "AM 08:00-09:00".
        holder.title.setText(time.scheduleTimeType.value + " " + time.startTime + "-" + time
                .endTime);
        // The icon is checked on every bind, so recycled rows never keep a stale pressed icon.
        if (position == selectedPosition) {
            holder.status.setImageDrawable(ResUtils.getDrawable(R.drawable.pressed));
        } else {
            holder.status.setImageDrawable(ResUtils.getDrawable(R.drawable.normal));
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView status; // 状态
        private TextView title;   // 标题
    }
}
