/*
 * Draws one row layout for three kinds of list items, doctors, bookings and notices, choosing
 * which fields to fill by the item's runtime class. The caller passes the list at construction or
 * through updateData and sets type with setType; getView reads both rows and type, and setType
 * alone asks for no redraw. Within the doctor and booking branches, type decides which time text
 * and status badge appear, while notice rows ignore type and hide the hospital, specialty and time
 * parts of the layout.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.BookingListBean;
import com.oblania.speedDocUserApp.bean.DoctorListBean;
import com.oblania.speedDocUserApp.bean.NoticeBean;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.widget.CircleImageView;
import com.oblania.speedDocUserApp.widget.DottedLineView;

import java.util.List;

/**
 * 用于显示医生列表项或预约列表项的Adapter
 */
public class DoctorAdapter<T> extends BaseListAdapter<T> {

    private static final String TAG = DoctorAdapter.class.getSimpleName();
    private List<T> rows;
    /**
     * Defaults to 0 until setType is called; only CODE_23, CODE_24, CODE_33 and CODE_34 are
     * tested, and any other value falls through to the else branches.
     */
    private int type;
    /**
     * The three labels are read once per adapter and later filled by String.format with one
     * argument each.
     */
    private String hospitalLabel = ResUtils.getString(R.string.doctor_item_hospital);
    private String timeLabel = ResUtils.getString(R.string.doctor_item_time);
    private String goodAtLabel = ResUtils.getString(R.string.doctor_item_good);

    public DoctorAdapter(Context context, List<T> items) {
        super(context, items);
        this.rows = items;
    }

    /**
     * rows is replaced before super.updateItems, so if the base class redraws during that call,
     * getView already reads the new list.
     */
    public void updateData(List<T> items) {
        rows = items;
        super.updateItems(items);
    }

