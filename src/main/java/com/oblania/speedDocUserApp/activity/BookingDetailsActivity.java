/*
 * Shows the details of one booking. initData reads the booking id from the launching intent and
 * posts a details request. onSuccess fills the doctor profile, the schedule, the fee and the
 * remaining consultation time, then switches the layout between its success and failure forms
 * based on the reserve status key. The first attached voice recording can be played through
 * AudioPlayer: the play button's background frame animation starts when playback begins and is
 * reset to its first frame on completion or when the activity stops. One Intent field is reused to
 * open the history-case and upload-case screens.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.BookingDetailsBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.AudioPlayer;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SpanUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.ItemView;

public class BookingDetailsActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, ResponseCallback<Result<BookingDetailsBean>>, AudioPlayer.PlaybackCallback {

    private static final String TAG = BookingDetailsActivity.class.getSimpleName();
    private int bookingId;
    private TextView nameView, sexView, ageView, phoneView, addressView,
            amPmView, timeView, reasonView;
    /**
     * Each format string is loaded once, when the field is initialised, and later filled with
     * String.format in onSuccess.
     */
    private String nameFormat = ResUtils.getString(R.string.booking_details_name);
    private String sexFormat = ResUtils.getString(R.string.booking_details_sex);
    private String ageFormat = ResUtils.getString(R.string.booking_details_age);
    private String phoneFormat = ResUtils.getString(R.string.booking_details_phone);
    private String addressFormat = ResUtils.getString(R.string.booking_details_address);
    private String timeFormat = ResUtils.getString(R.string.booking_details_time);
    private ImageView playAmrView, statusImage;
    private ItemView personCaseItem, uploadCaseItem;
    private AudioPlayer audioPlayer;
    /**
     * Set only when the response carries at least one voice entry; until then it stays null.
     */
    private String voicePath;
    /**
     * Assigned in onPlayStarted from the play button's background, so it is null until the first
     * playback starts.
     */
    private AnimationDrawable playingAnimation;
    private String bookingStatus;
    private Intent intent;
    private LinearLayout failedLayout, contentLayout;
    private TextView successView, networkDiagnosisView, diagnosisTimeView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_booking_details;
    }

    @Override
    protected void initViews() {
        failedLayout = findViewById(R.id.activity_booking_details_failed);
        successView = findViewById(R.id.activity_booking_details_success);
        statusImage = findViewById(R.id.activity_booking_details_status);
        personCaseItem = findViewById(R.id.activity_booking_details_person_case);
        contentLayout = findViewById(R.id.activity_booking_details_linear);
        networkDiagnosisView = findViewById(R.id.activity_booking_details_network_diagnosis);
        diagnosisTimeView = findViewById(R.id.activity_booking_details_diagnosis_time);
        nameView = findView(R.id.activity_booking_details_name);
        sexView = findView(R.id.activity_booking_details_sex);
        ageView = findView(R.id.activity_booking_details_age);
        phoneView = findView(R.id.activity_booking_details_phone);
        addressView = findView(R.id.activity_booking_details_address);
        amPmView = findView(R.id.activity_booking_details_am_and_pm);
        timeView = findView(R.id.activity_booking_details_time);
        reasonView = findView(R.id.activity_booking_details_reason);
        playAmrView = findView(R.id.activity_booking_details_play_amr);
        uploadCaseItem = findView(R.id.activity_booking_details_upload_case);  //上传病例
    }

    @Override
    protected void initData() {
        audioPlayer = new AudioPlayer(this, this);
        // Falls back to -1 when the extra is missing, and that value is still sent in the request
        // below.
        bookingId = getIntent().getIntExtra("intentId", -1);
        titleView.setText(R.string.booking_details);
        LogUtils.info(TAG, "预约ID：" + bookingId);
        intent = new Intent();
        bookingStatus = getIntent().getStringExtra("bookingDetailsStatus");
        l httpRequest = new JsonRequest<>(ApiUrls.BOOKING_DETAILS, u.POST, BookingDetailsBean.class);
        httpRequest.a("id", bookingId);
        // 25 is the request code handed back to the callbacks; onSuccess here ignores it and
        // treats every success as a booking-details response.
        sendRequest(25, httpRequest, this);

    }

    @Override
    protected void initListeners() {
        personCaseItem.setOnClickListener(this);
        playAmrView.setOnClickListener(this);
        uploadCaseItem.setOnClickListener(this); //上传病例
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_booking_details_person_case:
                intent.setClass(this,HistoryCaseActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_booking_details_upload_case:   //上传病例
                intent.setClass(this,UploadCaseActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_booking_details_play_amr:
                // A tap while audio is already playing is ignored, so playback never restarts
                // midway.
                if(audioPlayer.isPlaying()==false){
                    audioPlayer.play(voicePath);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only a running playback and rewinds the animation to frame 0, so the button shows
        // its idle image when the screen returns.
        if(audioPlayer.isPlaying()){
            audioPlayer.stop();
            playingAnimation.stop();
            playingAnimation.selectDrawable(0);
        }
    }

    @Override
    public void onSuccess(int requestCode, o<Result<BookingDetailsBean>> response) {
        Result<BookingDetailsBean> result = response.f();
        if(result.data != null) {
            LogUtils.info(TAG,"size:"+result.data.voices.size());
            // Only the first voice entry is used, and the play button is made visible only when
            // one exists.
            if(result.data.voices.size()>0){
                voicePath = result.data.voices.get(0).voicePath;
                playAmrView.setVisibility(View.VISIBLE);
            }
            nameView.setText(String.format(nameFormat, result.data.doctor.realName));
            // "1" maps to the man label and "0" to the woman label; any other value leaves sexView
            // as it was.
            if(result.data.doctor.sex.equals("1")){
                sexView.setText(String.format(sexFormat, ResUtils.getString(R.string.man)));
            }else if(result.data.doctor.sex.equals("0")){
                sexView.setText(String.format(sexFormat, ResUtils.getString(R.string.woman)));
            }

            ageView.setText(String.format(ageFormat, result.data.doctor.age));
            phoneView.setText(String.format(phoneFormat, result.data.doctor.phone));
            addressView.setText(String.format(addressFormat, result.data.address));

            amPmView.setText(String.format(ResUtils.getString(R.string.booking_details_am_and_pm),
                    result.data.scheduleTimeType.value, result.data.timeInterval));
            // When the start time holds a date and a time separated by a space, only the part
            // before the first space, the date, is shown.
            timeView.setText(String.format(timeFormat, result.data.reserveStartTime.split(" ")[0]));
            // The text is formatted first and then rebuilt with a colour span.
            networkDiagnosisView.setText(String.format(ResUtils.getString(R.string.booking_details_network_diagnosis),
                    result.data.reserveType.value,""+result.data.fee));
            // The red span runs from just after the full-width colon to the end of the trimmed
            // text. For "X：100" the colon index is 1, so characters 2 to 5 are coloured. With no
            // colon, indexOf gives -1, the start becomes 0, and the whole text is coloured.
            networkDiagnosisView.setText(SpanUtils.colorText(networkDiagnosisView.getText().toString().trim(),
                    networkDiagnosisView.getText().toString().trim().indexOf("：")+1, networkDiagnosisView.getText().toString().trim().length(),
                    ResUtils.getColor(R.color.red_FF2D55)));

            // remaining seconds shown as minutes, rounded up
            if(result.data.surplusChartSecs%60!=0){
                // For 61 seconds, 61 % 60 = 1, so 61 / 60 + 1 shows 2 minutes. For 120 seconds the
                // else branch shows exactly 2. For 0 seconds it shows 0.
                diagnosisTimeView.setText(String.format(ResUtils.getString(R.string.booking_details_diagnosis_time),
                        ""+(result.data.surplusChartSecs/60+1)));
            }else{
                diagnosisTimeView.setText(String.format(ResUtils.getString(R.string.booking_details_diagnosis_time),
                        ""+result.data.surplusChartSecs/60));
            }

            // The fixed offset 5 colours everything after the first five characters of the
            // formatted text, so the highlighted part depends on the length of the resource
            // prefix.
            diagnosisTimeView.setText(SpanUtils.colorText(diagnosisTimeView.getText().toString().trim(), 5,
                            diagnosisTimeView.getText().toString().trim().length(),
                    ResUtils.getColor(R.color.green_2dcfff)));

            LogUtils.info(TAG,"key:"+result.data.reserveStatus.key+"   value:"+result.data.reserveStatus.value);
            // Only the keys "success" and "visit" count as success; every other key takes the
            // failure branch. Calling equals on the first key means reserveStatus.key must be
            // non-null here.
            if(result.data.reserveStatus.key.equals("success")||"visit".equals(result.data.reserveStatus.key)){
                // On success the failure layout and both case items are hidden, and 15dp of
                // vertical padding is added to the content.
                statusImage.setImageDrawable(ResUtils.getDrawable(R.drawable.booking_success));

                failedLayout.setVisibility(View.GONE);
                personCaseItem.setVisibility(View.GONE);
                uploadCaseItem.setVisibility(View.GONE);
                contentLayout.setPadding(0,ResUtils.dpToPx(15),0,ResUtils.dpToPx(15));
            }else{
                // On failure the success text is hidden and the server's failReason is shown.
                successView.setVisibility(View.GONE);
                statusImage.setImageDrawable(ResUtils.getDrawable(R.drawable.booking_failed));
                reasonView.setText(result.data.failReason);
            }
        }
    }

    @Override
    public void onFailure(int requestCode, o<Result<BookingDetailsBean>> response) {

    }

    @Override
    public void onStart(int requestCode) {
        // The loading indicator shown here is dismissed in onFinish.
        showLoadingRes(R.string.loading, false);
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // playingAnimation is only set in onPlayStarted, so it can still be null when this runs.
        if(playingAnimation != null){
            playingAnimation.stop();
            playingAnimation.selectDrawable(0);
        }
    }

    @Override
    public void onPlayStarted() {
        // The cast requires the play button's background to be an AnimationDrawable.
        playingAnimation = (AnimationDrawable)playAmrView.getBackground();
        playingAnimation.start();
    }

    @Override
    public void onPlayError() {
        ToastUtils.showToast(this,"音频错误");
    }
}
