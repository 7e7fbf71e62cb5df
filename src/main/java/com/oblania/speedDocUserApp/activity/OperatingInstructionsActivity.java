/*
 * Lists operating instructions fetched in a single request and plays each item's audio, animating
 * the tapped item's icon while it plays. initData creates the AudioPlayer with this activity as
 * its callback, sets up the adapter and sends the request. onSuccess parses the JSON string and
 * fills the adapter. When the adapter reports a tap, onPlay stops any current playback, starts the
 * new path and stores the tapped view's background in currentAnimation. onPlayStarted then starts
 * that animation and records it as playingAnimation. onCompletion and onStop stop the animations
 * and reset them to their first frame.
 */
package com.oblania.speedDocUserApp.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.OperatingInstructionsAdapter;
import com.oblania.speedDocUserApp.bean.OperatingInstructionsListBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.AudioPlayer;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OperatingInstructionsActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, OperatingInstructionsAdapter.OnPlayListener, ResponseCallback<String>, AudioPlayer.PlaybackCallback {
    private static final String TAG = OperatingInstructionsActivity.class.getSimpleName();
    private ListView listView;
    private AudioPlayer audioPlayer;
    private List<OperatingInstructionsListBean> instructionList;
    private OperatingInstructionsAdapter adapter;
    /**
     * Icon animation of the item whose audio last started, set in onPlayStarted; onPlay and onStop
     * use it to stop the previous icon.
     */
    private AnimationDrawable playingAnimation;
    /**
     * Background of the most recently tapped icon, stored in onPlay before playback is reported as
     * started.
     */
    private AnimationDrawable currentAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_operating_instructions;
    }

    @Override
    protected void initViews() {
        listView = findView(R.id.listView);
    }

    @Override
    protected void initData() {
        audioPlayer = new AudioPlayer(this, this);
        titleView.setText(R.string.operating_instructions);
        instructionList = new ArrayList<>();
        adapter = new OperatingInstructionsAdapter(this, instructionList);
        listView.setDivider(new ColorDrawable(ResUtils.getColor(R.color.gray)));
        listView.setDividerHeight(ResUtils.dpToPx(5));
        listView.setAdapter(adapter);
        // All instructions are asked for at once, page 1 with Integer.MAX_VALUE as the row count
        // and type appUser, so this list has no paging.
        l<String> request = p.a(ApiUrls.OPERATING_INSTRUCTIONS_LIST);
        request.a("page", 1);
        request.a("rows", Integer.MAX_VALUE);
        request.c("type", "appUser");
        sendRequest(96, request, this);
    }

    @Override
    protected void initListeners() {
        adapter.setOnPlayListener(this);
    }

    @Override
    public void onSuccess(int requestCode, o<String> response) {
        String result = response.f();
        LogUtils.info(TAG, "result:" + result);
        Result<List<OperatingInstructionsListBean>> instructionsResult = JsonUtils.parseResultList(result, OperatingInstructionsListBean.class);
        // "201" marks success, and the parsed list then replaces the adapter's items; otherwise
        // the server's message is shown and the list stays as it was.
        if (instructionsResult.reCode.equals("201")) {
            adapter.setItems(instructionsResult.data);
        } else {
            ToastUtils.showToast(this, instructionsResult.codeTxt);
        }
    }

    @Override
    public void onFailure(int requestCode, o<String> response) {

    }

    @Override
    public void onStart(int requestCode) {
        showLoadingRes(R.string.loading, false);
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @Override
    public void onPlay(View v, String path) {
        LogUtils.info(TAG, "开始播放音频");
        LogUtils.info(TAG, "view:" + v + "   path:" + path);
        // Only taps on an ImageView play audio, because its background is cast to the
        // AnimationDrawable that runs during playback.
        if (v instanceof ImageView) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
                if (playingAnimation != null && playingAnimation.isRunning()) {
                    playingAnimation.stop();
                    // selectDrawable(0) puts the animation back on its first frame; stop() alone
                    // leaves it on whatever frame it was showing.
                    playingAnimation.selectDrawable(0);
                }
            }
            audioPlayer.play(path);
            // The new icon is only stored here; its animation starts in onPlayStarted once the
            // player reports that playback began.
            currentAnimation = (AnimationDrawable) v.getBackground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (playingAnimation != null && playingAnimation.isRunning()) {
                playingAnimation.stop();
                playingAnimation.selectDrawable(0);
            }
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playingAnimation != null && playingAnimation.isRunning()) {
            playingAnimation.stop();
            playingAnimation.selectDrawable(0);
        }
        // currentAnimation stays null until the first tap, hence the check.
        if (currentAnimation != null) {
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);

        }
    }

    @Override
    public void onPlayStarted() {
        LogUtils.info(TAG, "开始动画");
        currentAnimation.start();
        // Recorded so that the next onPlay or onStop can stop this icon.
        playingAnimation = currentAnimation;
    }

    @Override
    public void onPlayError() {
        ToastUtils.showToast(this, "音频错误");
    }
}
