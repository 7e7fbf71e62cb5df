package com.oblania.speedDocUserApp.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.HotDepartmentAdapter;
import com.oblania.speedDocUserApp.adapter.RecyclerBaseAdapter;
import com.oblania.speedDocUserApp.activity.BookingDetailsActivity;
import com.oblania.speedDocUserApp.activity.DepartmentSelectActivity;
import com.oblania.speedDocUserApp.activity.DoctorListActivity;
import com.oblania.speedDocUserApp.activity.DoctorNoticeActivity;
import com.oblania.speedDocUserApp.activity.FastReservationActivity;
import com.oblania.speedDocUserApp.activity.FollowUpQuestionnaireActivity;
import com.oblania.speedDocUserApp.activity.LatestNewsListActivity;
import com.oblania.speedDocUserApp.activity.PaymentReminderActivity;
import com.oblania.speedDocUserApp.activity.QRCodeActivity;
import com.oblania.speedDocUserApp.activity.ReferralDetailsActivity;
import com.oblania.speedDocUserApp.activity.ReportsFailedActivity;
import com.oblania.speedDocUserApp.activity.WzDetailsActivity;
import com.oblania.speedDocUserApp.app.MyApplication;
import com.oblania.speedDocUserApp.bean.HotDepartmentBean;
import com.oblania.speedDocUserApp.bean.LatestNewsBean;
import com.oblania.speedDocUserApp.bean.NotReadMessageBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.ChatNavigator;
import com.oblania.speedDocUserApp.util.GridSpacingDecoration;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LoadingDialog;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.LoadingPage;
import com.oblania.speedDocUserApp.widget.TextSwitcherView;
import com.zbar.lib.CaptureActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class FindDoctorFragment extends BaseFragment implements View.OnClickListener, RecyclerBaseAdapter.OnItemClickListener, ResponseCallback<String>, EventBus.Observer, TextSwitcherView.OnSwitcherClickListener {
    private static final String TAG = FindDoctorFragment.class.getSimpleName();
    private View rootView;
    private LinearLayout departmentSelectLayout;
    private RelativeLayout doctorNoticeLayout;
    private RelativeLayout fastReservationLayout;
    private ImageView latestNewsListIcon;
    private TextSwitcherView newsSwitcher;
    private LinearLayout customerServiceLayout;
    private LinearLayout quickCheckLayout;
    private LinearLayout fastAdmissionLayout;
    private LinearLayout medicalSurgeonLayout;
    private LinearLayout mineQrLayout;
    private RecyclerView hotDepartmentRecycler;
    private List<HotDepartmentBean.DepartmentBean> hotDepartments;
    private HotDepartmentAdapter<HotDepartmentBean.DepartmentBean> hotDepartmentAdapter;
    private String userToken;
    private RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus;
    private String rongToken;
    private TextView latestNewsReadStatus;
    private int lastClickedViewId;
    private LoadingDialog loadingDialog;
    private PopupWindow popupWindow;
    private Result<LatestNewsBean> latestNewsResult;
    private String[] newsTitles;
    private int newsDisplayCount = 3;
    private TextView doctorNoticeReadStatus;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.find_doctor_fragment, null);
        LogUtils.info(TAG, "view:" + rootView);




        findViews();
        initData();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        departmentSelectLayout.setOnClickListener(this);
        doctorNoticeLayout.setOnClickListener(this);
        fastReservationLayout.setOnClickListener(this);
        mineQrLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        quickCheckLayout.setOnClickListener(this);
        fastAdmissionLayout.setOnClickListener(this);
        medicalSurgeonLayout.setOnClickListener(this);
        hotDepartmentAdapter.setOnItemClickListener(this);
        newsSwitcher.setTextSwitcherOnClickListener(this);
        latestNewsListIcon.setOnClickListener(this);

    }

    private void initData() {
        rongToken = (String) SharedPrefs.get("rongyunToken", "");
        loadingDialog = new LoadingDialog(getActivity());
        EventBus.getInstance().addObserver(this);
        //用户中心未读
        userToken = (String) SharedPrefs.get("userToken", "");
        //热门科室
        hotDepartments = new ArrayList<>();
        l hotDepartmentRequest = p.a(ApiUrls.HOT_DEPARTMENT_LIST, u.POST);
        hotDepartmentRequest.a("page", 1);
        hotDepartmentRequest.a("rows", Integer.MAX_VALUE);
        sendRequest(85, hotDepartmentRequest, this);

        //最新消息
        if (!TextUtils.isEmpty(userToken)) {
            LogUtils.info(TAG, "userToken:" + userToken);
            l latestNewsRequest = p.a(ApiUrls.LATEST_NEWS_LIST + userToken, u.POST);
            latestNewsRequest.a("page", 1);
            latestNewsRequest.a("rows", Integer.MAX_VALUE);
            sendRequest(93, latestNewsRequest, this);
        }
        hotDepartmentAdapter = new HotDepartmentAdapter<>(context, hotDepartments);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        hotDepartmentRecycler.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return hotDepartmentAdapter.getItemViewType(position)==HotDepartmentAdapter.HotDepartmentViewType.HEADITEM.getValue()?2:1;
            }
        });
        hotDepartmentRecycler.setAdapter(hotDepartmentAdapter);
        hotDepartmentRecycler.addItemDecoration(new GridSpacingDecoration(ResUtils.dpToPx(1), ResUtils.dpToPx(1), hotDepartmentAdapter));

        /** 未读信息 */
        l doctorNoticeRequest = p.a(ApiUrls.NOT_READ_MESSAGE_COUNT + userToken);
        sendRequest(61, doctorNoticeRequest, this);
    }

    @Override
    protected void loadData() {

        ResUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadState(LoadingPage.LoadState.success);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.info(TAG, "textScroll:" + newsSwitcher);
        if (newsSwitcher != null) {
            newsSwitcher.startScroll();
        }
    }

    private void findViews() {
        LogUtils.info(TAG, "view:" + rootView);
        departmentSelectLayout = rootView.findViewById(R.id.find_doctor_fragment_yyzz);
        doctorNoticeLayout = rootView.findViewById(R.id.find_doctor_fragment_doctor_notice);
        newsSwitcher = rootView.findViewById(R.id.fragment_find_doctor_scroll);
        fastReservationLayout = rootView.findViewById(R.id.find_doctor_fragment_fast_reservation);
        mineQrLayout = rootView.findViewById(R.id.fragment_find_doctor_mine_qr);
        customerServiceLayout = rootView.findViewById(R.id.doctor_find_doctor_customer_service);
        quickCheckLayout = rootView.findViewById(R.id.find_doctor_fragment_quick_check);
        fastAdmissionLayout = rootView.findViewById(R.id.find_doctor_fragment_fast_admission);
        medicalSurgeonLayout = rootView.findViewById(R.id.find_doctor_fragment_medical_surgeon);
        hotDepartmentRecycler = rootView.findViewById(R.id.fragment_find_doctor_hot_department_group);
        latestNewsListIcon = rootView.findViewById(R.id.fragment_find_latest_news_list);
        latestNewsReadStatus = rootView.findViewById(R.id.fragment_find_latest_news_read_status);
        doctorNoticeReadStatus = rootView.findViewById(R.id.find_doctor_fragment_doctor_notice_read_status);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_doctor_fragment_yyzz:
                intent.setClass(context, DepartmentSelectActivity.class);
                startActivity(intent);
                break;
            case R.id.find_doctor_fragment_doctor_notice:
                intent.setClass(context, DoctorNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.find_doctor_fragment_fast_reservation:
                intent.setClass(context, FastReservationActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_find_doctor_mine_qr:
                showQrPopup(v);
                break;
            case R.id.doctor_find_doctor_customer_service:
                new CSCustomServiceInfo.Builder().nickName("融云").build();
                //在线客服
                connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
                if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {
                    LogUtils.info(TAG, "连接状态Code：" + connectionStatus.getValue() + "    message:" + connectionStatus.getMessage());
                    ChatNavigator.getInstance().startPrivateChatWithType(getActivity(), Constants.KEFU_ID, ResUtils.getString(R.string.online_customer_service), "true", "visit");
                } else {

                    loadingDialog.createDialogWithResId(R.string.connecting_load, false).show();
                    connectRongIM(rongToken);
                    lastClickedViewId = v.getId();
                }

                break;
            case R.id.find_doctor_fragment_quick_check:
                CSCustomServiceInfo customServiceInfo = new CSCustomServiceInfo.Builder().nickName("融云").build();
                connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
                if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {
                    LogUtils.info(TAG, "连接状态Code：" + connectionStatus.getValue() + "    message:" + connectionStatus.getMessage());
                    RongIM.getInstance().startCustomerServiceChat(getActivity(), Constants.KEFU_ID, ResUtils.getString(R.string.quick_check), customServiceInfo);
                } else {

                    loadingDialog.createDialogWithResId(R.string.connecting_load, false).show();
                    connectRongIM(rongToken);
                    lastClickedViewId = v.getId();
                }
                break;
            case R.id.find_doctor_fragment_fast_admission:

                CSCustomServiceInfo fastAdmissionInfo = new CSCustomServiceInfo.Builder().nickName("融云").build();
                connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
                if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {
                    LogUtils.info(TAG, "连接状态Code：" + connectionStatus.getValue() + "    message:" + connectionStatus.getMessage());
                    RongIM.getInstance().startCustomerServiceChat(getActivity(), Constants.KEFU_ID, ResUtils.getString(R.string.fast_admission), fastAdmissionInfo);
                } else {

                    loadingDialog.createDialogWithResId(R.string.connecting_load, false).show();
                    connectRongIM(rongToken);
                    lastClickedViewId = v.getId();
                }
                break;
            case R.id.find_doctor_fragment_medical_surgeon:
                CSCustomServiceInfo medicalSurgeonInfo = new CSCustomServiceInfo.Builder().nickName("融云").build();
                connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
                if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {
                    RongIM.getInstance().startCustomerServiceChat(getActivity(), Constants.KEFU_ID, ResUtils.getString(R.string.medical_surgeon), medicalSurgeonInfo);
                } else {

                    loadingDialog.createDialogWithResId(R.string.connecting_load, false).show();
                    connectRongIM(rongToken);
                    lastClickedViewId = v.getId();
                }
                break;
            case R.id.fragment_find_latest_news_list:
                intent.setClass(context, LatestNewsListActivity.class);
                startActivity(intent);
                latestNewsReadStatus.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        newsSwitcher.stopScroll();
    }

    @Override
    public void onSuccess(int msgCode, o<String> response) {
        String result = response.f();
        LogUtils.info(TAG, "result:" + result);

        if (msgCode == 85) {

            Result<HotDepartmentBean> hotDepartmentBeanResult = JsonUtils.parseResult(result, HotDepartmentBean.class);

            if (hotDepartmentBeanResult.reCode.equals("201")) {
                LogUtils.info(TAG, "hotDepartmentBeanResult:" + hotDepartmentBeanResult + "   data:" + hotDepartmentBeanResult.data + "   " + hotDepartmentBeanResult.data.data + "热门科室数量：");
                if (hotDepartmentBeanResult.data.data.size() > 0) {
                    hotDepartments = hotDepartmentBeanResult.data.data;
                    hotDepartmentAdapter.addItems(hotDepartments);
                }
            } else {
                ToastUtils.showToast(context, hotDepartmentBeanResult.codeTxt);
            }
        } else if (msgCode == 93) {

            latestNewsResult = JsonUtils.parseResult(result, LatestNewsBean.class);
            if (latestNewsResult.reCode.equals("201")) {

                int count = latestNewsResult.data.data.size();
                if (count < newsDisplayCount) {
                    newsDisplayCount = count;
                }
                newsTitles = new String[newsDisplayCount];
                for (int i = 0; i < newsDisplayCount; i++) {

                    if (latestNewsResult.data.data.get(i).noticesType != null) {
                        newsTitles[i] = latestNewsResult.data.data.get(i).noticesType.value;
                    } else {
                        newsTitles[i] = latestNewsResult.data.data.get(i).title;
                    }
                }

                newsSwitcher.setData(newsTitles);
                // onResume 时视图还没建好，数据到了再开始轮播
                newsSwitcher.startScroll();

                for (int i = 0; i < newsDisplayCount; i++) {
                    if (!latestNewsResult.data.data.get(i).isRead) {
                        latestNewsReadStatus.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }


        } else if (msgCode == 61) {

            Result<NotReadMessageBean> notReadMessageBeanResult = JsonUtils.parseResult(result, NotReadMessageBean.class);
            if (notReadMessageBeanResult.reCode.equals("201")) {
                if (notReadMessageBeanResult.data != null) {
                    if (notReadMessageBeanResult.data.reserve > 0 && doctorNoticeReadStatus.getVisibility() == View.GONE) {
                        doctorNoticeReadStatus.setVisibility(View.VISIBLE);
                    }
                    if (notReadMessageBeanResult.data.visit > 0 && doctorNoticeReadStatus.getVisibility() == View.GONE) {
                        doctorNoticeReadStatus.setVisibility(View.VISIBLE);
                    }
                    if (notReadMessageBeanResult.data.front > 0 && doctorNoticeReadStatus.getVisibility() == View.GONE) {
                        doctorNoticeReadStatus.setVisibility(View.VISIBLE);
                    }
                    if (notReadMessageBeanResult.data.back > 0 && doctorNoticeReadStatus.getVisibility() == View.GONE) {
                        doctorNoticeReadStatus.setVisibility(View.VISIBLE);
                    }
                    if (notReadMessageBeanResult.data.recover > 0 && doctorNoticeReadStatus.getVisibility() == View.GONE) {
                        doctorNoticeReadStatus.setVisibility(View.VISIBLE);
                    }
                    if (notReadMessageBeanResult.data.other > 0 && doctorNoticeReadStatus.getVisibility() == View.GONE) {
                        doctorNoticeReadStatus.setVisibility(View.VISIBLE);
                    }
                    if (notReadMessageBeanResult.data.test > 0 && doctorNoticeReadStatus.getVisibility() == View.GONE) {
                        doctorNoticeReadStatus.setVisibility(View.VISIBLE);
                    }
                    if (notReadMessageBeanResult.data.pay > 0 && doctorNoticeReadStatus.getVisibility() == View.GONE) {
                        doctorNoticeReadStatus.setVisibility(View.VISIBLE);
                    }
                    if (notReadMessageBeanResult.data.followup > 0 && doctorNoticeReadStatus.getVisibility() == View.GONE) {
                        doctorNoticeReadStatus.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                LogUtils.info(TAG, notReadMessageBeanResult.codeTxt);
            }

        }
    }

    @Override
    public void onFailure(int msgCode, o<String> response) {

    }

    @Override
    public void onStart(int msgCode) {

    }

    @Override
    public void onFinish(int msgCode) {

    }

    @Override
    public void onItemClick(ViewGroup parent, View itemView, int position) {
        if (position > 0) {
            HotDepartmentBean.DepartmentBean hotDepartment = hotDepartments.get(position - 1);

            intent.putExtra("intentId", hotDepartment.departmentId);
            intent.setClass(context, DoctorListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onSwitcherClick(int position) {

        LatestNewsBean.LatestNewsData latestNews = latestNewsResult.data.data.get(position);
        if (latestNews.noticesType != null) {
            switch (latestNews.noticesType.key) {
                case "reserve":
                case "stop":
                /** 预约详情 */
                    intent.putExtra("intentId", latestNews.reserveId);
                    intent.setClass(context, BookingDetailsActivity.class);
                    startActivity(intent);
                    break;
                case "visit":
                    /** 转诊详情 */
                    intent.putExtra("intentId", latestNews.id);
                    intent.setClass(context, ReferralDetailsActivity.class);
                    startActivity(intent);
                    break;
                case "followup":
                    if (latestNews.noticesDetailType.key.equals("followup")) {
                        intent.putExtra("intentId", latestNews.id);
                        intent.putExtra("intentType", 63);
                        intent.setClass(context, WzDetailsActivity.class);
                        startActivity(intent);

                        /** 回访问卷 */
                    } else if (latestNews.noticesDetailType.key.equals("followupTable")) {
                        intent.putExtra("intentId", latestNews.id);
                        intent.setClass(context, FollowUpQuestionnaireActivity.class);
                        startActivity(intent);
                    }

                    break;
                case "feeSuccess":
                    /** 缴费提醒 */
                    intent.setClass(context, PaymentReminderActivity.class);
                    startActivity(intent);
                    break;
                case "reportFail":
                    /** 报告失败 */
                    intent.putExtra("intentId", latestNews.reportId);
                    intent.setClass(context, ReportsFailedActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public <T> void onEvent(T event) {
        if (event instanceof Boolean) {

            if (!(Boolean) event) {

                if (doctorNoticeReadStatus.getVisibility() != View.VISIBLE) {
                    doctorNoticeReadStatus.setVisibility(View.VISIBLE);
                }
            } else {
                if (doctorNoticeReadStatus.getVisibility() != View.GONE) {
                    doctorNoticeReadStatus.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
        LogUtils.info(TAG, "取消观察者");
        EventBus.getInstance().removeObserver(this);

    }

    /**
     * <p>连接融云服务器</p>
     *
     * @param token 融云 token
     */
    private void connectRongIM(String token) {

        LogUtils.info(TAG, "token:" + token);
        // only connect from the main process
        if (getActivity().getApplicationInfo().packageName.equals(MyApplication.getProcessName(MyApplication.getContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(Object t) {
                    showCustomerService((String) t);
                }

                @Override
                public void onTokenIncorrect() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(context, "请检查网络");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(context, "请检查网络");
                }

                public void showCustomerService(String s) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    switch (lastClickedViewId) {
                        case R.id.doctor_find_doctor_customer_service:
                            ChatNavigator.getInstance().startPrivateChatWithType(FindDoctorFragment.this.getActivity(), Constants.KEFU_ID, ResUtils.getString(R.string.online_customer_service), "true", "visit");
                            break;
                        case R.id.find_doctor_fragment_quick_check:
                            CSCustomServiceInfo customServiceInfo = new CSCustomServiceInfo.Builder().nickName("融云").build();
                            RongIM.getInstance().startCustomerServiceChat(FindDoctorFragment.this.getActivity(), Constants.KEFU_ID, ResUtils.getString(R.string.quick_check), customServiceInfo);
                            break;
                        case R.id.find_doctor_fragment_fast_admission:
                            CSCustomServiceInfo fastAdmissionInfo = new CSCustomServiceInfo.Builder().nickName("融云").build();
                            RongIM.getInstance().startCustomerServiceChat(FindDoctorFragment.this.getActivity(), Constants.KEFU_ID, ResUtils.getString(R.string.fast_admission), fastAdmissionInfo);
                            break;
                        case R.id.find_doctor_fragment_medical_surgeon:
                            CSCustomServiceInfo medicalSurgeonInfo = new CSCustomServiceInfo.Builder().nickName("融云").build();
                            RongIM.getInstance().startCustomerServiceChat(FindDoctorFragment.this.getActivity(), Constants.KEFU_ID, ResUtils.getString(R.string.medical_surgeon), medicalSurgeonInfo);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public void showQrPopup(View anchor) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.type_choose_list_view9, null);
        LinearLayout qrLayout = convertView.findViewById(R.id.type_choose_list_view9_qr);
        LinearLayout scanLayout = convertView.findViewById(R.id.type_choose_list_view9_s);
        popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(convertView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置Pop出现的位置
        popupWindow.showAsDropDown(anchor);
        convertView.setFocusable(true);
        convertView.setFocusableInTouchMode(true);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                intent.setClass(context, QRCodeActivity.class);
                startActivity(intent);
            }
        });
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                Intent openCameraIntent = new Intent(context, CaptureActivity.class);
                startActivity(openCameraIntent);
            }
        });

    }


}
