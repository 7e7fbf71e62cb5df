/*
 * Shows the current user's bookings in a paged pull-to-refresh list, lets the user filter them by
 * booking status, and opens a chat, a details screen or the booking screen depending on the tapped
 * booking's status. loadData reads the stored token and calls requestBookings; every list request
 * uses tag 33 and is answered in onSuccess or onFailure, where page, refreshing and loadingMore
 * decide whether the reply replaces or extends bookingList. Tapping a completed booking sends a
 * tag 92 request, and its reply opens the chat. A chat time pushed through EventBus command
 * messages is kept in chatTime and appended to the chat title in that reply.
 */
package com.oblania.speedDocUserApp.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.activity.BookingActivity;
import com.oblania.speedDocUserApp.activity.BookingDetailsActivity;
import com.oblania.speedDocUserApp.activity.InquirySearchActivity;
import com.oblania.speedDocUserApp.adapter.DoctorAdapter;
import com.oblania.speedDocUserApp.bean.BookingListBean;
import com.oblania.speedDocUserApp.bean.BookingListBean.BookingListData;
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
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.LoadingPage;
import com.oblania.speedDocUserApp.widget.XListView;

import io.rong.imkit.RongIM;
import io.rong.message.CommandMessage;

import java.util.List;

/**
 * 预约记录列表
 */
public class BookingListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResponseCallback<String>, EventBus.Observer, XListView.XListViewListener {
    private static final String TAG = BookingListFragment.class.getSimpleName();

    /**
     * Inflated layout; initViews looks up every child view from it, so it must be set before
     * initViews runs.
     */
    private View rootView;
    private XListView listView;
    /**
     * One-based page number sent with each list request; filters and refresh reset it to 1,
     * load-more raises it, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Rows per page, sent as "rows"; a page that comes back with exactly this many rows is what
     * turns load-more on.
     */
    private int pageSize = 10;
    /**
     * Set while a pull-to-refresh request is in flight so repeated pulls send no second request;
     * onSuccess or onFailure clears it.
     */
    private boolean refreshing = false;
    /**
     * Same guard for load-more; while either flag is set, onStart shows no progress dialog,
     * because the list's own header or footer already shows progress.
     */
    private boolean loadingMore = false;
    private List<BookingListData> bookingList;
    /**
     * Raw JSON of the stored user; only read in initData to build user.
     */
    private String userData;
    private DoctorAdapter<BookingListData> adapter;
    /**
     * One Intent reused for every navigation from this fragment; each use sets its class before
     * startActivity.
     */
    private Intent intent2;
    private String token;
    private l<String> request;
    /**
     * Its baseId is compared with the custom field returned for a completed booking, to decide
     * whether chatTime goes into the chat title.
     */
    private UserBean user;//当前用户信息
    /**
     * Last chat time received from a "refresh" command message; stays null until one arrives.
     */
    private String chatTime;
    /**
     * Kept so the tag 92 reply, which arrives later, still knows which doctor to open the chat
     * with.
     */
    private BookingListData selectedBooking;//选中的记录

    private LinearLayout filterLayout;// 筛选 选择预约状态
    private TextView searchButton;
    private PopupWindow popupWindow;

