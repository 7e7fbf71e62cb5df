/*
 * Builds follow-up message rows for a ListView, each row a single ItemView whose icon and left
 * text come from the notice's detail type. Rows are drawn from the list passed to setItems, which
 * also hands that list to the base adapter so the row count and the drawn data come from the same
 * list.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.NoticeBean;
import com.oblania.speedDocUserApp.widget.ItemView;

import java.util.List;

/**
 * 功能：消息中心->复诊信息
 */
public class FollowUpMessageAdapter extends BaseListAdapter<NoticeBean.NoticeDataBean>{
    private final static String TAG=FollowUpMessageAdapter.class.getSimpleName();
    private List<NoticeBean.NoticeDataBean> notices;

    public FollowUpMessageAdapter(Context context, List<NoticeBean.NoticeDataBean> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowUpViewHolder holder=null;
        if(convertView==null){
            holder=new FollowUpViewHolder();
            convertView=inflater.inflate(R.layout.item_follow_up_message,null);
            holder.item=convertView.findViewById(R.id.mine_fragment_person);
            convertView.setTag(holder);
        }else{
            holder=(FollowUpViewHolder)convertView.getTag();
            }
        // Reads the list set by setItems, not the one given to the constructor.
        NoticeBean.NoticeDataBean noticeItem=notices.get(position);
        // Only the keys followupTable and followup set an icon; any other key sets just the text
        // below.
        if(noticeItem.noticesDetailType!=null){
            if(noticeItem.noticesDetailType.key.equals("followupTable")){
                holder.item.setImage(R.drawable.dcb);
            }else if(noticeItem.noticesDetailType.key.equals("followup")){//复诊
                holder.item.setImage(R.drawable.sfxx);
            }
            holder.item.setLeftText(noticeItem.noticesDetailType.value);
        }else{
            // A notice with no detail type shows a fixed error text in place of a label.
            holder.item.setLeftText("这个是错误数据");
        }
        return convertView;
    }

         /*复诊ViewHolder*/
    private class FollowUpViewHolder{
        private ItemView item;
    }

    public void setItems(List<NoticeBean.NoticeDataBean> notices){
        this.notices=notices;
        super.updateItems(notices);
    }
}
