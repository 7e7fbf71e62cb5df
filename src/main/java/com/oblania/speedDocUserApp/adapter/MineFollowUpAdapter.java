/*
 * Lists the user's follow-up notices, each row showing a title from the notice's detail type and
 * its creation time. The constructor and setItems keep followUps and the base list pointing at the
 * same list, so the row count matches the rows drawn.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.NoticeBean;

import java.util.List;

public class MineFollowUpAdapter extends BaseListAdapter<NoticeBean.NoticeDataBean> {
    /**
     * getView reads this list rather than the base items; the constructor and setItems both set it.
     */
    private List<NoticeBean.NoticeDataBean> followUps;


    public MineFollowUpAdapter(Context context, List<NoticeBean.NoticeDataBean> items) {
        super(context, items);
        this.followUps = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MineFollowUpViewHolder holder = null;
        if (convertView == null) {
            holder = new MineFollowUpViewHolder();
            convertView = inflater.inflate(R.layout.item_mine_follow_up, null);
            holder.date = convertView.findViewById(R.id.item_mine_follow_up_date);
            holder.title = convertView.findViewById(R.id.item_mine_follow_up_title);
            convertView.setTag(holder);
        } else {
            holder = (MineFollowUpViewHolder) convertView.getTag();
        }
        NoticeBean.NoticeDataBean item = followUps.get(position);
        // Without a detail type, the title shows a fixed error text and the date is not set.
        if(item.noticesDetailType!=null){
            holder.title.setText(item.noticesDetailType.value);
            holder.date.setText(item.createTime);
        }else{
            holder.title.setText("这个是错误数据");
        }
        return convertView;
    }

    public void setItems(List<NoticeBean.NoticeDataBean> followUps) {
        this.followUps = followUps;
        super.updateItems(followUps);
    }

    /*复诊ViewHolder*/
    private class MineFollowUpViewHolder {
        private TextView title;
        private TextView date;
    }
}