    private boolean isAllStatus = true;// 预约状态是否全部
    /**
     * Booking status key sent as "reserveStatus"; empty means all statuses. Each value matches a
     * key tested in onItemClick.
     */
    private String statusFilter = "";// 预约状态值：

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Views must be looked up before initData configures the list, and listeners bound after
        // the adapter exists, hence the three calls in this order.
        rootView = inflater.inflate(R.layout.inquiry_fragment, null);
        initViews();
        initData();
        bindListeners();
        // Registers for command messages; the matching removal is in onDestroy, so the bus does
        // not keep this fragment after it is gone.
        EventBus.getInstance().addObserver(this);
        return rootView;
    }

    private void bindListeners() {
        listView.setXListViewListener(this);
        filterLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver call in createContentView.
        EventBus.getInstance().removeObserver(this);
    }

    private void initData() {
        // Falls back to an empty UserBean when nothing is stored, so user is never null for the
        // baseId comparison in onSuccess.
        userData = (String) SharedPrefs.get("SpeedDoctorUserData", "");// 读取当前用户数据
        if (!TextUtils.isEmpty(userData)) {
            user = JsonUtils.fromJson(userData, UserBean.class);
        } else {
            user = new UserBean();
        }
        // 设置下拉刷新
        listView.setPullRefreshEnable(true);
        // Load-more is offered only when the first page came back full: with pageSize 10, 10 rows
        // enable it, while 7 rows mean there is no second page.
        if (page == 1 && bookingList.size() == pageSize) {
            // 设置加载更多
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        adapter = new DoctorAdapter<>(context, bookingList);
        // Type 33 selects the booking-row layout in the shared adapter, matching the request tag
        // used for this list.
        adapter.setType(33);
        listView.setAdapter(adapter);
        intent2 = new Intent();
    }

    @Override
    protected void loadData() {
        token = (String) SharedPrefs.get("userToken", "");// 读取用户令牌
        // Logs only whether a token exists, never its value.
        LogUtils.info(TAG, "token:" + (TextUtils.isEmpty(token) ? "" : "***"));
        requestBookings();
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.XlistView);
        filterLayout = rootView.findViewById(R.id.inquiry_fragment_filter); // 筛选
        searchButton = rootView.findViewById(R.id.inquiry_fragment_search); // 搜索
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inquiry_fragment_filter: // 显示筛选菜单
                showFilterPopup(v);
                break;
            case R.id.inquiry_fragment_search:
                //搜索页面
                intent2.setClass(context, InquirySearchActivity.class);
                startActivity(intent2);
                break;
            case R.id.pop_choose_list_all: // 全部预约状态
                // Every filter choice follows the same steps: store the status key, go back to
                // page 1 so the new filter starts from the top, send the request, then close the
                // popup.
                statusFilter = "";
                page = 1;
                isAllStatus = true;
                requestBookings();
                popupWindow.dismiss();
                break;
            case R.id.pop_choose_list_had_appointment: // 已预约预约状态 visit
                statusFilter = "visit";
                page = 1;
                isAllStatus = false;
                requestBookings();
                popupWindow.dismiss();
                break;

            case R.id.pop_choose_list_completed: // 已完成预约状态 success
                statusFilter = "success";
                page = 1;
                isAllStatus = false;
                requestBookings();
                popupWindow.dismiss();
                break;
            case R.id.pop_choose_list_not_determined: // 待定预约状态 check
                statusFilter = "check";
                page = 1;
                isAllStatus = false;
                requestBookings();
                popupWindow.dismiss();
                break;
            case R.id.pop_choose_list_not_pay: //未支付预约状态 topay
                statusFilter = "topay";
                page = 1;
                isAllStatus = false;
                requestBookings();
                popupWindow.dismiss();
                break;
            case R.id.pop_choose_list_stop_: //已终止预约状态 stop
                statusFilter = "stop";
                page = 1;
                isAllStatus = false;
                requestBookings();
                popupWindow.dismiss();
                break;
            case R.id.pop_choose_list_failed: //已失败预约状态 failed
                statusFilter = "failed";
                page = 1;
                isAllStatus = false;
                requestBookings();
                popupWindow.dismiss();
                break;
            case R.id.pop_choose_list_cancel: //已取消预约状态 cancel
                statusFilter = "cancel";
                page = 1;
                isAllStatus = false;
                requestBookings();
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 刷新后台数据
    @Override
    public void onRefresh() {
        // A pull while a refresh is already pending is ignored; the flag is set only after the
        // request has been sent.
        if (!refreshing) {
            page = 1;
            requestBookings();
            LogUtils.info(TAG, "刷新数据");
            refreshing = true;
        }
    }

    /**
     * 获取预约数据
     */
    private void requestBookings() {
        // The user token is appended to the endpoint, so loadData must have read it before the
        // first call.
        request = p.a(ApiUrls.BOOKING_LIST + token, u.POST);
        // 传当前页码
        request.a("page", page);
        // 传列表页数量
        request.a("rows", pageSize);
        // The status filter is sent only once the page has loaded; the very first request
        // therefore always asks for all statuses, whatever statusFilter holds.
        if(getLoadingStatus() == LoadingPage.STATE_SUCCESS){// 加载成功后才传预约状态
            request.c("reserveStatus", statusFilter);
        }
        // Tag 33 routes the reply to the list branch of onSuccess, onFailure and onStart.
        sendRequest(33, request, this);
    }

    // 加载更多数据
    @Override
    public void onLoadMore() {
        // page is increased before sending; if the request fails, onFailure lowers it again, so
        // page 3 failing leaves page at 2 and the next load-more asks for 3 again.
        if (!loadingMore) {
            page++;
            requestBookings();
            loadingMore = true;
        }
    }

    /**
     * 显示筛选菜单
     */
    public void showFilterPopup(View v) {
        // 一个自定义的布局文件
        View view = LayoutInflater.from(context).inflate
                (R.layout.type_choose_list_view, null);
        // 下面是PopupWindow的点击事件
        TextView all = view.findViewById(R.id.pop_choose_list_all);
        // Every option uses this fragment as its click listener, so the choices are handled by id
        // in onClick, which also dismisses the popup.
        TextView hadAppointment = view.findViewById(R.id.pop_choose_list_had_appointment);
        TextView notDetermined = view.findViewById(R.id.pop_choose_list_not_determined);
        TextView notPay = view.findViewById(R.id.pop_choose_list_not_pay);
        TextView failed = view.findViewById(R.id.pop_choose_list_failed);
        TextView completed = view.findViewById(R.id.pop_choose_list_completed);
        TextView cancel = view.findViewById(R.id.pop_choose_list_cancel);
        TextView stop = view.findViewById(R.id.pop_choose_list_stop_);
        all.setOnClickListener(this);
        hadAppointment.setOnClickListener(this);
        notDetermined.setOnClickListener(this);
        notPay.setOnClickListener(this);
        failed.setOnClickListener(this);
        completed.setOnClickListener(this);
        cancel.setOnClickListener(this);
        stop.setOnClickListener(this);

        // 声明一个弹出框 对象PopUpWindow
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT, true);
        // 自定义布局文件设置Popupwindow
        popupWindow.setContentView(view);
        // 获取焦点
        popupWindow.setFocusable(true);
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //以下拉方式显示popupWindow
        popupWindow.showAsDropDown(v);
        // A new popup is built on every tap, and the popupWindow field always points to the latest
        // one for onClick to dismiss.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    //点击跳转页面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row position is shifted down by one to get the booking index, so row 1 maps
        // to bookingList index 0.
        selectedBooking = bookingList.get(position - 1);
        // These keys are the same strings sent as the status filter. "visit" opens the chat
        // straight away, while "success" first fetches the chat custom field (tag 92) and opens
        // the chat in onSuccess.
        if (selectedBooking.reserveStatus.key
                .equals("visit")) { // 已预约
            // 跳转到会话页面
            LogUtils.info(TAG, "baseId:" + selectedBooking.doctor.baseId);
            ChatNavigator.getInstance().startPrivateChatWithType(context,
                    selectedBooking.doctor.baseId + "",
                    selectedBooking.doctor.realName,
                    "",
                    "visit"
            );
        } else if (selectedBooking.reserveStatus.key.equals("failed") || selectedBooking.reserveStatus.key
                .equals
                        ("stop")) { // 已失败 已终止 跳转到服务详情
            // Failed and stopped bookings open the details screen with bookingDetailsStatus
            // "false" and the booking id.
            intent2.putExtra("bookingDetailsStatus","false");
            intent2.putExtra("intentId",selectedBooking.id);
            intent2.setClass(context, BookingDetailsActivity.class);
            startActivity(intent2);
        } else if (selectedBooking.reserveStatus.key.equals("check") || selectedBooking.reserveStatus.key
                .equals("topay")) { // 确认中,去支付
            // Pending and unpaid bookings reopen the booking screen with type 33 and the whole
            // booking as JSON, so the user can continue it.
            intent2.setClass(context, BookingActivity.class);
            intent2.putExtra("intentType", 33);
            intent2.putExtra("intentData", JsonUtils.toJson(selectedBooking));
            LogUtils.info(TAG, "数据：" + JsonUtils.toJson(selectedBooking));
            startActivity(intent2);
        } else if (selectedBooking.reserveStatus.key.equals("success")){ // 已完成
            LogUtils.info(TAG, "baseId:" + selectedBooking.doctor.baseId);
            // Completed bookings do not open the chat here; the reply to this tag 92 request does.
            // The progress dialog is closed again in onFinish.
            l request = p.a(ApiUrls.RONG_USER_INFO, u.POST);
            request.a("baseId", selectedBooking.doctor.baseId);
            sendRequest(92, request, this);// 获取聊天自定义字段数据
            showProgress(R.string.connecting_load, false);
        }else if (selectedBooking.reserveStatus.key.equals("cancel")){// 已取消
        }
    }

    @Override
    public void onSuccess(int tag, o<String> response) {
        String result = response.f();
        LogUtils.info(TAG, "网络返回的数据--->result：" + result);
        if (tag == 33) {
            LogUtils.info(TAG, "数据获取成功");
            Result<BookingListBean> res = JsonUtils.parseResult(result, BookingListBean.class);
            // "201" is the success code; any other code shows the server's codeTxt.
            if (res.reCode.equals("201")) {
                LogUtils.info(TAG, getLoadingStatus() + "    STATE_SUCCESS:4");
                // Before the first successful load, the result only seeds bookingList and switches
                // the page to its success state; afterwards one of three cases applies: a filter
                // request, a refresh, or a load-more.
                if (getLoadingStatus() == LoadingPage.STATE_SUCCESS) {
                    // With neither flag set, this is a filter request, so the result replaces the
                    // list and load-more is re-evaluated from the page size.
                    if (!loadingMore && !refreshing) {
                        if (res.data.data.size() > 0) {
                            bookingList = res.data.data;
                            if (page == 1 && bookingList.size() == pageSize) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                        } else if (res.data.data.size() == 0) {// 当服务器返回的数据为空
                            bookingList = res.data.data;//清空列表数据
                            listView.setPullLoadEnable(false);
                            ToastUtils.showToastRes(context, R.string.no_date);
                        }
                    } else if (refreshing) {
                        // A refresh replaces the list; an empty reply clears it and turns
                        // load-more off.
                        refreshing = false;
                        if (res.data.data.size() > 0) {
                            bookingList = res.data.data;
                        } else if (res.data.data.size() == 0) {
                            bookingList = res.data.data; // 清空列表数据
                            listView.setPullLoadEnable(false);
                            ToastUtils.showToastRes(context, R.string.no_date);
                        }
                        listView.stopRefresh();
                    } else if (loadingMore) {
                        // A load-more appends; an empty page only tells the user they have reached
                        // the last page, and bookingList is left as it was.
                        loadingMore = false;
                        if (res.data.data.size() > 0) {
                            bookingList.addAll(res.data.data);
                        } else if (res.data.data.size() == 0) {
                            ToastUtils.showToastRes(context, R.string.last_page);
                        }
                        listView.stopLoadMore();
                    }
                    // Runs for all three cases, so the adapter always shows whatever bookingList
                    // now holds.
                    adapter.updateData(bookingList);
                } else {
                    bookingList = res.data.data;
                    setLoadState(LoadingPage.LoadState.success);
                }
            } else {
                if (getLoadingStatus() == LoadingPage.STATE_SUCCESS) {
                    // After the page has loaded, a server error is handled like a network failure,
                    // so the refresh or load-more state is reset and the page number is rolled
                    // back.
                    onFailure(tag, response);
                    ToastUtils.showToast(context, res.codeTxt);
                } else {
                    ToastUtils.showToast(context, res.codeTxt);
                    setLoadState(LoadingPage.LoadState.error);
                }
            }
        }else if (tag == 92) {
            Result<RongUserInfoBean> res = JsonUtils.parseResult(result, RongUserInfoBean.class);
            // Only a "201" reply opens the chat; other codes show the server's message.
            if (res.reCode.equals("201")) {
                String customColumn = res.data.customColumn;
                if (customColumn.contains("")) {
                    customColumn = customColumn.substring("".length(), customColumn.length());
                }
                if (!TextUtils.isEmpty(customColumn)) {
                    // The doctor's title gets "&" plus the pushed chatTime only when the returned
                    // field equals the current user's baseId; otherwise only the doctor's name is
                    // used.
                    if (Integer.parseInt(customColumn) == user.baseId) {
                        RongIM.getInstance().startPrivateChat(context, selectedBooking.doctor.baseId + "",
                                selectedBooking.doctor.realName + "&" + chatTime);
                    } else {
                        RongIM.getInstance().startPrivateChat(context, selectedBooking.doctor.baseId + "",
                                selectedBooking.doctor.realName);
                    }
                } else {
                    RongIM.getInstance().startPrivateChat(context, selectedBooking.doctor.baseId + "",
                            selectedBooking.doctor.realName);
                }
            } else {
                ToastUtils.showToast(context, res.codeTxt);
            }
        }
    }

    @Override
    public void onFailure(int tag, o<String> response) {
        if (tag == 33) {
            // A failure before the first successful load switches the whole page to its error
            // state; afterwards only the pending refresh or load-more is stopped.
            if (getLoadingStatus() != LoadingPage.STATE_SUCCESS) {
                setLoadState(LoadingPage.LoadState.error);
            } else {
                if (refreshing) {
                    listView.stopRefresh();
                    refreshing = false;
                } else if (loadingMore) {
                    listView.stopLoadMore();
                    loadingMore = false;
                    page--;
                }
            }
        } else {
            // Non-list requests (tag 92) close the progress dialog opened in onItemClick.
            dismissProgress();
        }
    }

    @Override
    public void onStart(int tag) {
        if (tag == 33) {
            // A progress dialog appears only for filter requests after the first load; the first
            // load is covered by the loading page, and pulls show their own indicators.
            if (getLoadingStatus() == LoadingPage.STATE_SUCCESS && !loadingMore && !refreshing) {
                showProgress(R.string.loading, false);
            }
        } else {
            dismissProgress();
        }
    }

    @Override
    public void onFinish(int tag) {
        // Closes the dialog after every request, success or failure, including the tag 92 lookup.
        dismissProgress();
    }

    // 接收融云推送的命令消息
    @Override
    public <T> void onEvent(T data) {
        if (data instanceof CommandMessage) {
            MessageBean bean = JsonUtils.fromJson(((CommandMessage) data).getData(), MessageBean.class);
            // Only "refresh" commands are used; the type is lower-cased, so "Refresh" matches as
            // well.
            if (bean.type.toLowerCase().equals("refresh")) {
                this.chatTime = bean.chatTime;
            }
        }
    }
}
