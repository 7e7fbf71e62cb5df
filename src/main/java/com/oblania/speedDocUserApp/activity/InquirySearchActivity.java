/*
 * Searches the user's bookings by keyword and status, one page at a time, in an XListView with
 * pull-to-refresh and load-more. Every list query goes through requestBookingList as request 33,
 * built from page, pageSize, keyword and statusFilter. onSuccess reads the isRefreshing and
 * isLoadingMore flags to decide whether a reply replaces or extends the list, and onFailure resets
 * those flags and steps page back. Tapping a row routes by its reserveStatus key to a chat, the
 * details screen, the booking screen, or request 92. The reply to request 92 decides whether the
 * chat title carries chatTime, which arrives through EventBus.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.DoctorAdapter;
import com.oblania.speedDocUserApp.bean.BookingListBean;
import com.oblania.speedDocUserApp.bean.MessageBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.RongUserInfoBean;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.ChatNavigator;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import io.rong.imkit.RongIM;
import io.rong.message.CommandMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:预约诊单查询
 */
public class InquirySearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, BaseActivity.EmptyViewListener, ResponseCallback<String>, EventBus.Observer, XListView.XListViewListener {
    private static final String TAG = InquirySearchActivity.class.getSimpleName();

    private EditText searchEdit; // 输入框
    private XListView listView;

    /**
     * 1-based page number. Every new search, filter, refresh or retry resets it to 1, load-more
     * raises it, and onFailure steps it back when a load-more fails.
     */
    private int page = 1; //页数
    /**
     * Rows per request; a first page holding exactly this many rows is what turns load-more on.
     */
    private int pageSize = 10; //每页条数
    /**
     * Together with isLoadingMore, this flag tells onSuccess whether a reply replaces the list
     * (initial load or refresh) or is appended to it (load-more).
     */
    private boolean isRefreshing = false; // 数据刷新
    private boolean isLoadingMore = false; // 加载更多
    private boolean isAllStatus; // 预约列表筛选框值
    /**
     * Empty means no reserveStatus parameter is sent, so all statuses are listed.
     */
    private String statusFilter = ""; // 状态列表查询参数
    /**
     * Null until the first search. Filters, refreshes and retries reuse whatever keyword was last
     * searched.
     */
    private String keyword; // 搜索关键字