    /**
     * Stores the value only; nothing is redrawn, so set it before the list is shown or refresh the
     * list afterwards.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoctorViewHolder holder;
        if (convertView == null) {
            holder = new DoctorViewHolder();
            convertView = inflater.inflate(R.layout.doctor_item, null);
            holder.avatar = convertView.findViewById(R.id.doctor_item_avatar);
            holder.nameView = convertView.findViewById(R.id.doctor_item_name);
            holder.professionView = convertView.findViewById(R.id.doctor_item_department);
            holder.goodAtView = convertView.findViewById(R.id.doctor_item_good_at);
            holder.hospitalView = convertView.findViewById(R.id.doctor_item_hospital);
            holder.statusView = convertView.findViewById(R.id.doctor_item_status);
            holder.departmentView = convertView.findViewById(R.id.doctor_item_type);
            holder.timeView = convertView.findViewById(R.id.doctor_item_time);
            // timeLayout here and timeContainer below look up the same id, so both fields point at
            // one view and hiding either hides the other.
            holder.timeLayout = convertView.findViewById(R.id.doctor_item_time_linear);
            holder.dateView = convertView.findViewById(R.id.doctor_item_date);
            holder.goodAtLayout = convertView.findViewById(R.id.doctor_item_good_linear);
            holder.hospitalLayout = convertView.findViewById(R.id.doctor_item_hospital_linear);
            holder.timeContainer = convertView.findViewById(R.id.doctor_item_time_linear);
            holder.dottedLine = convertView.findViewById(R.id.doctor_item_lineView);
            holder.noticeIcon= convertView.findViewById(R.id.doctor_item_notice);
            convertView.setTag(holder);
        } else {
            holder = (DoctorViewHolder) convertView.getTag();
        }
        // An item whose class matches none of the three branches keeps whatever the recycled view
        // last showed.
        T item = rows.get(position);

        if (item instanceof DoctorListBean.DoctorListData) {//医生列表项
            DoctorListBean.DoctorListData doctorListData = (DoctorListBean.DoctorListData) item;
            holder.hospitalView.setText(String.format(hospitalLabel, doctorListData.hospitalName));
            holder.goodAtView.setText(String.format(goodAtLabel, doctorListData.specialty));
            holder.nameView.setText(doctorListData.realName);
            holder.departmentView.setText(doctorListData.professionTitle);
            holder.professionView.setText(doctorListData.departName);
            Glide.with(context).load(doctorListData.headPortrait).placeholder(R.drawable.avatar).into(holder.avatar);
            // For these three types the time row is hidden and the status reflects haved: 1 gives
            // the "have" text in red, 0 the "no" text in grey, and any other value leaves the
            // status as it was.
            if (type == Constants.CODE_23 || type == Constants.CODE_33 || type == Constants.CODE_34) {
                holder.timeLayout.setVisibility(View.GONE);
                if (doctorListData.haved == 1) {
                    holder.statusView.setText(R.string.have);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.red_FF2D55));
                } else if (doctorListData.haved == 0) {
                    holder.statusView.setText(R.string.no);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                }
            } else if (type == Constants.CODE_24) {
                holder.timeLayout.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setTextColor(ResUtils.getColor(R.color.red_FF2D55));
                holder.timeView.setText(String.format(timeLabel, ""));
            }

        } else if (item instanceof BookingListBean.BookingListData) {//预约列表项
            BookingListBean.BookingListData bookingListData = (BookingListBean.BookingListData) item;
            holder.hospitalView.setText(String.format(hospitalLabel, bookingListData.doctor.hospitalName));
            holder.goodAtView.setText(String.format(goodAtLabel, bookingListData.doctor.specialty));
            holder.nameView.setText(bookingListData.doctor.realName);
            holder.departmentView.setText(bookingListData.doctor.professionTitle);
            holder.professionView.setText(bookingListData.doctor.departName);
            Glide.with(context).load(bookingListData.doctor.headPortrait).placeholder(R.drawable.avatar).into(holder.avatar);
            if (type == Constants.CODE_33) {
                LogUtils.info(TAG, "doctorListData:" + bookingListData.toString());
                // Keeps the part of reserveStartTime before its first space, then adds a space and
                // timeInterval: "yyyy-MM-dd HH:mm" with interval "08:00-09:00" gives "yyyy-MM-dd
                // 08:00-09:00". With no space, indexOf returns -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                holder.timeView.setText(String.format(timeLabel, bookingListData.reserveStartTime.substring(0, bookingListData.reserveStartTime.indexOf(" ")) + " " + bookingListData.timeInterval));

                // The status key is tested in order against success, failed, check, topay, visit,
                // stop, cancel and auditRefund; an unlisted key keeps the previous text and
                // colour, and a null key throws NullPointerException because equals is called on
                // it.
                if (bookingListData.reserveStatus.key.equals(Constants.SUCCESS_STATUS)) {
                    holder.statusView.setText(R.string.not_doctor_visit);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.red_FF2D55));
                } else if (bookingListData.reserveStatus.key.equals("failed")) {//预约失败
                    holder.statusView.setText(R.string.failed);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                } else if (bookingListData.reserveStatus.key.equals("check")) {//审核中
                    holder.statusView.setText(R.string.not_determined);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.wz_collection));
                } else if (bookingListData.reserveStatus.key.equals("topay")) {//待支付

                    LogUtils.info(TAG, "未支付的：" + bookingListData.toString());

                    holder.statusView.setText(R.string.not_pay);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.wz_collection));
                } else if (bookingListData.reserveStatus.key.equals("visit")) {
                    holder.statusView.setText(R.string.had_appointment);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.wz_collection));
                } else if (bookingListData.reserveStatus.key.equals("stop")) {
                    holder.statusView.setText(R.string.stop_);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                } else if(bookingListData.reserveStatus.key.equals("cancel")){
                    holder.statusView.setText(R.string.cancel);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                } else if(bookingListData.reserveStatus.key.equals("auditRefund")){
                    holder.statusView.setText(R.string.refund);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.wz_collection));
                }

            } else {

                // indexOf + 1 keeps the space inside the prefix, so the text matches the CODE_33
                // case; with no space it becomes substring(0, 0), so only timeInterval is shown
                // and nothing throws.
                holder.timeView.setText(String.format(timeLabel, bookingListData.reserveStartTime.substring(0, bookingListData.reserveStartTime.indexOf(" ") + 1) + bookingListData.timeInterval));

                // Outside CODE_33 only success, failed and visit are styled, and visit reads as
                // already_treatment in red instead of had_appointment.
                if (bookingListData.reserveStatus.key.equals(Constants.SUCCESS_STATUS)) {
                    holder.statusView.setText(R.string.not_doctor_visit);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.red_FF2D55));
                } else if (bookingListData.reserveStatus.key.equals("failed")) {//预约失败
                    holder.statusView.setText(R.string.failed);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                } else if (bookingListData.reserveStatus.key.equals("visit")) {
                    holder.statusView.setText(R.string.already_treatment);
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.red_FF2D55));
                }

            }
        }else if(item instanceof NoticeBean.NoticeDataBean){//通知列表项
            NoticeBean.NoticeDataBean noticeDatabean= (NoticeBean.NoticeDataBean) item;
            // Notice rows show the date and read marker and hide the hospital, specialty, time and
            // dotted-line parts.
            holder.dateView.setVisibility(View.VISIBLE);
            holder.noticeIcon.setVisibility(View.VISIBLE);
            holder.hospitalLayout.setVisibility(View.GONE);
            holder.goodAtLayout.setVisibility(View.GONE);
            holder.timeContainer.setVisibility(View.GONE);
            holder.dottedLine.setVisibility(View.GONE);
            Glide.with(context).load(noticeDatabean.doctor.headPortrait).placeholder(R.drawable.avatar).into(holder.avatar);
            holder.nameView.setText(noticeDatabean.doctor.realName);
            holder.departmentView.setText(noticeDatabean.doctor.professionTitle);
            // Here professionView carries the doctor's specialty, where the other branches put
            // departName.
            holder.professionView.setText(noticeDatabean.doctor.specialty);
            holder.dateView.setText(noticeDatabean.createTime);
            // A read notice gets a transparent drawable instead of none, which clears an unread
            // marker left on a recycled view.
            if(!noticeDatabean.isRead){
                holder.noticeIcon.setImageDrawable(ResUtils.getDrawable(R.drawable.shape_visit_notice));
            }else {
                holder.noticeIcon.setImageDrawable(new ColorDrawable(ResUtils.getColor(android.R.color.transparent)));
            }
        }
        return convertView;
    }

    /**
     * Cached on each row view's tag, so findViewById runs only when a row is first inflated.
     */
    private class DoctorViewHolder {
        private CircleImageView avatar;
        private TextView nameView;
        private TextView hospitalView;
        private TextView professionView;
        private TextView goodAtView;
        private TextView timeView;
        private TextView statusView;
        private TextView departmentView;
        private LinearLayout timeLayout;
        private LinearLayout hospitalLayout;
        private LinearLayout goodAtLayout;
        private LinearLayout timeContainer;
        private TextView dateView;//时间
        private DottedLineView dottedLine;
        private ImageView noticeIcon;//通知icon（已读/未读）
    }
}
