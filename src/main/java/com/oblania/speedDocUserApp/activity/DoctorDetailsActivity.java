/*
 * Shows one doctor's profile and a month calendar of that doctor's days, and lets the user report
 * to the doctor, book a time, open a visit chat and toggle a collection mark. initData reads the
 * doctor id from the launching Intent and the token and user data from SharedPrefs, then sends
 * request code 53 for the current month. onSuccess fills the profile, caches the report and
 * collect flags, and turns each returned day into a Booking for monthDateView. The month arrows
 * and an EventBus event of true resend code 53, the title button sends code 24, and onSuccess and
 * onFailure keep the title in line with collected.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.CollectionBean;
import com.oblania.speedDocUserApp.bean.DoctorDetailsBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.calendarview.Booking;
import com.oblania.speedDocUserApp.calendarview.MonthDateView;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.ChatNavigator;
import com.oblania.speedDocUserApp.util.DateUtils;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description : 医生详情页面。
 */
public class DoctorDetailsActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<String>, MonthDateView.OnDateClickListener, EventBus.Observer {

    private static final String TAG = DoctorDetailsActivity.class.getSimpleName();

    // 向医生报到、日期文本、预约、医生姓名、职称、科室、擅长、
    // 医院、简介、专业、简介展开、专业展开
    private TextView reportsToDoctorView, dateTextView, bookingView, nameView, typeView, departmentView, goodView, hospitalView, introView,
            majorView, profileExpandView, professionalExpandView;
    private ImageView dateLastView, dateNextView;
    private CircleImageView avatarView;
    private MonthDateView monthDateView;

    private String userToken;  // 登录用户Token
    private String userDataJson;  // 登录用户信息的 Json
    private UserBean userBean;  // 登录用户信息的 JavaBean

    /**
     * A single Intent shared by the report button and the date click; each sets its target class
     * just before startActivity.
     */
    private Intent intent;  // 要携带数据跳转的 Intent
    private List<Booking> dayItems; // 服务器当月日期集合

    /**
     * Falls back to -1 when the launching Intent has no "intentType" extra.
     */
    private int doctorId; // 医生Id
    private int year;  // 时间：年、月
    private int month;

    /**
     * Set from the details reply and passed, as text, as the chat target when booking.
     */
    private int baseId;
    /**
     * reported and collected mirror the last details reply with code 201; collected is also
     * updated by a collect reply.
     */
    private boolean reported; // 是否报到
    private boolean collected; // 是否收藏
    private String realName; // 医生Name
    private String nextReserveDate; // 下次预约日期
    /**
     * Stays null until the first code-53 reply is parsed; it is replaced by every later one,
     * refused or not.
     */
    private Result<DoctorDetailsBean> detailsResult;
    private l<String> request;  // 请求对象

    /** 用于防止在一段时间内多次点击上一个月下一个月 */
    private long lastPrevClickTime, lastNextClickTime;

    /**
     * Holds the day being built inside the onSuccess loop and nothing between replies.
     */
    private Booking currentDay; // 用于每月日期块的日期绘制

    /**
     * Both strings are read when the activity object is constructed and are filled in with
     * String.format in onSuccess.
     */
    private String goodFormat = ResUtils.getString(R.string.doctor_item_good);
    private String hospitalFormat = ResUtils.getString(R.string.doctor_item_hospital);

    @Override
    protected int getLayoutId() {
        return R.layout.doctor_details_activity;
    }

    @Override
    protected void initViews() {
        // 初始化视图
        reportsToDoctorView = findViewById(R.id.activity_doctor_details_reports_to_the_doctor);
        dateLastView = findViewById(R.id.activity_doctor_details_date_last);
        dateNextView = findViewById(R.id.activity_doctor_details_date_next);
        monthDateView = findViewById(R.id.monthDateView);
        dateTextView = findViewById(R.id.activity_doctor_details_date_text);
        bookingView = findViewById(R.id.activity_doctor_details_booking);
        avatarView = findView(R.id.activity_doctor_details_avatar);
        nameView = findView(R.id.activity_doctor_details_name);
        typeView = findView(R.id.activity_doctor_details_type);
        departmentView = findView(R.id.activity_doctor_details_department);
        goodView = findView(R.id.activity_doctor_details_good);
        hospitalView = findView(R.id.activity_doctor_details_hospital);
        introView = findView(R.id.activity_doctor_details_intro);
        majorView = findView(R.id.activity_doctor_details_major);
        profileExpandView = findView(R.id.activity_doctor_details_profile_expand);
        professionalExpandView = findView(R.id.activity_doctor_details_professional_at_expand);
    }

