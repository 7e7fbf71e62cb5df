/*
 * Lists payment messages, each row showing the order time, serial number, a status and a coloured
 * sentence. The order status key chooses the status text and the sentence: a success message that
 * includes the amount, or a fixed failure message for returned orders.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.PaymentNoticeBean;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SpanUtils;

import java.util.List;

/**
 * 功能：支付消息
 */
public class PaymentNoticeAdapter extends BaseListAdapter<PaymentNoticeBean.PaymentData> {
    /**
     * getView reads this list, not the base items; the constructor and setItems both set it.
     */
    private List<PaymentNoticeBean.PaymentData> payments;

    public PaymentNoticeAdapter(Context context, List<PaymentNoticeBean.PaymentData> items) {
        super(context, items);
        this.payments = items;
    }

    public void setItems(List<PaymentNoticeBean.PaymentData> items) {
        this.payments = items;
        super.updateItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentViewHolder holder = null;
        if (convertView == null) {
            holder = new PaymentViewHolder();
            convertView = inflater.inflate(R.layout.item_payment_reminder, null);
            holder.content = convertView.findViewById(R.id.item_payment_reminder_content);
            holder.orderNum = convertView.findViewById(R.id.item_payment_reminder_order_num);
            holder.status = convertView.findViewById(R.id.item_payment_reminder_status);
            holder.time = convertView.findViewById(R.id.item_payment_reminder_time);
            convertView.setTag(holder);
        } else {
            holder = (PaymentViewHolder) convertView.getTag();
        }
        PaymentNoticeBean.PaymentData data = payments.get(position);
        // Each of these lines puts the server value into the placeholder of a string resource.
        holder.time.setText(String.format(ResUtils.getString(R.string.order_time), data.updateTime));
        holder.orderNum.setText(String.format(ResUtils.getString(R.string.order_num), data.serialNumber));
        // On success the status shows the server's own label, and the amount is placed into the
        // success sentence.
        if (data.orderStatus.key.equals("success")) {
            holder.status.setText(data.orderStatus.value);
            String content = String.format(ResUtils.getString(R.string.payment_success), data.money);
            // The span runs from 0 to the text length, so the whole sentence is coloured; a
            // sentence of 20 characters gets one span over 0 to 20.
            holder.content.setText(SpanUtils.colorText(content, 0, content.length(), ResUtils.getColor(R.color.red_FF2D55)));
        } else if (data.orderStatus.key.equals("returnOrder")){
            // A returned order shows a fixed failed label in place of the server's value, and its
            // sentence uses a different colour.
            holder.status.setText(R.string.failed);
            String content=ResUtils.getString(R.string.payment_failed);
            holder.content.setText(SpanUtils.colorText(content, 0, content.length(), ResUtils.getColor(R.color.wz_collection)));
        }else if (data.orderStatus.key.equals("returnOrder")){
            holder.status.setText(data.orderStatus.value);
            String content=ResUtils.getString(R.string.payment_failed);
            holder.content.setText(SpanUtils.colorText(content, 0, content.length(), ResUtils.getColor(R.color.wz_collection)));
        }
        return convertView;
    }

    /*支付提醒ViewHolder*/
    private class PaymentViewHolder {
        private TextView status;
        private TextView content;
        private TextView time;
        private TextView orderNum;
    }
}
