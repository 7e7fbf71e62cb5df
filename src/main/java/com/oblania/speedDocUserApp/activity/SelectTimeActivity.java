/*
 * Lists a doctor's bookable time slots for one day and passes the chosen slot on to
 * BookingActivity. initData reads the doctor id and the day (a Booking serialized as JSON in
 * "intentData") from the launching intent and requests that day's slots. onSuccess puts the reply
 * into timeList and the adapter. A row tap records the slot, and the confirm button forwards it
 * along with the day and the doctor details, then closes this screen.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.TimeSelectAdapter;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.TimeSelectBean;
import com.oblania.speedDocUserApp.calendarview.Booking;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生时间选择
 */
public class SelectTimeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<String> {

    private static final String TAG = SelectTimeActivity.class.getSimpleName();
    /**
     * doctorId is -1 when the "intentId" extra is missing.
     */
    private int doctorId,index;//医生id
    private ListView listView;
    private List<TimeSelectBean> timeList;
    private TimeSelectAdapter adapter;
    private TextView confirmView;
    private Booking bookingDay;
    private Intent intent;
    /**
     * Stays null until a row is tapped, and confirm refuses to continue while it is null.
     */
    private TimeSelectBean selectedTime;
    private String intentData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_time;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        confirmView = findViewById(R.id.activity_select_time_comfirm);
    }

    @Override
    protected void initData() {
        doctorId = getIntent().getIntExtra("intentId",-1);
        // The raw JSON is kept so it can be forwarded unchanged to BookingActivity.
        intentData = getIntent().getStringExtra("intentData");
        if (!TextUtils.isEmpty(intentData)){
            bookingDay = JsonUtils.fromJson(intentData,Booking.class);
            LogUtils.info(TAG,"booking:"+bookingDay+"   dayDate:"+bookingDay.dayDate);
        }
        titleView.setText(R.string.time_select);
        intent = new Intent();
        timeList = new ArrayList<>();
        adapter = new TimeSelectAdapter(this,timeList);
        listView.setAdapter(adapter);
        // Without a day there is nothing to ask for, and the list stays empty.
        if (bookingDay != null){
            l<String> request = p.a(ApiUrls.DOCTOR_TIME_LIST);
            request.a("doctorId",doctorId);
            // The day's year, month and day fields are joined with "/" in that order.
            request.c("day",bookingDay.year+"/"+bookingDay.month+"/"+bookingDay.day);
            // onSuccess does not check this code, because it is the only request this screen
            // sends.
            sendRequest(98,request,this);
        }
    }

    @Override
    protected void initListeners() {
        confirmView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_select_time_comfirm:
                if (selectedTime != null){
                    intent.setClass(this,BookingActivity.class);
                    // The doctor details are not used here and are passed straight through from
                    // this screen's own intent.
                    intent.putExtra("doctorDetailsData",getIntent().getStringExtra("doctorDetailsData"));
                    intent.putExtra("intentData",intentData);
                    intent.putExtra("selectTimeData",JsonUtils.toJson(selectedTime));
                    startActivity(intent);
                    // Finishing here means going back from the booking screen skips this one.
                    finish();
                }else {
                    ToastUtils.showToastRes(this,R.string.select_time);
                }

                break;
        }
    }

    @Override
    public void onSuccess(int what, o<String> response) {
        String result = response.f();
        LogUtils.info(TAG,"result:"+result);
        Result<List<TimeSelectBean>> timesResult = JsonUtils.parseResultList(result,TimeSelectBean.class);
        if (timesResult.reCode.equals("201")){
            // timeList is replaced by the reply so that onItemClick indexes the same list the
            // adapter shows.
            timeList = timesResult.data;
            adapter.setTimes(timeList);
        }else {
            ToastUtils.showToast(this,timesResult.codeTxt);
        }
    }

    @Override
    public void onFailure(int what, o<String> response) {

    }

    @Override
    public void onStart(int what) {
        showLoadingRes(R.string.loading,false);
    }

    @Override
    public void onFinish(int what) {
        dismissLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This ListView has no header, so position indexes timeList directly. The adapter marks
        // the row, and the field keeps the slot itself.
        adapter.setSelectedPosition(position);
        selectedTime = timeList.get(position);
    }
}
