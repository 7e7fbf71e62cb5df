/*
 * Generic list adapter that draws saved articles or notices into the same five-text row. getView
 * checks each item's runtime type. A WzCollectionListData fills title, author, summary, source and
 * keywords from its information. A NoticeDataBean does the same when its information is present
 * and blanks the fields otherwise. Items of any other type get no text set.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.NoticeBean;
import com.oblania.speedDocUserApp.bean.WzCollectionListBean;

import java.util.List;

/**
 * 收藏、通知
 */
public class InformationAdapter<T> extends BaseListAdapter<T> {

    /**
     * getView reads rows from articles, which the constructor and setItems assign.
     */
    private List<T> articles;

    public InformationAdapter(Context context, List<T> items) {
        super(context, items);
        this.articles = items;
    }

    /**
     * Keeps articles and the inherited item list on the same list object, because getView reads
     * only articles.
     */
    public void setItems(List<T> articles) {
        super.updateItems(articles);
        this.articles = articles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Both bean types share the item_wz_collection layout, so a recycled row can switch
            // from one type to the other.
            convertView = inflater.inflate(R.layout.item_wz_collection, null);
            holder.author = convertView.findViewById(R.id.item_wz_collection_author);
            holder.title = convertView.findViewById(R.id.item_wz_collection_title);
            holder.summary = convertView.findViewById(R.id.item_wz_collection_summary);
            holder.source = convertView.findViewById(R.id
                    .item_wz_collection_published_sources);
            holder.keyword = convertView.findViewById(R.id.item_wz_collection_keyword);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        T t = articles.get(position);
        // The row's content depends on each item's runtime type, not on T, so one adapter can draw
        // either bean type.
        if (t instanceof WzCollectionListBean.WzCollectionListData) {
            WzCollectionListBean.WzCollectionListData bean = (WzCollectionListBean
                    .WzCollectionListData) t;
            holder.title.setText(bean.information.title);
            holder.author.setText(bean.information.author);
            holder.summary.setText(bean.information.abstra);
            holder.source.setText(bean.information.source);
            holder.keyword.setText(bean.information.keyes);

        } else if (t instanceof NoticeBean.NoticeDataBean) {
            NoticeBean.NoticeDataBean bean = (NoticeBean.NoticeDataBean) t;
            // A notice without information shows all five fields empty.
            if (bean.information != null) {
                holder.title.setText(bean.information.title);
                holder.author.setText(bean.information.author);
                holder.summary.setText(bean.information.abstra);
                holder.source.setText(bean.information.source);
                holder.keyword.setText(bean.information.keyes);
            } else {
                holder.title.setText("");
                holder.author.setText("");
                holder.summary.setText("");
                holder.source.setText("");
                holder.keyword.setText("");
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView author;  // 作者名字
        private TextView title;   // 标题
        private TextView summary; // 摘要
        private TextView source;  // 发布来源
        private TextView keyword; // 关键字
    }
}
