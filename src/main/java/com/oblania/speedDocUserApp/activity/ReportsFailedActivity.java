/*
 * Shows a failed report, fetched by the report id passed in the intent. Request 97 returns the
 * doctor's name, sex, age and phone, the creation time, the failure reason and any voice
 * recordings. Each field is written through a format string read from resources when the activity
 * is constructed, and the first voice path, if there is one, shows the play button. Playback goes
 * through AudioPlayer: its start callback runs the frame animation, and both MediaPlayer
 * completion and onStop rewind it to frame 0.
 */
package com.oblania.speedDocUserApp.activity;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.a.g.o;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.ReportsFailedBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.AudioPlayer;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;

/**
 * 失败的报告单
 */

public class ReportsFailedActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, ResponseCallback<Result<ReportsFailedBean>>, AudioPlayer.PlaybackCallback {
    private static final String TAG = ReportsFailedActivity.class.getSimpleName();
    //控件
    private TextView nameView;//医生姓名
    private TextView sexView;//医生性别
    private TextView ageView;//医生年龄
    private TextView phoneView;//医生电话
    private TextView timeView;
    private TextView reasonView;//失败原因
    private ImageView playView;//播放语音
    //数据
    private String audioPath;
    private AnimationDrawable playAnimation;
    /**
     * These formats are instance fields, so ResUtils.getString runs when the activity is
     * constructed, before onCreate.
     */
    private String nameFormat = ResUtils.getString(R.string.booking_details_name);
    private String sexFormat = ResUtils.getString(R.string.booking_details_sex);
    private String ageFormat = ResUtils.getString(R.string.booking_details_age);
    private String phoneFormat = ResUtils.getString(R.string.booking_details_phone);
    private String addressFormat = ResUtils.getString(R.string.booking_details_address);
    private String timeFormat = ResUtils.getString(R.string.reports_failed_time);
    /**
     * -1 when the intent carries no "intentId", and that value is still sent as reportId.
     */
    private int id;//得到报告单的ID
    private AudioPlayer audioPlayer;//音频播放

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reports_failed;
    }

    @Override
    protected void initViews() {
        nameView = findView(R.id.activity_reports_failed_name);
        sexView = findView(R.id.activity_reports_failed_sex);
        ageView = findView(R.id.activity_reports_failed_age);
        phoneView = findView(R.id.activity_reports_failed_phone);
        timeView = findView(R.id.activity_reports_failed_time);
        reasonView = findView(R.id.activity_reports_failed_reason);
        playView = findView(R.id.activity_reports_failed_play_amr);
    }

    @Override
    protected void initData() {
        audioPlayer = new AudioPlayer(ReportsFailedActivity.this, this);
        // Needs playView from initViews, and the cast throws unless its background is an
        // AnimationDrawable.
        playAnimation = (AnimationDrawable) playView.getBackground();
        titleView.setText(ResUtils.getString(R.string.reports_details));
        id = getIntent().getIntExtra("intentId", -1);
        LogUtils.info(TAG, "id:" + id);
        // Unlike the referral screens, no user token is appended to this URL and no request method
        // is passed.
        JsonRequest request = new JsonRequest<>(ApiUrls.REPORT_FAILED_DETAILS, ReportsFailedBean.class);
        request.a("reportId", id);
        sendRequest(97, request, this);
    }

    @Override
    protected void initListeners() {
        playView.setOnClickListener(this);
    }

    @Override
    public void onSuccess(int requestId, o<Result<ReportsFailedBean>> response) {
        Result<ReportsFailedBean> result = response.f();
        // Only reCode "201" fills the views; other codes show codeTxt and leave the views as they
        // are.
        if (result.reCode.equals("201")) {//访问成功
            nameView.setText(String.format(nameFormat, result.data.doctor.realName));
            // Any sex value other than "0" or "1", including null, leaves sexView untouched.
            if ("0".equals(result.data.doctor.sex)) {//0为女  1为男
                sexView.setText(String.format(sexFormat, ResUtils.getString(R.string.woman)));
            } else if ("1".equals(result.data.doctor.sex)) {//0为女  1为男
                sexView.setText(String.format(sexFormat, ResUtils.getString(R.string.man)));
            }
            ageView.setText(String.format(ageFormat, result.data.doctor.age));
            phoneView.setText(String.format(phoneFormat, result.data.doctor.phone));
            timeView.setText(String.format(timeFormat, result.data.createTime));
            reasonView.setText(result.data.failReason);
            //判断是否存在音频
            if (result.data.voices != null && result.data.voices.size() > 0) {//检测是否存在音频
                playView.setVisibility(View.VISIBLE);
                // Only the first recording is used; later ones are ignored.
                audioPath = result.data.voices.get(0).voicePath;
            }
        } else {//访问失败
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int requestId, o<Result<ReportsFailedBean>> response) {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_reports_failed_play_amr://播放音频
                // The isPlaying check keeps a second tap from restarting the recording while it
                // plays.
                if (!audioPlayer.isPlaying()) {
                    audioPlayer.play(audioPath);
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped only if it is running, and the animation is rewound to frame 0 so it
        // does not freeze partway through.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            playAnimation.stop();
            playAnimation.selectDrawable(0);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Same rewind as in onStop, done once the recording plays to its end.
        playAnimation.stop();
        playAnimation.selectDrawable(0);
    }

    @Override
    public void onPlayStarted() {
        playAnimation.start();
    }

    @Override
    public void onPlayError() {
    }
}
