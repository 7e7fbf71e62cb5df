package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.d.a.g.o;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.NotReadMessageBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.ItemView;

/**
 * 消息通知列表
 */

public class DoctorNoticeActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<Result<NotReadMessageBean>> {


    private static final String TAG = DoctorNoticeActivity.class.getSimpleName();
    private String token;
    /**
     * 预约提醒
     */
    private ItemView appointmentReminders;
    /**
     * 复诊提醒
     */
    private ItemView visitReminders;
    /**
     * 诊前推荐
     */
    private ItemView preoperativeReminder;
    /**
     * 诊后治疗
     */
    private ItemView postoperativeReminder;

    /**
     * 康复指导
     */
    private ItemView recoveryReminder;
    /**
     * 其他信息
     */
    private ItemView otherMessages;
    /**
     * 检查信息
     */
    private ItemView inspectionInformation;
    /**
     * 支付提醒
     */
    private ItemView paymentReminder;
    /**
     * 随访
     */
    private ItemView followUpMessages;

    private Intent intent;
    private NotReadMessageBean messageBean;
    private boolean allRead;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctor_notice;
    }

    @Override
    protected void initViews() {
        appointmentReminders = findViewById(R.id.activity_doctor_notice_appointment_reminders);
        visitReminders = findViewById(R.id.activity_doctor_notice_visit_reminders);
        preoperativeReminder = findViewById(R.id.activity_doctor_notice_before_the_diagnosis_preoperative_reminder);
        postoperativeReminder = findViewById(R.id.activity_doctor_notice_after_diagnosis_postoperative_reminder);
        recoveryReminder = findViewById(R.id.activity_doctor_notice_recovery_reminder);
        otherMessages = findViewById(R.id.activity_doctor_notice_other_new);
        inspectionInformation = findViewById(R.id.activity_doctor_notice_inspection_inspection_information);
        paymentReminder = findViewById(R.id.activity_doctor_notice_payment_reminder);
        followUpMessages = findViewById(R.id.activity_doctor_notice_follow_up_messages);
    }

    @Override
    protected void initData() {
        token = (String) SharedPrefs.get("userToken", "");
        LogUtils.info(TAG, "token:" + (TextUtils.isEmpty(token) ? "" : "***"));
        titleView.setText(R.string.doctor_notice);
        intent = new Intent();
        sendRequest(61,
                new JsonRequest<NotReadMessageBean>(ApiUrls.NOTICE_URL + token, NotReadMessageBean.class), this);
    }

    @Override
    protected void initListeners() {
        appointmentReminders.setOnClickListener(this);
        visitReminders.setOnClickListener(this);
        preoperativeReminder.setOnClickListener(this);
        postoperativeReminder.setOnClickListener(this);
        recoveryReminder.setOnClickListener(this);
        otherMessages.setOnClickListener(this);
        inspectionInformation.setOnClickListener(this);
        paymentReminder.setOnClickListener(this);
        followUpMessages.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_doctor_notice_appointment_reminders://预约提醒
                if (messageBean != null && messageBean.reserve > 0) {
                    messageBean.reserve = 0;
                }
                intent.putExtra("intentType", 25);
                intent.setClass(this, AppointmentRemindersActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_doctor_notice_visit_reminders://复诊提醒
                if (messageBean != null && messageBean.visit > 0) {
                    messageBean.visit = 0;
                }
                intent.putExtra("intentType", 26);
                intent.setClass(this, AppointmentRemindersActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_doctor_notice_before_the_diagnosis_preoperative_reminder://诊前推荐
                if (messageBean != null && messageBean.front > 0) {
                    messageBean.front = 0;
                }
                intent.putExtra("intentType", 27);
                intent.setClass(this, WzCollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_doctor_notice_after_diagnosis_postoperative_reminder://诊后治疗
                if (messageBean != null && messageBean.back > 0) {
                    messageBean.back = 0;
                }
                intent.putExtra("intentType", 28);
                intent.setClass(this, WzCollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_doctor_notice_follow_up_messages://随访消息
                if (messageBean != null && messageBean.followup > 0) {
                    messageBean.followup = 0;
                }
                intent.setClass(this, FollowUpMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_doctor_notice_recovery_reminder://康复指导
                if (messageBean != null && messageBean.recover > 0) {
                    messageBean.recover = 0;
                }
                intent.putExtra("intentType", 30);
                intent.setClass(this, WzCollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_doctor_notice_payment_reminder://缴费提醒
                if (messageBean != null && messageBean.pay > 0) {
                    messageBean.pay = 0;
                }
                intent.setClass(this, PaymentReminderActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_doctor_notice_inspection_inspection_information://检查信息
                ToastUtils.showToastRes(this, R.string.inspection_information_tips);
                break;
            case R.id.activity_doctor_notice_other_new://其他信息
                if (messageBean != null && messageBean.other > 0) {
                    messageBean.other = 0;
                }
                intent.putExtra("intentType", 31);
                intent.setClass(this, OtherMesageActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSuccess(int requestId, o<Result<NotReadMessageBean>> response) {
        Result<NotReadMessageBean> result = response.f();
        if (result.reCode.equals("201")) {
            if (result.data != null) {
                messageBean = result.data;
                if (result.data.reserve > 0) {
                    appointmentReminders.setMessageNum(result.data.reserve);
                }
                if (result.data.visit > 0) {
                    visitReminders.setMessageNum(result.data.visit);
                }
                if (result.data.front > 0) {
                    preoperativeReminder.setMessageNum(result.data.front);
                }
                if (result.data.back > 0) {
                    postoperativeReminder.setMessageNum(result.data.back);
                }
                if (result.data.recover > 0) {
                    recoveryReminder.setMessageNum(result.data.recover);
                }
                if (result.data.other > 0) {
                    otherMessages.setMessageNum(result.data.other);
                }
                if (result.data.test > 0) {
                    inspectionInformation.setMessageNum(result.data.test);
                }
                if (result.data.pay > 0) {
                    paymentReminder.setMessageNum(result.data.pay);
                }
                if (result.data.followup > 0) {
                    followUpMessages.setMessageNum(result.data.followup);
                }
            }
        } else {
            ToastUtils.showToast(this, result.codeTxt);
        }

    }

    @Override
    public void onFailure(int requestId, o<Result<NotReadMessageBean>> response) {

    }

    @Override
    public void onStart(int requestId) {
        showLoadingRes(R.string.loading, false);
    }

    @Override
    public void onFinish(int requestId) {
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未取得未读数据时无从判断
        if (messageBean == null) {
            return;
        }
        LogUtils.info(TAG, "reserve:" + messageBean.reserve + "   visit:" + messageBean.visit + "   front:"
                + messageBean.front + "   back:" + messageBean.back + "   recover:" + messageBean.recover
                + "   other:" + messageBean.other + "   test:" + messageBean.test + "   pay:" + messageBean.pay
                + "   followup:" + messageBean.followup);
        if (messageBean.reserve <= 0 && messageBean.visit <= 0 && messageBean.front <= 0 && messageBean.back <= 0 && messageBean.recover <= 0 && messageBean.other <= 0 && messageBean.test <= 0 && messageBean.pay <= 0 && messageBean.followup <= 0) {
            allRead = true;
        } else {
            allRead = false;
        }
        EventBus.getInstance().notifyObservers(allRead);
    }
}
