/*
 * Shows a paged, pull-to-refresh list of either bookings or visit notices, chosen by the
 * intentType extra. requestData sends the current request with page and pageSize and uses listType
 * as the request code. onSuccess then parses the string body into the matching bean type. The
 * isRefreshing and isLoadingMore flags, set by the XListView callbacks, decide whether a response
 * replaces the rows or is appended, and onFailure clears them when a pull fails. In booking mode
 * the radio group rebuilds the request with a status filter and reloads from page 1. Tapping a row
 * opens the booking or notice detail screen.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.DoctorAdapter;
import com.oblania.speedDocUserApp.bean.BookingListBean;
import com.oblania.speedDocUserApp.bean.NoticeBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约提醒
 */
public class AppointmentRemindersActivity extends BaseActivity implements AdapterView
        .OnItemClickListener, RadioGroup.OnCheckedChangeListener, BaseActivity.EmptyViewListener,
        ResponseCallback<String>, XListView.XListViewListener {

    private static final String TAG = AppointmentRemindersActivity.class.getSimpleName();
    private RadioGroup statusGroup;                          // 预约状态
    private RadioButton allRadio, successRadio, failedRadio; // 全部、成功、失败
    private XListView listView;                              // 预约列表
    private DoctorAdapter adapter;                           // 列表适配器
    private List<BookingListBean.BookingListData> bookings;  // 预约列表数据
    private List<NoticeBean.NoticeDataBean> notices;         // 通知列表数据
    /**
     * 25 lists bookings and 26 lists visit notices. The same value is the request code, so
     * onSuccess branches on it. Any other value leaves request and adapter unset.
     */
    private int listType; // 预约类型，转诊提醒,就诊提醒
    /**
     * Rebuilt in initData and on each radio change with that filter's value. requestData reuses it
     * for every page of the current filter.
     */
    private l<String> request;
    /**
     * Created once in initData and reused for every row tap, so extras put on it by one tap stay
     * on it for later taps.
     */
    private Intent intent;// 意图（页面跳转）

    /**
     * Read from SharedPrefs under userToken, with an empty default, and appended to the list URL.
     */
    private String token;
    /**
     * Set back to 1 by refresh, empty-view retry and radio changes. onLoadMore increments it and
     * onFailure undoes that.
     */
    private int page = 1; // 默认第一页
    /**
     * Also the threshold for enabling load-more: a first page with exactly 10 rows turns it on.
     */
    private int pageSize = 10;

    /**
     * These flags choose the onSuccess branch. Both false means a first-page load that replaces
     * the list.
     */
    private boolean isRefreshing; // 是否正在刷新
    private boolean isLoadingMore;// 是否正在加载更多

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appointment_reminders;
    }

    @Override
    protected void initViews() {
        statusGroup = findViewById(R.id.activity_appointment_reminders_rg);
        allRadio = findViewById(R.id.activity_appointment_reminders_all);
        successRadio = findViewById(R.id.activity_appointment_reminders_success);
        failedRadio = findViewById(R.id.activity_appointment_reminders_failed);
        listView = findViewById(R.id.XlistView);
    }

    @Override
    protected void initData() {
        token = (String) SharedPrefs.get("userToken", "");// 令牌
        listType = getIntent().getIntExtra("intentType", -1);
        // Booking mode starts with the successAndFailed filter, the same filter the All radio
        // builds.
        if (listType == 25) {// 预约提醒
            bookings = new ArrayList<BookingListBean.BookingListData>();
            adapter = new DoctorAdapter<BookingListBean.BookingListData>(this, bookings);
            titleView.setText(R.string.appointment_reminders);
            request = p.a(ApiUrls.BOOKING_LIST + token, u.POST);
            request.c("typeOfUser", "successAndFailed");
        } else if (listType == 26) {// 就诊提醒
            titleView.setText(R.string.visit_reminders);
            notices = new ArrayList<>();
            adapter = new DoctorAdapter<>(this, notices);
            // Notice mode hides the status radios, because their handler only builds booking-list
            // requests.
            statusGroup.setVisibility(View.GONE);
            request = p.a(ApiUrls.NOTICE_LIST + token, u.POST);
            request.c("noticesType", "visit");
        }
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        allRadio.setChecked(true);
        intent = new Intent();
        // This first load runs with both flags false, so onSuccess handles it as a first page.
        requestData();
    }

    @Override
    protected void initListeners() {
        statusGroup.setOnCheckedChangeListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    // 预约状态改变监听器
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every case clears both flags so the reply replaces the list. An unknown id keeps the old
        // request but still reloads page 1.
        switch (checkedId) {
            case R.id.activity_appointment_reminders_all://全部预约
                request = p.a(ApiUrls.BOOKING_LIST + token, u.POST);
                isRefreshing = false;
                isLoadingMore = false;
                request.c("typeOfUser", "successAndFailed");
                break;
            case R.id.activity_appointment_reminders_success: // 预约成功
                isRefreshing = false;
                isLoadingMore = false;
                request = p.a(ApiUrls.BOOKING_LIST + token, u.POST);
                request.c("reserveStatus", "success");
                break;
            case R.id.activity_appointment_reminders_failed: // 预约失败
                isRefreshing = false;
                isLoadingMore = false;
                request = p.a(ApiUrls.BOOKING_LIST + token, u.POST);
                request.c("reserveStatus", "failed");
                break;
        }
        page = 1;
        requestData();
    }

    // 列表item点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listType == 26) {
            // XListView positions count its header views, so the header count is subtracted before
            // indexing. With one header, position 1 is the first notice.
            intent.putExtra("intentId", notices.get(position - listView.getHeaderViewsCount()).id);
            intent.setClass(this, ReferralDetailsActivity.class);
        } else if (listType == 25) {// 预约详情
            // The status key sets the bookingDetailsStatus extra: "success" gives "true" and
            // "failed" gives "false".
            if (bookings.get(position - listView.getHeaderViewsCount()).reserveStatus.key.equals
                    ("success")) {
                // 预约成功
                intent.putExtra("bookingDetailsStatus", "true");
            } else if (bookings.get(position - listView.getHeaderViewsCount()).reserveStatus.key
                    .equals("failed")) {
                // 预约失败
                intent.putExtra("bookingDetailsStatus", "false");
            }
            intent.putExtra("intentId", bookings.get(position - listView.getHeaderViewsCount()).id);
            intent.setClass(this, BookingDetailsActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onSuccess(int requestCode, o<String> response) {
        String result = response.f();
        if (requestCode == 25) {// 预约提醒
            LogUtils.info(TAG, "result:" + result);
            Result<BookingListBean> bookingResult = JsonUtils.parseResult(result, BookingListBean
                    .class);
            // Only reCode "201" is read as data. Any other code shows codeTxt and runs onFailure
            // to reset the pull state. A null data or inner list changes nothing and leaves any
            // pull indicator running.
            if (bookingResult.reCode.equals("201")) {
                if (bookingResult.data != null && bookingResult.data.data != null) {
                    // A first page drops the old rows and takes the response list. Load-more is
                    // enabled only when page 1 comes back full, for example 10 rows for pageSize
                    // 10; a shorter page disables it.
                    if (!isLoadingMore && !isRefreshing) {// 加载第一页
                        bookings.clear();
                        if (bookingResult.data.data.size() > 0) {
                            bookings = bookingResult.data.data;
                            if (page == 1 && bookings.size() == pageSize) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                        } else if (bookingResult.data.data.size() == 0) {
                            ToastUtils.showToastRes(this, R.string.not_booking);
                        }
                    } else if (isRefreshing) {// 下拉刷新
                        isRefreshing = false;
                        bookings.clear();
                        if (bookingResult.data.data.size() > 0) {
                            bookings = bookingResult.data.data;
                        } else if (bookingResult.data.data.size() == 0) {
                            ToastUtils.showToastRes(this, R.string.not_booking);
                        }
                        listView.stopRefresh();
                    } else if (isLoadingMore) {// 上拉加载更多
                        isLoadingMore = false;
                        if (bookingResult.data.data.size() > 0) {
                            bookings.addAll(bookingResult.data.data);
                        } else if (bookingResult.data.data.size() == 0) {
                            ToastUtils.showToastRes(this, R.string.last_page);
                        }
                        listView.stopLoadMore();
                    }
                    // Each handled branch ends by giving the adapter the current list, even when
                    // it is now empty.
                    adapter.updateData(bookings);
                }
            } else {
                ToastUtils.showToast(this, bookingResult.codeTxt);
                onFailure(requestCode, response);
            }
        } else if (requestCode == 26) {// 转诊提醒-就诊提醒
            LogUtils.info(TAG, "result:" + result);
            Result<NoticeBean> noticeResult = JsonUtils.parseResult(result, NoticeBean
                    .class);
            if (noticeResult.reCode.equals("201")) {
                if (noticeResult.data != null && noticeResult.data.data != null) {
                    // Notices are replaced, not cleared first. An empty result shows the empty
                    // view with this activity as its listener, so its button calls onEmptyView.
                    if (!isLoadingMore && !isRefreshing) {// 加载第一页
                        if (noticeResult.data.data.size() > 0) {
                            notices = noticeResult.data.data;
                            if (page == 1 && notices.size() == pageSize) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                        } else if (noticeResult.data.data.size() == 0) {
                            notices = noticeResult.data.data;
                            showEmptyViewRes(listView, R.string.no_referral_refresh, this);
                        }
                    } else if (isRefreshing) {// 下拉刷新
                        isRefreshing = false;
                        if (noticeResult.data.data.size() > 0) {
                            notices = noticeResult.data.data;
                        } else if (noticeResult.data.data.size() == 0) {
                            notices = noticeResult.data.data;
                            showEmptyViewRes(listView, R.string.no_referral_refresh, this);
                        }
                        listView.stopRefresh();
                    } else if (isLoadingMore) {// 上拉加载更多
                        isLoadingMore = false;
                        if (noticeResult.data.data.size() > 0) {
                            notices.addAll(noticeResult.data.data);
                        } else if (noticeResult.data.data.size() == 0) {
                            ToastUtils.showToastRes(this, R.string.last_page);
                        }
                        listView.stopLoadMore();
                    }
                    adapter.updateData(notices);
                }
            } else {
                ToastUtils.showToast(this, noticeResult.codeTxt);
                onFailure(requestCode, response);
            }
        }
    }

    @Override
    public void onFailure(int requestCode, o<String> response) {
        // On failure or refusal only the pull indicator is stopped and its flag cleared, so the
        // gesture can be retried, and a load-more gives its page back. The list is left unchanged.
        if (isRefreshing) {
            isRefreshing = false;
            listView.stopRefresh();
        } else if (isLoadingMore) {
            isLoadingMore = false;
            page--;
            listView.stopLoadMore();
        }
    }

    @Override
    public void onStart(int requestCode) {
        // Pull gestures have their own indicator, so the loading dialog shows only for first-page
        // loads.
        if (!isRefreshing && !isLoadingMore) {
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @Override
    public void onRefresh() {
        // A second pull while one is still pending is ignored.
        if (!isRefreshing) {
            page = 1;// 第一页
            requestData();
            isRefreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request so requestData asks for the next page. If that load
        // fails, onFailure lowers it again.
        if (!isLoadingMore) {
            page++;
            requestData();
            isLoadingMore = true;
        }
    }

    /**
     * listType doubles as the request code checked in onSuccess.
     */
    private void requestData() {
        request.a("page", page);
        request.a("rows", pageSize);
        sendRequest(listType, request, this);
    }

    // 点击空白界面按钮
    @Override
    public void onEmptyView(View view) {
        // A retry from the empty view reloads page 1. The flags are normally both false here, so
        // the reply replaces the list.
        page = 1;
        requestData();
    }
}