    private PopupWindow filterPopup;
    private ImageView clearButton;
    private DoctorAdapter<BookingListBean.BookingListData> bookingAdapter; //预约列表适配器
    private Intent intent;
    private List<BookingListBean.BookingListData> bookings;    // 预约列表集合
    private BookingListBean.BookingListData selectedBooking;    //预约列表的条目
    private String userToken;
    private l<String> bookingRequest;
    /**
     * Set from a refresh command message in onEvent and appended to the chat title when the
     * request 92 reply matches the user.
     */
    private String chatTime;
    private UserBean user;    // 用户信息
    private String userData;    // 用户信息


    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_search;
    }

    @Override
    protected void initViews() {
        searchEdit = findView(R.id.activity_inquiry_search);
        listView = findView(R.id.XlistView);
        clearButton = findView(R.id.activity_inquiry_search_delete);

    }

    @Override
    protected void initData() {
        EventBus.getInstance().addObserver(this);
        // A missing stored user yields an empty UserBean, so reading user.baseId in the request 92
        // handler still has an object to read.
        userData = (String) SharedPrefs.get("SpeedDoctorUserData", "");
        if (!TextUtils.isEmpty(userData)) {
            user = JsonUtils.fromJson(userData, UserBean.class);
        } else {
            user = new UserBean();
        }
        //标题栏
        titleView.setText(R.string.inqueiry_search);
        Drawable rightDrawables = ResUtils.getDrawable(R.drawable.wz_red_arrow);
        rightTextView.setText(R.string.mine_inquiry_filter);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size first.
        rightDrawables.setBounds(0, 0, rightDrawables.getMinimumWidth(), rightDrawables.getMinimumHeight());
        rightTextView.setCompoundDrawables(null, null, rightDrawables, null);
        rightTextView.setCompoundDrawablePadding(ResUtils.dpToPx(5));
        rightImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setTextColor(ResUtils.getColor(R.color.gray_272635));
        rightTextView.setTextSize(16);
        rightTextView.setBackgroundColor(ResUtils.getColor(android.R.color.transparent));
        rightTextView.setPadding(ResUtils.dpToPx(10), ResUtils.dpToPx(5), ResUtils.dpToPx(10), ResUtils.dpToPx(5));

        // Pull-to-refresh is on from the start. Load-more is turned on only in onSuccess, once a
        // full first page arrives.
        listView.setPullRefreshEnable(true);
        bookings = new ArrayList<>();
        bookingAdapter = new DoctorAdapter<>(this, bookings);
        bookingAdapter.setType(33);
        listView.setAdapter(bookingAdapter);
        userToken = (String) SharedPrefs.get("userToken", "");


        intent = new Intent();
    }

    @Override
    protected void initListeners() {
        searchEdit.setOnEditorActionListener(this);
        listView.setXListViewListener(this);
        rightTextView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(searchWatcher);
        clearButton.setOnClickListener(this);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        // Only the keyboard's search action with a non-empty trimmed keyword starts a search,
        // which drops any status filter and starts again at page 1. Returning true consumes the
        // action; an empty keyword or any other action returns false and leaves default handling
        // in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = v.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                if (!TextUtils.isEmpty(statusFilter)) {
                    statusFilter = "";
                }
                page = 1;
                requestBookingList();
                return true;
            }
        }
        return false;
    }

    private TextWatcher searchWatcher = new TextWatcher() { // 搜索框监听

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button shows only while the box has text. Clicking it empties the box, and
            // this watcher then hides the button again.
            if (editable.toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_inquiry_search_delete:   // 删除搜索内容
                searchEdit.setText("");
                break;
            case R.id.head_view_right_text:
                showFilterPopup(v);
                break;
            // Each filter option sets its status value, restarts at page 1, reloads with the
            // current keyword and closes the popup. The "all" option sends no status at all.
            case R.id.pop_choose_list_all:  // 预约内容界面列表筛选框 - 全部
                statusFilter = "";
                page = 1;
                isAllStatus = true;
                requestBookingList();
                filterPopup.dismiss();
                break;
            case R.id.pop_choose_list_had_appointment:  // 预约内容界面列表筛选框 - 已预约
                statusFilter = "visit";
                page = 1;
                isAllStatus = false;
                requestBookingList();
                filterPopup.dismiss();
                break;
            case R.id.pop_choose_list_completed:    // 预约内容界面列表筛选框 - 已完成
                statusFilter = "success";
                page = 1;
                isAllStatus = false;
                requestBookingList();
                filterPopup.dismiss();
                break;
            case R.id.pop_choose_list_not_determined:   // 预约内容界面列表筛选框 - 未确定
                statusFilter = "check";
                page = 1;
                isAllStatus = false;
                requestBookingList();
                filterPopup.dismiss();
                break;
            case R.id.pop_choose_list_not_pay:  // 预约内容界面列表筛选框 - 未支付
                statusFilter = "topay";
                page = 1;
                isAllStatus = false;
                requestBookingList();
                filterPopup.dismiss();
                break;
            case R.id.pop_choose_list_stop_:    // 预约内容界面列表筛选框 - 已终止
                statusFilter = "stop";
                page = 1;
                isAllStatus = false;
                requestBookingList();
                filterPopup.dismiss();
                break;
            case R.id.pop_choose_list_failed:   // 预约内容界面列表筛选框 - 已拒绝
                statusFilter = "failed";
                page = 1;
                isAllStatus = false;
                requestBookingList();
                filterPopup.dismiss();
                break;
            case R.id.pop_choose_list_cancel:   // 预约内容界面列表筛选框 - 已取消
                statusFilter = "cancel";
                page = 1;
                isAllStatus = false;
                requestBookingList();
                filterPopup.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The flag stops overlapping refreshes. onSuccess or onFailure clears it.
        if (!isRefreshing) {
            // Refresh restarts at page 1 with the current keyword and filter, so the refreshed
            // rows replace the list in onSuccess.
            page = 1;
            requestBookingList();
            isRefreshing = true;
        }
    }

    /**
     * Request id 33 is shared by initial loads, searches, filters, refreshes and load-more.
     * onSuccess tells them apart only by the two flags.
     */
    private void requestBookingList() {
        bookingRequest = p.a(ApiUrls.BOOKING_LIST + userToken, u.POST);
        bookingRequest.a("page", page);
        bookingRequest.a("rows", pageSize);
        bookingRequest.c("search", keyword);

        if (!TextUtils.isEmpty(statusFilter)) {
            bookingRequest.c("reserveStatus", statusFilter);
        }

        sendRequest(33, bookingRequest, this);
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request is sent. If the request fails, onFailure lowers it
        // again so the next attempt asks for the same page.
        if (!isLoadingMore) {
            page++;
            requestBookingList();
            isLoadingMore = true;
        }
    }

    public void showFilterPopup(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.type_choose_list_view, null);
        TextView allButton = view.findViewById(R.id.pop_choose_list_all);
        TextView hadAppointmentButton = view.findViewById(R.id.pop_choose_list_had_appointment);
        TextView notDeterminedButton = view.findViewById(R.id.pop_choose_list_not_determined);
        TextView notPayButton = view.findViewById(R.id.pop_choose_list_not_pay);
        TextView failedButton = view.findViewById(R.id.pop_choose_list_failed);
        TextView completedButton = view.findViewById(R.id.pop_choose_list_completed);
        TextView cancelButton = view.findViewById(R.id.pop_choose_list_cancel);
        TextView stopButton = view.findViewById(R.id.pop_choose_list_stop_);

        allButton.setOnClickListener(this);
        hadAppointmentButton.setOnClickListener(this);
        notDeterminedButton.setOnClickListener(this);
        notPayButton.setOnClickListener(this);
        failedButton.setOnClickListener(this);
        completedButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);


        /*调用pop*/
        filterPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        filterPopup.setContentView(view); //设置要显示的view
        filterPopup.setFocusable(true);      // 设置弹出窗体可点击
        filterPopup.setOutsideTouchable(true); // 点击外部消失
        // The background drawable is set together with outside-touchable so that a touch outside
        // the popup can dismiss it.
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.showAsDropDown(v);




        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView counts its header rows in position, so they are subtracted; for example, with
        // one header, position 1 is bookings[0].
        selectedBooking = bookings.get(position - listView.getHeaderViewsCount());

        // The row's reserveStatus key picks the action. "visit" opens a chat, "failed" or "stop"
        // open the details screen, "check" or "topay" reopen the booking for payment, and
        // "success" first fetches the doctor's chat user info.
        if (selectedBooking.reserveStatus.key.equals("visit")) {
            LogUtils.info(TAG,"baseId:"+selectedBooking.doctor.baseId);
            ChatNavigator.getInstance().startPrivateChatWithType(this, selectedBooking.doctor.baseId+"", selectedBooking.doctor.realName,
                    "", "visit");
        }else if (selectedBooking.reserveStatus.key.equals("failed")||selectedBooking.reserveStatus.key.equals("stop")) {//拒绝和终止
            // The details screen receives this flag as the string "false", not as a boolean.
            intent.putExtra("bookingDetailsStatus", "false");
            intent.putExtra("intentId", selectedBooking.id);
            intent.setClass(this, BookingDetailsActivity.class);
            startActivity(intent);
        } else if (selectedBooking.reserveStatus.key.equals("check") || selectedBooking.reserveStatus.key.equals("topay")) { // 支付
            intent.setClass(this, BookingActivity.class);
            // The booking screen gets intentType 33 and the whole booking as JSON.
            intent.putExtra("intentType", 33);
            intent.putExtra("intentData", JsonUtils.toJson(selectedBooking));
            LogUtils.info(TAG, "数据：" + JsonUtils.toJson(selectedBooking));
            startActivity(intent);
        } else if (selectedBooking.reserveStatus.key.equals("success")) {//融云
            LogUtils.info(TAG,"baseId:"+selectedBooking.doctor.baseId);
            //获取融云数据
            l<String> request = p.a(ApiUrls.RONG_USER_INFO, u.POST);
            request.a("baseId", selectedBooking.doctor.baseId);
            sendRequest(92, request, this);
            showLoadingRes(R.string.connecting_load, false);
        } else if (selectedBooking.reserveStatus.key.equals("cancel")) {

        }


    }

    @Override
    public void onSuccess(int what, o<String> response) {
        String strResult = response.f();
        if (what == 33) {
            Result<BookingListBean> result = JsonUtils.parseResult(strResult, BookingListBean.class);
            if (result.reCode.equals("201")) {
                // Neither flag set means an initial, search, filter or retry load, whose rows
                // replace the list.
                if (!isLoadingMore && !isRefreshing) {
                    if (result.data.data.size() > 0) {
                        bookings = result.data.data;
                        // Load-more is enabled only for a full first page; with pageSize 10, a
                        // first page of 10 rows enables it and a first page of 7 disables it.
                        if (page == 1 && bookings.size() == pageSize) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    } else if (result.data.data.size() == 0) { //首次无数据
                        bookings = result.data.data;
                        showEmptyViewRes(listView, R.string.no_inquiry_refresh, this);
                    }
                } else if (isRefreshing) {
                    isRefreshing = false;
                    //刷新
                    if (result.data.data.size() > 0) {
                        bookings = result.data.data;
                    } else if (result.data.data.size() == 0) {
                        bookings = result.data.data;
                        showEmptyViewRes(listView, R.string.no_inquiry_refresh, this);
                    }
                    listView.stopRefresh();
                } else if (isLoadingMore) {
                    isLoadingMore = false;

                    //加载更多
                    if (result.data.data.size() > 0) {
                        bookings.addAll(result.data.data);
                    } else if (result.data.data.size() == 0) {
                        ToastUtils.showToastRes(this, R.string.last_page);
                    }
                    listView.stopLoadMore();
                }
                // Runs after every successful branch, so the adapter always receives the list
                // object currently held in bookings.
                bookingAdapter.updateData(bookings);
            } else {
                // onFailure runs first to reset whichever flag is set and to undo a load-more page
                // step.
                onFailure(what, response);
                ToastUtils.showToast(this, result.codeTxt);
            }

        }else if (what==92){//融云UserInfo
         Result<RongUserInfoBean> result=JsonUtils.parseResult(strResult,RongUserInfoBean.class);
            if (result.reCode.equals("201")) {
                String customColumn=result.data.customColumn;
                if (customColumn.contains("")){
                    customColumn=customColumn.substring("".length(),customColumn.length());
                }
                 /*启动融云聊天*/
                if (!TextUtils.isEmpty(customColumn)){
                    if (Integer.parseInt(customColumn)==(user.baseId)){
                        RongIM.getInstance().startPrivateChat(this, selectedBooking.doctor.baseId+"", selectedBooking.doctor.realName+"&"+chatTime);
                    }else {
                        RongIM.getInstance().startPrivateChat(this, selectedBooking.doctor.baseId+"", selectedBooking.doctor.realName);
                    }
                }else {
                    RongIM.getInstance().startPrivateChat(this, selectedBooking.doctor.baseId+"", selectedBooking.doctor.realName);
                }
            }else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        }
    }

    @Override
    public void onFailure(int what, o<String> response) {
        // Only refresh and load-more have state to undo; a failed initial load leaves the list as
        // it was.
        if (isRefreshing) {
            listView.stopRefresh();
            isRefreshing = false;
        } else if (isLoadingMore) {
            listView.stopLoadMore();
            isLoadingMore = false;
            page--;
        }
    }

    @Override
    public void onStart(int what) {

        // Refresh and load-more end through stopRefresh and stopLoadMore, so the loading dialog is
        // shown only for requests made while neither flag is set.
        if (!isLoadingMore && !isRefreshing) {
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int what) {
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer added in initData, so command messages stop reaching a destroyed
        // activity.
        EventBus.getInstance().removeObserver(this);
    }

    @Override
    public void onEmptyView(View view) {
        // 点击EmptyView,重新加载
        this.page = 1;
        // The retry keeps the current keyword and status filter.
        requestBookingList();
    }

    @Override
    public <T> void onEvent(T data) {
        // Only command messages whose type is "refresh", matched without regard to case, are used.
        // They update chatTime for the next chat opened from a successful booking.
        if (data instanceof CommandMessage) {
            MessageBean message = JsonUtils.fromJson(((CommandMessage) data).getData(), MessageBean.class);
            if (message.type.toLowerCase().equals("refresh")) {
                this.chatTime = message.chatTime;
            }
        }

    }
}