    @Override
    protected void initData() {

        // 添加到监听列表
        EventBus.getInstance().addObserver(this);

        // 获取数据
        doctorId = getIntent().getIntExtra("intentType", -1);

        // Both prefs default to an empty string, so with no login the token adds nothing to the
        // URLs.
        userToken = (String) SharedPrefs.get("userToken", "");
        userDataJson = (String) SharedPrefs.get("SpeedDoctorUserData", "");
        // An empty user JSON gives a blank UserBean, so the report checks in onClick see empty
        // fields and show a hint toast.
        if (!TextUtils.isEmpty(userDataJson))
            userBean = JsonUtils.fromJson(userDataJson, UserBean.class);
        else
            userBean = new UserBean();

        LogUtils.info(TAG, "doctorId:" + doctorId);
        // 请求医生详情及当月日期数据
        year = DateUtils.getYear();
        month = DateUtils.getMonth();

        // The login token is appended to the details URL; the same URL is built again for each
        // month change and for onEvent.
        request = p.a(ApiUrls.DOCTOR_DETAILS_URL + userToken, u.POST);
        request.a("doctorId", doctorId);
        LogUtils.info(TAG, "当前日期："+DateUtils.getYear()+"/"+DateUtils.getMonth()+"/01    "+DateUtils.getYear()+"/"+(DateUtils.getMonth()+1)+"/01");
        // nowDay names the first day of the month whose days the reply lists.
        request.c("nowDay", year+"/"+ month+"/01");
        // Code 53 marks details requests; onStart shows the loading dialog for it and onSuccess
        // parses it as DoctorDetailsBean.
        sendRequest(53, request, this);
        titleView.setText(R.string.doctor_details);
        // The title starts as not collected; onSuccess switches it only when the reply says
        // isCollect.
        showTypeTitle(R.drawable.not_coll, R.string.collection);
        rightTextView.setBackgroundResource(R.drawable.shape_next_normal);
        rightTextView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));

        intent = new Intent();
        dayItems = new ArrayList<>();
        // Attaching the date text lets the calendar keep the month label in step as it moves.
        monthDateView.setTitleView(dateTextView, null);
    }

    @Override
    protected void initListeners() {
        // Every button sends its click to onClick, which chooses the action by view id; date cells
        // go to onDateClick.
        reportsToDoctorView.setOnClickListener(this);
        monthDateView.setDateClick(this);
        dateLastView.setOnClickListener(this);
        dateNextView.setOnClickListener(this);
        bookingView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        profileExpandView.setOnClickListener(this);
        professionalExpandView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_doctor_details_booking: // 预约
                // Booking needs a report first; otherwise a hint toast is shown and no chat opens.
                if (reported) {
                    if(nextReserveDate.equals("")) {
                        // The toast is centered on screen; the chat below is opened whether or not
                        // the toast appears.
                        Toast toast = Toast.makeText(this, getResources().getText(R.string.please_yuyue_first), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Opens a private chat with baseId as the target id, the doctor's name as
                    // title and the type "visit".
                    ChatNavigator.getInstance().startPrivateChatWithType(this, "" + baseId, realName, "true", "visit");
                } else {
                    ToastUtils.showToastRes(this, R.string.please_report_to_the_doctor);
                }

                break;

            case R.id.activity_doctor_details_reports_to_the_doctor: // 向医生报到

                // Once reported, the button does nothing; before that, name, phone and identity
                // number are checked in that order and the first empty one gets its own toast.
                if (!reported) {
                    if (TextUtils.isEmpty(userBean.realName)) {
                        ToastUtils.showToastRes(this, R.string.report_patient_name);
                    } else if (TextUtils.isEmpty(userBean.phone)) {
                        ToastUtils.showToastRes(this, R.string.report_patient_phone);
                    } else if (TextUtils.isEmpty(userBean.identityNumber)) {
                        ToastUtils.showToastRes(this, R.string.report_patient_idcard);
                    } else {
                        // ReportsToDoctorActivity gets the doctor id under "intentId"; on a report
                        // it is expected to post true, which onEvent handles.
                        intent.putExtra("intentId", doctorId);
                        intent.setClass(this, ReportsToDoctorActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.activity_doctor_details_date_last: // 日期上一个月
                // Month, calendar and request move together, and only if over 1000 ms have passed
                // since the previous click. The timestamp is reset on every click, so clicks at 0,
                // 600 and 1200 ms move only once.
                if (SystemClock.uptimeMillis() - lastPrevClickTime > 1000) {
                    // The calendar is moved first, then the fields, so the Bookings built in
                    // onSuccess use the month the calendar now shows.
                    monthDateView.prevMonth();
                    month--;
                    // 当前月的月份减1后月份为0，表明是上一年的12月份，月份数据变为12，年份数据减1
                    if (month  < 1) {
                        month = 12;
                        year --;
                    }
                    LogUtils.info(TAG, "上一月：Year:" + year + "-Month:" + month);
                    request = p.a(ApiUrls.DOCTOR_DETAILS_URL + userToken, u.POST);
                    request.a("doctorId", doctorId);
                    LogUtils.info(TAG, "当前日期："+DateUtils.getYear()+"/"+DateUtils.getMonth()+"/01    "+DateUtils.getYear()+"/"+(DateUtils.getMonth()+1)+"/01");
                    // Months below 10 get a leading zero: month 9 sends year/09/01, month 11 sends
                    // year/11/01.
                    if (month < 10) {
                        request.c("nowDay", year + "/0" + month + "/01");
                    } else {
                        request.c("nowDay", year + "/" + month + "/01");
                    }
                    sendRequest(53, request, this);
                }
                lastPrevClickTime = SystemClock.uptimeMillis();
                break;
            case R.id.activity_doctor_details_date_next:  // 日期下一个月
                // 下一月
                if (SystemClock.uptimeMillis() - lastNextClickTime > 1000) {
                    // Mirrors the previous-month branch: month 12 plus one becomes 13, which wraps
                    // to 1 and adds one to year.
                    monthDateView.nextMonth();
                    month ++;
                    // 当前月的月份，月份数据变为13后，表明是下一年的1月份，月份数据变为1，年份加1
                    if (month > 12) {
                        month = 1;
                        year ++;
                    }
                    LogUtils.info(TAG, "上一月：Year:" + year + "-Month:" + month);

                    request = p.a(ApiUrls.DOCTOR_DETAILS_URL + userToken, u.POST);
                    request.a("doctorId", doctorId);
                    if (month < 10) {
                        request.c("nowDay", year + "/0" + month + "/01");
                    } else {
                        request.c("nowDay", year + "/" + month + "/01");
                    }
                    sendRequest(53, request, this);
                }
                lastNextClickTime = SystemClock.uptimeMillis();
                break;
            case R.id.head_view_right_text:  // 收藏
                // The title is flipped before the server answers. collected itself changes only in
                // onSuccess, and the error and failure paths redraw the title from it.
                l collectRequest = p.a(ApiUrls.COLLECT_DOCTOR_URL + userToken);
                collectRequest.a("doctorId", doctorId);
                sendRequest(24, collectRequest, this);

                // The title shows the opposite of collected, the state the user is asking for.
                if (collected) {
                    showTypeTitle(R.drawable.not_coll, R.string.collection);
                    rightTextView.setBackgroundResource(R.drawable.shape_next_normal);
                    rightTextView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                } else {
                    showTypeTitle(R.drawable.collect_img, R.string.is_collection);
                    rightTextView.setBackgroundResource(R.drawable.shape_next_comfig);
                }

                break;
        }
    }

    @Override
    public void onDateClick(Booking booking) {

        // A stopped day only shows a toast, whatever the report state.
        if (booking.state == Booking.BookingState.STOP_BOOKING.getCode()) {
            ToastUtils.showToastRes(this, R.string.tips_doctor_stop_diagnosis);
        } else {
            // Reads the report flag from the latest parsed reply rather than the cached reported
            // field.
            if(!detailsResult.data.isReport){
                ToastUtils.showToastRes(this,R.string.please_report_to_the_doctor);
            }else {
                LogUtils.info(TAG, "booking:" + booking + "   dayDate:" + booking.dayDate);
                // SelectTimeActivity gets the whole details bean and the clicked Booking as JSON,
                // plus the doctor id.
                intent.putExtra("doctorDetailsData", JsonUtils.toJson(detailsResult.data));
                intent.putExtra("intentData", JsonUtils.toJson(booking));
                intent.putExtra("intentId", detailsResult.data.doctorId);
                intent.setClass(this, SelectTimeActivity.class);
                startActivity(intent);
            }
        }
    }


    @Override
    public void onSuccess(int requestCode, o<String> response) {

        // The reply body is taken as a string and parsed by JsonUtils according to the request
        // code.
        String result = response.f();
        LogUtils.info(TAG, "result：" + result);

        if (requestCode == 53) {
            detailsResult = JsonUtils.parseResult(result, DoctorDetailsBean.class);
            // "201" is the success code checked for both the details and the collect replies; any
            // other code shows codeTxt.
            if (detailsResult.reCode.equals("201")) {
                Glide.with(this).load(detailsResult.data.headPortrait).placeholder(R.drawable.avatar).into(avatarView);
                nameView.setText(detailsResult.data.realName);
                realName = detailsResult.data.realName;
                typeView.setText(detailsResult.data.professionTitle);
                departmentView.setText(detailsResult.data.departName);
                goodView.setText(String.format(goodFormat, detailsResult.data.specialty));
                hospitalView.setText(String.format(hospitalFormat, detailsResult.data.hospitalName));
                introView.setText(detailsResult.data.intro);
                majorView.setText(detailsResult.data.major);
                baseId = detailsResult.data.baseId;
                // reported and nextReserveDate are cached here for the report and booking buttons,
                // so a refused reply or one not yet in leaves them as the last success set them.
                reported = detailsResult.data.isReport;
                nextReserveDate = detailsResult.data.nextReserveDate;
                // The two button backgrounds swap with the report state: before reporting the
                // report button gets the booking shape, after it the booking button does.
                if (!detailsResult.data.isReport) {
                    reportsToDoctorView.setBackgroundResource(R.drawable.shape_doctor_details_booking);
                    bookingView.setBackgroundResource(R.drawable.shape_doctor_details_go);

                } else {
                    reportsToDoctorView.setBackgroundResource(R.drawable.shape_doctor_details_go);
                    bookingView.setBackgroundResource(R.drawable.shape_doctor_details_booking);

                }
                // A reply with isCollect false sets collected but leaves the title as it is, so
                // the not-collected title set in initData stays in place.
                collected = detailsResult.data.isCollect;
                if (detailsResult.data.isCollect) {
                    showTypeTitle(R.drawable.collect_img, R.string.is_collection);
                    rightTextView.setBackgroundResource(R.drawable.shape_next_comfig);
                }

                // The reply holds the days of one month; the previous month's are dropped.
                dayItems.clear();
                for (DoctorDetailsBean.DayDate dayDate : detailsResult.data.days) {

                    // The checks run in order, so a stopped day is STOP_BOOKING even if it has
                    // slots; after that, hospital slots plus any net slot give the combined state.
                    if (dayDate.isStop) {  // 停诊
                        // Stopped days carry no dayDate.
                        currentDay = new Booking(year, month, dayDate.day, Booking.BookingState.STOP_BOOKING.getCode());

                    } else if (dayDate.hospitalNum > 0 && (dayDate.netFeeNum > 0 || dayDate.netFreeNum > 0)) {  // 可网约、可线下
                        currentDay = new Booking(year, month, dayDate.day, Booking.BookingState.NETWORK_AND_BELOW_TO_LINEBOOKING.getCode());
                        currentDay.dayDate = dayDate;

                    } else if (dayDate.hospitalNum > 0) {  // 可线下约
                        currentDay = new Booking(year, month, dayDate.day, Booking.BookingState.BELOW_TO_LINE_BOOKING.getCode());
                        currentDay.dayDate = dayDate;

                    } else if (dayDate.netFeeNum > 0 || dayDate.netFreeNum > 0) {// 可网约
                        currentDay = new Booking(year, month, dayDate.day, Booking.BookingState.NETWORK_BOOKING.getCode());
                        currentDay.dayDate = dayDate;

                    } else {// 闲
                        currentDay = new Booking(year, month, dayDate.day, Booking.BookingState.RELAX.getCode());
                        currentDay.dayDate = dayDate;
                    }
                    dayItems.add(currentDay);
                }
                // The calendar gets the whole rebuilt list at once and draws each day from its
                // state.
                monthDateView.setListBooking(dayItems);
            } else {
                ToastUtils.showToast(this, detailsResult.codeTxt);
            }
        } else if (requestCode == 24) {  // 收藏状态
            Result<CollectionBean> collectionBeanResult = JsonUtils.parseResult(result, CollectionBean.class);
            if (collectionBeanResult.reCode.equals("201")) {
                // A msg other than "collect" or "cancel", or a null data, leaves collected and the
                // title as they are, with no toast.
                if (collectionBeanResult.data != null) {
                    if (collectionBeanResult.data.msg.equals("collect")) {
                        collected = true;
                        ToastUtils.showToastRes(this, R.string.collection_success);
                    } else if (collectionBeanResult.data.msg.equals("cancel")) {
                        ToastUtils.showToastRes(this, R.string.cancel_collection_success);
                        collected = false;
                    }
                }
            } else {
                // On a refused collect reply the title flipped in onClick is redrawn from
                // collected, which is unchanged.
                ToastUtils.showToast(this, collectionBeanResult.codeTxt);
                if (collected) {
                    showTypeTitle(R.drawable.collect_img, R.string.is_collection);
                    rightTextView.setBackgroundResource(R.drawable.shape_next_comfig);
                } else {
                    showTypeTitle(R.drawable.not_coll, R.string.collection);
                    rightTextView.setBackgroundResource(R.drawable.shape_next_normal);
                    rightTextView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                }
            }
        }

    }

    @Override
    public void onFailure(int requestCode, o<String> response) {
        // Runs for every failed request, details ones included, and redraws the title from
        // collected, undoing the flip made in onClick.
        if (collected) {
            showTypeTitle(R.drawable.collect_img, R.string.is_collection);
            rightTextView.setBackgroundResource(R.drawable.shape_next_comfig);
        } else {
            showTypeTitle(R.drawable.not_coll, R.string.collection);
            rightTextView.setBackgroundResource(R.drawable.shape_next_normal);
            rightTextView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
        }
    }


    @Override
    public void onStart(int requestCode) {
        // Only details requests show the loading dialog; collect requests run without it.
        if (requestCode == 53) {
            showLoadingRes(R.string.loading, false);
        }
    }


    @Override
    public void onFinish(int requestCode) {
        // Called for every request code, so it also runs after a collect request that showed no
        // dialog.
        dismissLoading();
    }

    @Override
    public <T> void onEvent(T data) {
        // ReportsToDoctorActivity sends true after a check-in: the details are asked for again so
        // the report state is the server's.
        if (Boolean.TRUE.equals(data)) {
            request = p.a(ApiUrls.DOCTOR_DETAILS_URL + userToken, u.POST);
            request.a("doctorId", doctorId);
            request.c("nowDay", year + "/" + month + "/01");
            sendRequest(53, request, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addObserver in initData, so this activity leaves the EventBus observer list
        // when it is destroyed.
        super.onDestroy();

        // 移除观察者
        EventBus.getInstance().removeObserver(this);
    }

}
