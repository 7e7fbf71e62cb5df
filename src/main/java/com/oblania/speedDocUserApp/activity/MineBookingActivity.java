/*
 * Shows the patient's bookings in a pull-to-refresh list, split by a radio group into
 * not-yet-visited and visited. Every load goes through requestBookings with the current isTreated,
 * page and pageSize values. A single callback, onSuccess, tells a first load, a refresh and a
 * load-more apart using the isRefreshing and isLoadingMore flags, which onFailure clears and rolls
 * back. Tapping a visited network booking opens its diagnosis details.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.DoctorAdapter;
import com.oblania.speedDocUserApp.bean.BookingListBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的就诊预约页面
 */
public class MineBookingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, BaseActivity.EmptyViewListener,
        ResponseCallback<Result<BookingListBean>>, XListView.XListViewListener {

    private static final String TAG = MineBookingActivity.class.getSimpleName();

    private RadioGroup radioGroup;
    private RadioButton notTreatmentRadio;  //未就诊
    private RadioButton alreadyTreatmentRadio;  //已就诊
    private XListView listView;

    private DoctorAdapter<BookingListBean.BookingListData> adapter;
    private List<BookingListBean.BookingListData> bookingList; //就诊列表
    /**
     * Sent as isVisit; it is false for the default not-visited tab.
     */
    private boolean isTreated; //判断是否已经就诊
    /**
     * Page numbers start at 1. onLoadMore advances this before sending, and a failed load-more
     * steps it back.
     */
    private int page = 1;
    /**
     * Also the threshold for offering load-more: only a full page of 10 rows enables it.
     */
    private int pageSize = 10;
    private Intent intent;
    /**
     * Set by onRefresh and onLoadMore after sending, and cleared when the reply or failure
     * arrives. They stop overlapping pulls of the same kind and choose the branch in onSuccess.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private String userToken;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_booking;
    }

    @Override
    protected void initViews() {
        radioGroup = findViewById(R.id.activity_mine_booking_rg);
        notTreatmentRadio = findViewById(R.id.activity_mine_booking_not_treatment);
        alreadyTreatmentRadio = findViewById(R.id.activity_mine_booking_already_treatment);
        listView = findViewById(R.id.XlistView);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.mine_booking);
        // The stored token is appended to the booking URL in requestBookings.
        userToken = (String) SharedPrefs.get("userToken", "");
        notTreatmentRadio.setChecked(true);
        //初始化就诊列表
        bookingList = new ArrayList<>();
        listView.setPullRefreshEnable(true);

        // The adapter starts with the empty list; onSuccess later hands it new data through
        // updateData.
        adapter = new DoctorAdapter<>(this, bookingList);
        listView.setAdapter(adapter);
        intent = new Intent();
        //请求就诊列表
        requestBookings();
    }

    //请求就诊列表
    private void requestBookings() {
        // Request code 57 is used for every load, so all replies share one onSuccess.
        l request = new JsonRequest<BookingListBean>(ApiUrls.BOOKING_LIST_URL + userToken, u.POST, BookingListBean.class);
        request.a("isVisit", isTreated); //是否就诊
        request.a("page", page);
        request.a("rows", pageSize);
        sendRequest(57, request, this);
    }

    @Override
    protected void initListeners() {
        radioGroup.setOnCheckedChangeListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.activity_mine_booking_not_treatment:
                notTreatmentRadio.setChecked(true);
                isTreated = false;
                page = 1;
                requestBookings();
                break;
            case R.id.activity_mine_booking_already_treatment:
                alreadyTreatmentRadio.setChecked(true);
                isTreated = true;
                page = 1;
                requestBookings();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only visited bookings whose reserveType key is "network" open details. Header views are
        // subtracted because list positions include them; with one header, position 3 maps to
        // bookingList index 2.
        if (!notTreatmentRadio.isChecked() && alreadyTreatmentRadio.isChecked() && bookingList.get(position - listView.getHeaderViewsCount()).reserveType.key.equals("network")) {
            intent.putExtra("intentId", bookingList.get(position - listView.getHeaderViewsCount()).id);
            intent.setClass(this, DiagnosisDetailsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(int requestCode, o<Result<BookingListBean>> response) {
        Result<BookingListBean> result = response.f();

        // Any reCode other than "201" is handled as a failure, which resets the list flags, and
        // the server's codeTxt is toasted.
        if (result.reCode.equals("201")) {
            if (result.data != null && result.data.data != null) {
                if (isLoadingMore || isRefreshing) {
                    // A refresh replaces the whole list and offers load-more only when a full page
                    // came back: 10 rows enables it, 7 rows does not.
                    if (isRefreshing) {
                        isRefreshing = false;
                        if (result.data.data.size() > 0) {
                            bookingList = result.data.data;
                        } else if (result.data.data.size() == 0) {
                            bookingList = result.data.data;
                            showEmptyViewRes(listView, R.string.no_booking_refresh, this);
                        }
                        listView.setPullLoadEnable(bookingList.size() == pageSize);
                        listView.stopRefresh();
                    } else if (isLoadingMore) {
                        isLoadingMore = false;
                        if (result.data.data.size() > 0) {
                            bookingList.addAll(result.data.data);
                        } else if (result.data.data.size() == 0) {
                            ToastUtils.showToastRes(this, R.string.last_page);
                        }
                        listView.stopLoadMore();
                    }
                } else {
                    // A first load or tab switch offers load-more only when page 1 is full; an
                    // empty reply shows the empty view with a retry.
                    if (result.data.data.size() > 0) {
                        bookingList = result.data.data;
                        if (page == 1 && bookingList.size() == pageSize) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    } else if (result.data.data.size() == 0) {
                        bookingList = result.data.data;
                        showEmptyViewRes(listView, R.string.no_booking_refresh, this);
                    }
                }
                // Runs for every "201" reply that carries data, including empty pages, so the
                // adapter shows the current bookingList.
                adapter.updateData(bookingList);
            }
        } else {
            onFailure(requestCode, response);
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int requestCode, o<Result<BookingListBean>> response) {
        // A failed load-more steps page back, so the next pull asks for the same page again; a
        // failed first load changes no state.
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
        if (!isLoadingMore && !isRefreshing) {
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int requestCode) {
        LogUtils.info(TAG, "onFinish");
        dismissLoading();
    }

    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            page = 1;
            requestBookings();
            isRefreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoadingMore) {
            page++;
            requestBookings();
            isLoadingMore = true;
        }
    }

    @Override
    public void onEmptyView(View v) {
        page = 1;
        requestBookings();
    }
}
