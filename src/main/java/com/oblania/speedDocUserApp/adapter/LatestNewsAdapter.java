/*
 * Builds latest-news rows with an avatar, title, content and date, taking two bean types in one
 * list. getView checks each entry's class. A LatestNewsData entry picks its texts by whether it
 * carries a notice type, and a NoticeDataBean entry shows the doctor's name over the notice title.
 * Entries of any other type are left unfilled; for both known types the doctor's avatar is loaded
 * with Glide.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.LatestNewsBean;
import com.oblania.speedDocUserApp.bean.NoticeBean;
import com.oblania.speedDocUserApp.widget.CircleImageView;

import java.util.List;

/**
 * 功能：最新消息adapter
 */
public class LatestNewsAdapter<T> extends BaseListAdapter<T> {
    private final static String TAG = LatestNewsAdapter.class.getSimpleName();
    /**
     * getView reads this list, not the base items; the constructor and setItems both set it.
     */
    private List<T> news;

    public LatestNewsAdapter(Context context, List<T> items) {
        super(context, items);
        this.news = items;
    }

    public void setItems(List<T> items) {
        this.news = items;
        super.updateItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LatestNewsViewHolder holder = null;
        if (convertView == null) {
            holder = new LatestNewsViewHolder();
            convertView = inflater.inflate(R.layout.item_latest_news_new, null);
            holder.avatar = convertView.findViewById(R.id.item_latest_news_avatar);
            holder.title = convertView.findViewById(R.id.item_latest_news_title);
            holder.content = convertView.findViewById(R.id.item_latest_news_content);
            holder.date = convertView.findViewById(R.id.item_latest_news_date);
            convertView.setTag(holder);
        } else {
            holder = (LatestNewsViewHolder) convertView.getTag();
        }
        // Reads the news list, which setItems updates together with the base list.
        T t = news.get(position);
        if (t instanceof LatestNewsBean.LatestNewsData) {
            final LatestNewsBean.LatestNewsData newsData = (LatestNewsBean.LatestNewsData) t;
            String avatarUrl = newsData.doctor.headPortrait;
            com.bumptech.glide.Glide.with(context).load(avatarUrl).into(holder.avatar);
            // With a notice type, the row reads as a doctor's notice: the doctor's name becomes
            // the title, and the content is the detail type's value, or the notice type's value
            // when there is no detail type. Without a notice type, the entry's own title and
            // content are shown.
            if(newsData.noticesType!=null){
                holder.title.setText(newsData.doctor.realName);
                if(newsData.noticesDetailType!=null){
                    holder.content.setText( newsData.noticesDetailType.value);
                }else{
                    holder.content.setText(newsData.noticesType.value);
                }

            }else{
                holder.title.setText(newsData.title);
                holder.content.setText(newsData.content);
            }
            // The date is set in both branches, straight from createTime with no formatting.
            holder.date.setText(newsData.createTime);

        }

        if(t instanceof NoticeBean.NoticeDataBean){
            NoticeBean.NoticeDataBean newsData=(NoticeBean.NoticeDataBean)t;
            // Same layout as above, but here the notice's title goes in the content line.
            String avatarUrl = newsData.doctor.headPortrait;
            com.bumptech.glide.Glide.with(context).load(avatarUrl).into(holder.avatar);
            holder.title.setText(newsData.doctor.realName);
            holder.content.setText(newsData.title);
            holder.date.setText(newsData.createTime);
        }
        return convertView;
    }

    private class LatestNewsViewHolder {
        private CircleImageView avatar;
        private TextView title;
        private TextView content;
        private TextView date;
    }

}
