/*
 * Shows one visit reminder fetched from the server. initData posts the intent's id with the stored
 * user token, and onSuccess fills the remark, renders the HTML content with inline images, and
 * shows the play button when the reply carries at least one file. Tapping the button plays the
 * first file's path through AudioPlayer. Its start callback runs the frame animation, while
 * MediaPlayer completion and onStop both rewind the animation to frame 0.
 */
package com.oblania.speedDocUserApp.activity;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.WzDetailsBean;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.AudioPlayer;
import com.oblania.speedDocUserApp.util.HtmlImageGetter;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;

public class ReferralDetailsActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, ResponseCallback<Result<WzDetailsBean>>, AudioPlayer.PlaybackCallback {
    private static final String TAG = ReferralDetailsActivity.class.getSimpleName();
    private TextView contentView;
    private TextView remarkView;//备注
    private ImageView playView;
    //数据
    private int id;
    private String token;
    private AnimationDrawable playAnimation;
    private AudioPlayer audioPlayer;
    private String audioPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_referal_details;
    }

    @Override
    protected void initViews() {
        contentView = findView(R.id.activity_referral_details_content);
        playView = findView(R.id.activity_referral_details_play);
        remarkView = findView(R.id.activity_referral_details_remark_content);
    }

    @Override
    protected void initData() {
        // Needs initViews to have run first, and the play view's background must be an
        // AnimationDrawable or this cast throws.
        playAnimation = (AnimationDrawable) playView.getBackground();
        audioPlayer = new AudioPlayer(this, this);
        // A missing extra gives -1, and that value is still sent as the id.
        id = this.getIntent().getIntExtra("intentId", -1);
        token = (String) SharedPrefs.get("userToken", "");
        LogUtils.info(TAG, "id:" + id);
        titleView.setText(R.string.visit_reminders);
        // The token is appended to the URL itself, so an empty stored token leaves only the bare
        // endpoint path.
        l request = new JsonRequest<>(ApiUrls.VISIT_DETAILS + token, u.POST, WzDetailsBean.class);
        request.a("id", id);
        sendRequest(63, request, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            playAnimation.stop();//停止帧动画
            // Rewinding to frame 0 keeps the icon from freezing on whatever frame was showing when
            // playback stopped.
            playAnimation.selectDrawable(0);
        }
    }

    @Override
    protected void initListeners() {
        playView.setOnClickListener(this);
    }

    @Override
    public void onSuccess(int requestId, o<Result<WzDetailsBean>> response) {
        Result<WzDetailsBean> result = response.f();
        // Only reCode "201" counts as success; any other code shows the server's codeTxt instead.
        if (result.reCode.equals("201")) {//访问成功
            // The remark goes in as plain text. The content then has every "input" substring
            // rewritten to "img", so a tag such as <input src=...> reaches Html.fromHtml as <img
            // src=...> and loads through HtmlImageGetter; the same word in ordinary text is
            // rewritten too.
            remarkView.setText(result.data.remark);
            //解析网页文本
            contentView.setText(Html.fromHtml(result.data.content.replaceAll("input", "img"), new HtmlImageGetter(contentView, this), null));
            //判断是否存在语音
            if (result.data.files != null && result.data.files.size() > 0) {
                playView.setVisibility(View.VISIBLE);
                // Only the first file is kept and any others are ignored. Without files, playView
                // keeps its layout visibility and audioPath stays null.
                audioPath = result.data.files.get(0).path;
            }
        } else {//访问失败
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int requestId, o<Result<WzDetailsBean>> response) {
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
            case R.id.activity_referral_details_play:
                // The empty-path check makes a tap before any file arrives do nothing, and the
                // playing check stops a second tap from restarting the clip.
                if (!audioPlayer.isPlaying() && !TextUtils.isEmpty(this.audioPath)) {
                    audioPlayer.play(audioPath);
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playAnimation.stop();//停止帧动画
        playAnimation.selectDrawable(0);
    }

    @Override
    public void onPlayStarted() {
        playAnimation.start();
    }

    @Override
    public void onPlayError() {
        ToastUtils.showToast(this, "音频错误");
    }
}
