/*
 * Booking confirmation screen with two modes chosen by the "intentType" extra. With 33 it shows an
 * existing booking parsed from JSON and, for an unpaid one, sends the user to PayActivity. With
 * any other value it combines the chosen date, time slot and doctor details into a new booking.
 * The user picks a fee type from a single-choice dialog, and confirming sends a create-order
 * request whose success reply opens PayActivity. selectedIndex, priceTexts and reserveTypeMap
 * together tie the dialog choice to the server-side reserve type and price.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.BookingListBean;
import com.oblania.speedDocUserApp.bean.DoctorDetailsBean;
import com.oblania.speedDocUserApp.bean.OrderBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.TimeSelectBean;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.calendarview.Booking;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.SpanUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;

public class BookingActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<String>{

    private static final String TAG = BookingActivity.class.getSimpleName();
    private TextView confirmButton;
    private CheckBox typeCheckBox;
    private CheckBox nameCheckBox;
    private CheckBox departmentCheckBox;
    private CheckBox addressCheckBox;
    private CheckBox timeCheckBox;
    private CheckBox dateCheckBox;
    private String[] priceItems;
    private Booking selectedDate;
    private TimeSelectBean timeSelect;
    private BookingListBean.BookingListData bookingListData;
    private UserBean userBean;
    private Intent resultIntent;
    private String userDataJson;
    private String bookingDataJson;
    private String selectTimeJson;
    private String doctorDetailsJson;
    /**
     * -1 means no fee type chosen yet; the dialog then opens with nothing checked and confirm
     * shows a toast instead of ordering.
     */
    private int selectedIndex = -1;
    /**
     * Format strings: the name label is filled with the doctor's and the user's real names, the
     * department label with one department name.
     */
    private String nameLabel = ResUtils.getString(R.string.booking_name);
    private String departmentLabel = ResUtils.getString(R.string.booking_department);
    private CharSequence[] priceTexts;
    private StringBuilder priceBuilder;
    private DoctorDetailsBean doctorDetails;
    /**
     * 33 means an existing booking; the default -1 or any other value means a new booking.
     */
    private int intentType;
    /**
     * Maps each option's exact display text to the reserve type sent to the server ("hospital",
     * "network" or "networkFree"). Lookups go through priceTexts[i].toString(), which keeps the
     * same text as priceItems[i] after coloring.
     */
    private ArrayMap<String,String> reserveTypeMap;
    private String userToken;
    private l<String> request;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_booking;
    }

    @Override
    protected void initViews() {
        confirmButton = findView(R.id.activity_booking_comfirm);
        typeCheckBox = findView(R.id.activity_booking_type);
        nameCheckBox = findView(R.id.activity_booking_name);
        departmentCheckBox = findView(R.id.activity_booking_department);
        addressCheckBox = findView(R.id.activity_booking_address);
        timeCheckBox = findView(R.id.activity_booking_time);
        dateCheckBox = findView(R.id.activity_booking_date);
    }

    @Override
    protected void initData() {
        intentType = getIntent().getIntExtra("intentType",-1);
        userToken = (String) SharedPrefs.get("userToken","");
        userDataJson = (String) SharedPrefs.get("SpeedDoctorUserData","");
        // Missing JSON gives an empty bean, so later field reads don't start from a null bean.
        if (TextUtils.isEmpty(userDataJson)){
            userBean = new UserBean();
        }else {
            userBean = JsonUtils.fromJson(userDataJson,UserBean.class);
        }
        if (intentType == 33){
            bookingDataJson = getIntent().getStringExtra("intentData");
            if (TextUtils.isEmpty(bookingDataJson)){
                bookingListData = new BookingListBean.BookingListData();
            }else {
                bookingListData = JsonUtils.fromJson(bookingDataJson,BookingListBean.BookingListData.class);
            }
            LogUtils.info(TAG,"bookingListData:"+bookingDataJson);
            // A booking in "check" status can't be confirmed or paid again, so the confirm button
            // is hidden.
            if (bookingListData.reserveStatus.key.equals("check")){
                confirmButton.setVisibility(View.GONE);
            }
        }else {
            selectTimeJson = getIntent().getStringExtra("selectTimeData");
            if (TextUtils.isEmpty(selectTimeJson)){
                timeSelect = new TimeSelectBean();
            }else {
                timeSelect = JsonUtils.fromJson(selectTimeJson,TimeSelectBean.class);
            }
            bookingDataJson = getIntent().getStringExtra("intentData");
            if (TextUtils.isEmpty(bookingDataJson)){
                selectedDate = new Booking();
            }else {
                selectedDate = JsonUtils.fromJson(bookingDataJson,Booking.class);
            }
            doctorDetailsJson = getIntent().getStringExtra("doctorDetailsData");
            if (TextUtils.isEmpty(doctorDetailsJson)){
                doctorDetails = new DoctorDetailsBean();
            }else {
                doctorDetails = JsonUtils.fromJson(doctorDetailsJson,DoctorDetailsBean.class);
            }
        }
        titleView.setText(R.string.booking);
        resultIntent = new Intent();
        fillViews();
    }

    private void fillViews() {
        if (intentType == 33){
            nameCheckBox.setText(String.format(nameLabel,bookingListData.doctor.realName,userBean.realName));
            departmentCheckBox.setText(String.format(departmentLabel,bookingListData.doctor.departName));
            addressCheckBox.setText(bookingListData.doctor.hospitalName);
            // Shows the part of reserveStartTime before its first space, so the value must contain
            // a space.
            timeCheckBox.setText(bookingListData.reserveStartTime.substring(0,bookingListData.reserveStartTime.indexOf(" ")));
            dateCheckBox.setText(bookingListData.scheduleTimeType.value+" "+bookingListData.timeInterval);
            if (bookingListData.reserveType!=null){
                if (bookingListData.reserveType.key.equals("networkFree")){
                    typeCheckBox.setText("免费咨询");
                }else if (bookingListData.reserveType.key.equals("hospital")){
                    typeCheckBox.setText("医院加号  ￥"+bookingListData.fee);
                }else if (bookingListData.reserveType.key.equals("network")){
                    typeCheckBox.setText("网络问诊  ￥"+bookingListData.fee);
                }
            }
            // Two spaces separate the label from the price; everything from there to the end is
            // colored red, so "免费咨询" stays plain.
            int priceIndex = typeCheckBox.getText().toString().trim().indexOf("  ");
            if (priceIndex > -1){
                typeCheckBox.setText(SpanUtils.colorText(typeCheckBox.getText().toString().trim(),priceIndex,typeCheckBox.getText().toString().trim().length(),ResUtils.getColor(R.color.red_FF2D55)));
            }
            typeCheckBox.setTextColor(ResUtils.getColor(R.color.gray_272635));
            Drawable leftDrawable = ResUtils.getDrawable(R.drawable.pressed);
            leftDrawable.setBounds(0,0,leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight());
            typeCheckBox.setCompoundDrawables(leftDrawable,null,null,null);
        }else {
            nameCheckBox.setText(String.format(nameLabel,doctorDetails.realName,userBean.realName));
            departmentCheckBox.setText(String.format(departmentLabel,doctorDetails.departName));
            addressCheckBox.setText(doctorDetails.hospitalName);
            // Only the month is zero-padded: month 3, day 7 gives "Y/03/7".
            if (selectedDate.month < 10){
                timeCheckBox.setText(selectedDate.year+"/0"+selectedDate.month+"/"+selectedDate.day);
            }else {
                timeCheckBox.setText(selectedDate.year+"/"+selectedDate.month+"/"+selectedDate.day);
            }
            dateCheckBox.setText(timeSelect.scheduleTimeType.value+" "+timeSelect.startTime+"-"+timeSelect.endTime);
            priceBuilder = new StringBuilder();
            reserveTypeMap = new ArrayMap<>();
            // Options are added in the fixed order hospital, network, free, each only when its
            // count is above zero, and each joined with a trailing comma. For example, hospital
            // plus network gives "医院加号  ￥a,网络问诊  ￥b,", and split drops the trailing empty part,
            // leaving two items.
            if (timeSelect.addNumLimit>0){
                priceBuilder.append("医院加号  ￥").append(timeSelect.addFee).append(",");
                reserveTypeMap.put("医院加号  ￥"+timeSelect.addFee,"hospital");
            }
            if (timeSelect.feeAddNum>0){
                priceBuilder.append("网络问诊  ￥").append(timeSelect.fee).append(",");
                reserveTypeMap.put("网络问诊  ￥"+timeSelect.fee,"network");
            }
            if (timeSelect.freeAddNum>0){
                priceBuilder.append("免费咨询");
                reserveTypeMap.put("免费咨询","networkFree");
            }
            priceItems = priceBuilder.toString().split(",");
            priceTexts = new CharSequence[priceItems.length];
            // Builds the dialog entries in the same order as priceItems, so a dialog index also
            // indexes priceItems and reserveTypeMap lookups.
            for (int i = 0; i<priceItems.length; i++){
                LogUtils.error(TAG,"string:"+priceItems[i]+"   "+priceItems[i].indexOf("  "));
                int priceIndex = priceItems[i].indexOf("  ");
                if (priceIndex > -1){
                    priceTexts[i] = SpanUtils.colorText(priceItems[i],priceIndex,priceItems[i].length(),ResUtils.getColor(R.color.red_FF2D55));
                }else {
                    priceTexts[i] = priceItems[i];
                }
            }

        }
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
        typeCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_booking_type:
                // An existing booking's type is fixed, so the dialog is only offered for new
                // bookings.
                if (intentType != 33){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setSingleChoiceItems(priceTexts, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Records the choice, shows the colored option text and adds the left
                            // "pressed" icon, as fillViews does for mode 33.
                            typeCheckBox.setChecked(true);
                            selectedIndex = which;
                            typeCheckBox.setText(priceTexts[which]);
                            typeCheckBox.setTextColor(ResUtils.getColor(R.color.gray_272635));
                            Drawable leftDrawable = ResUtils.getDrawable(R.drawable.pressed);
                            leftDrawable.setBounds(0,0,leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight());
                            typeCheckBox.setCompoundDrawables(leftDrawable,null,null,null);
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
            case R.id.activity_booking_comfirm:
                // An unpaid existing booking skips ordering and goes straight to PayActivity. Any
                // other mode-33 status falls through to the else branch, where selectedIndex is
                // still -1, so only the toast appears.
                if (intentType == 33 && bookingListData!=null && bookingListData.reserveStatus.key.equals("topay")){
                    if (bookingListData.reserveType!=null){
                        resultIntent.putExtra("price",bookingListData.fee);
                        // "noPaid" tells PayActivity to use the existing order id rather than
                        // order data built here.
                        resultIntent.putExtra("intentType","noPaid");
                        resultIntent.putExtra("visitsType",bookingListData.reserveType.key);
                        resultIntent.putExtra("intentId",bookingListData.orderId);
                        resultIntent.setClass(this, PayActivity.class);
                        startActivity(resultIntent);
                    }else {
                        ToastUtils.showToastRes(this,R.string.data_error);
                    }
                }else {
                    if (selectedIndex!=-1){
                        LogUtils.error(TAG,"scheduleId:"+timeSelect.id+"   reserveStartTime:"+selectedDate.year+"/"+selectedDate.month+"/"+selectedDate.day+" "+timeSelect.startTime+"   reserveEndTime:"+selectedDate.year+"/"+selectedDate.month+"/"+selectedDate.day+" "+timeSelect.endTime+"   reserveType:"+reserveTypeMap.get(priceTexts[selectedIndex].toString())+"   scheduleTimeType:"+timeSelect.scheduleTimeType.key);
                        // A new request is built on each confirm tap from the create-order URL
                        // with the user token appended.
                        request = p.a(ApiUrls.CREATE_ORDER+userToken, u.POST);
                        request.a("scheduleId", timeSelect.id);
                        // Uses the same month-only zero padding as the displayed date, so the sent
                        // times match what the user saw.
                        if (selectedDate.month < 10){
                            request.c("reserveStartTime", selectedDate.year+"/0"+selectedDate.month+"/"+selectedDate.day+" "+timeSelect.startTime);
                            request.c("reserveEndTime", selectedDate.year+"/0"+selectedDate.month+"/"+selectedDate.day+" "+timeSelect.endTime);
                        }else {
                            request.c("reserveStartTime", selectedDate.year+"/"+selectedDate.month+"/"+selectedDate.day+" "+timeSelect.startTime);
                            request.c("reserveEndTime", selectedDate.year+"/"+selectedDate.month+"/"+selectedDate.day+" "+timeSelect.endTime);
                        }
                        request.c("reserveType",reserveTypeMap.get(priceTexts[selectedIndex].toString()));
                        request.c("scheduleTimeType",timeSelect.scheduleTimeType.key);
                        LogUtils.info(TAG,"reserveType:"+reserveTypeMap.get(priceTexts[selectedIndex].toString()));
                        // Sent with what 60; onStart and onFinish frame the call with a
                        // non-cancelable loading dialog.
                        sendRequest(60, request, this);
                    }else {
                        ToastUtils.showToastRes(this,R.string.select_booking_type);
                    }
                }
                break;
        }
    }

    @Override
    public void onStart(int what) {
        showLoadingRes(R.string.submit_loading,false);
    }

    @Override
    public void onFinish(int what) {
        dismissLoading();
    }

    @Override
    public void onSuccess(int what, o<String> response) {
        // Parsed as a Result wrapping an OrderBean; reCode "201" counts as success, and anything
        // else shows codeTxt as a toast.
        String result = response.f();
        LogUtils.info(TAG,"result:"+result);
        Result<OrderBean> orderBeanResult = JsonUtils.parseResult(result,OrderBean.class);
        if (orderBeanResult.reCode.equals("201")){
            // The price is the text after "￥", e.g. "网络问诊  ￥50" gives "50"; the free option has no
            // "￥" and sends "0".
            String price = priceTexts[selectedIndex].toString();
            if (price.contains("￥")){
                resultIntent.putExtra("price",price.substring(price.indexOf("￥")+1,price.length()));
            }else {
                resultIntent.putExtra("price","0");
            }
            LogUtils.info(TAG,"订单："+orderBeanResult.data.toString());
            resultIntent.putExtra("visitsType",reserveTypeMap.get(priceTexts[selectedIndex].toString()));
            LogUtils.info(TAG,"visitsType:"+reserveTypeMap.get(priceTexts[selectedIndex].toString()));
            resultIntent.putExtra("intentType","createOrder");
            // PayActivity receives "createOrder" with the new order serialized as JSON, together
            // with the price and reserve type.
            resultIntent.putExtra("intentData", JsonUtils.toJson(orderBeanResult.data));
            resultIntent.setClass(this, PayActivity.class);
            startActivity(resultIntent);
            // Finishing here means going back from payment doesn't return to this
            // already-submitted booking.
            finish();
        }else {
            ToastUtils.showToast(this,orderBeanResult.codeTxt);
        }
    }

    @Override
    public void onFailure(int what, o<String> response) {

    }
}
