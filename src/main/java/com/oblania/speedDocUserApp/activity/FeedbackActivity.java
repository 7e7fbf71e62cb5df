/*
 * Gathers a feedback text, images and one optional voice recording, then posts them together as
 * request 75 to ApiUrls.FEEDBACK plus the stored user token. initData reads voicePlayButton's
 * background, so it depends on initViews having filled the view fields first. A recording starts
 * from the record button, which makes a new AudioRecorder on a fresh .amr path and opens
 * RecordDialog; onMessage polls the volume while recordState is 1, and the dialog's onCancel or
 * onRecordConfirmed ends it, either deleting the temporary file or keeping it as audioPath. Images
 * come back through onActivityResult (camera request 1, picker request 0) and are appended to
 * imageAdapter.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.ImageGridAdapter;
import com.oblania.speedDocUserApp.adapter.RecyclerBaseAdapter;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.AudioPlayer;
import com.oblania.speedDocUserApp.util.AudioRecorder;
import com.oblania.speedDocUserApp.util.BitmapUtils;
import com.oblania.speedDocUserApp.util.GridItemDecoration;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.EmojiEditText;
import com.oblania.speedDocUserApp.widget.RecordDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FeedbackActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener,
        RecyclerBaseAdapter.OnItemClickListener, BaseActivity.MessageHandler.MessageListener, ResponseCallback<Result<String>>,
        AudioPlayer.PlaybackCallback, RecordDialog.RecordCallback {
    private static final String TAG = FeedbackActivity.class.getSimpleName();
    private String userToken;
    private Intent intent;
    /**
     * Built again on every submit, so each tap sends a new request with the current text, images
     * and voice.
     */
    private l<Result<String>> request;
    private TextView confirmButton;
    private ImageView recordButton;
    private ImageView voicePlayButton;
    private ImageView voiceDeleteButton;
    private RecyclerView imageRecycler;
    private EmojiEditText contentEdit;
    private RelativeLayout voiceLayout;
    /**
     * Frame animation on the play button: started by onPlayStarted, then stopped and reset to
     * frame 0 on completion, on onStop and on delete.
     */
    private AnimationDrawable animation;
    private RecordDialog recordDialog;
    private String tempRecordPath;//录制的临时音频保存的地址
    /**
     * Last reading from audioRecorder, mapped to one of six volume icons in onMessage.
     */
    private double volume;
    /**
     * 1 while a recording runs, 0 once it is cancelled or confirmed; onMessage keeps polling only
     * while it is 1.
     */
    private int recordState;
    /**
     * List handed to imageAdapter; onItemClick compares a tapped position with its size to tell
     * the slot after the last image from an image.
     */
    private List<String> imagePaths;
    private String imagePath;//拍摄的照片的地址
    /**
     * Path of the kept recording; null or empty means submit attaches no voice file.
     */
    private String audioPath;
    private ImageGridAdapter<String> imageAdapter;
    private AudioPlayer audioPlayer;
    /**
     * Image count taken in onItemClick just before the photo popup opens.
     */
    private int imageCount;//图片列表中图片的数量

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        confirmButton = findView(R.id.activity_set_feedback_comfirm);
        recordButton = findView(R.id.activity_set_feedback_recording);
        imageRecycler = findView(R.id.activity_set_feedback_add_images);
        contentEdit = findView(R.id.activity_set_feedback_content);
        voiceLayout = findView(R.id.activity_set_feedback_voice_rela);
        voicePlayButton = findView(R.id.activity_set_feedback_voice_play);
        voiceDeleteButton = findView(R.id.activity_set_feedback_voice_delete);
    }

    @Override
    protected void initData() {
        audioPlayer = new AudioPlayer(this, this);
        // The cast needs the play button's background in the layout to be an AnimationDrawable, or
        // initData throws ClassCastException.
        animation = (AnimationDrawable) voicePlayButton.getBackground();
        titleView.setText(R.string.feedback);
        intent = new Intent();
        // Starts at the full limit; onItemClick later lowers it to the number of slots still free.
        maxSelectCount = Constants.MAX_IMAGE_COUNT;
        recordDialog = new RecordDialog();
        messageHandler = new MessageHandler(this);
        selectCountMode = 1;
        // Falls back to an empty string when no token is stored; the token is appended to the
        // request URL on submit.
        userToken = (String) SharedPrefs.get("userToken", "");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the thumbnails out in one scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(layoutManager);
        // Gap between thumbnails in pixels, from the recyclerView_space dimension, passed to the
        // item decoration below.
        int spacing = getResources().getDimensionPixelSize(R.dimen.recyclerView_space);
        imagePaths = new ArrayList<>();
        imageAdapter = new ImageGridAdapter<>(this, imagePaths);
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.addItemDecoration(new GridItemDecoration(0, spacing, imageAdapter));
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
        imageAdapter.setOnItemClickListener(this);
        voiceDeleteButton.setOnClickListener(this);
        recordDialog.setCallback(this);
        messageHandler.setListener(this);
        recordButton.setOnClickListener(this);
        voicePlayButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess(int requestCode, o<Result<String>> responseInfo) {
        Result<String> result = responseInfo.f();
        // Only reCode "201" counts as success: the server's data text is toasted and the screen
        // closes; any other code toasts codeTxt and keeps the screen open so the user can submit
        // again.
        if (result.reCode.equals("201")) {
            ToastUtils.showToast(this, result.data);
            finish();
        } else {
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int requestCode, o<Result<String>> responseInfo) {

    }

    @Override
    public void onStart(int requestCode) {
        // The submit_loading text shows while the request runs; onFinish dismisses it.
        showLoadingRes(R.string.submit_loading, false);
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_set_feedback_comfirm:
                // Trimmed, so input made only of spaces is rejected as empty.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(this, ResUtils.getString(R.string.person_info_edit_input)
                            + ResUtils.getString(R.string.feedback_content));
                    return;
                }
                // POST to the feedback URL with the token appended; String.class is the type given
                // for the response data.
                request = new JsonRequest<>(ApiUrls.FEEDBACK + userToken, u.POST, String.class);
                request.c("content", content);
                LogUtils.info(TAG, "content:" + content);
                List<String> imagePaths = imageAdapter.getItems();
                // Images are sent in the adapter's order under numbered keys, so three images go
                // as Img0, Img1 and Img2.
                for (int i = 0; i < imagePaths.size(); i++) {
                    request.a("Img" + i, new File(imagePaths.get(i)));
                }
                // A voice file is attached only while a confirmed recording is kept:
                // onRecordConfirmed sets audioPath and the voice delete button clears it.
                if (!TextUtils.isEmpty(audioPath)) {
                    request.a("Voice", new File(audioPath));
                }
                // The callbacks in this class ignore the request code, so 75 only tags the
                // request.
                sendRequest(75, request, this);
                break;
            case R.id.activity_set_feedback_recording:
                //录音
                tempRecordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                audioRecorder = new AudioRecorder(tempRecordPath);
                //弹出对话框
                recordDialog.show(getFragmentManager(), "dischargeReportRecord");
                //设置对话框不可以点击外部取消
                recordDialog.setCancelable(false);
                //开始录制
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_set_feedback_voice_delete:
                // 删除录制的语音
                if (voiceLayout.getVisibility() == View.VISIBLE) {
                    audioPlayer.stop();
                    animation.stop();
                    voiceLayout.setVisibility(View.GONE);
                    audioRecorder.deleteRecord(audioPath);
                    audioPath = null;
                }
                break;
            case R.id.activity_set_feedback_voice_play:
                //播放录制的语音
                if (audioPlayer.isPlaying()) {
                    return;
                }
                audioPlayer.play(audioPath);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops sound once the screen is no longer visible and puts the animation back on its
        // first frame.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            animation.stop();
            animation.selectDrawable(0);
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        // A position equal to the list size is the slot after the last image; it opens the photo
        // popup, and any other position previews the images starting at that index.
        if (position == imagePaths.size()) {
            imageCount = imageAdapter.getItems().size();
            // Free slots are the limit minus current images, floored at 0; with a limit of 6 and 4
            // images, for instance, maxSelectCount becomes 2.
            if (imageCount < Constants.MAX_IMAGE_COUNT) {
                maxSelectCount = Constants.MAX_IMAGE_COUNT - imageCount;
            } else {
                maxSelectCount = 0;
            }
            showPhotoPopup(view);
        } else {
            previewImages(position, imagePaths);
        }
    }

    /**
     * Adds one camera photo and scrolls to one position past the list size so the end of the row
     * comes into view.
     */
    private void appendImagePath(ImageGridAdapter adapter, RecyclerView recyclerView, List<String> paths, String path) {
        adapter.addItem(path);
        recyclerView.smoothScrollToPosition(paths.size() + 1);
    }

    /**
     * Adds all picked paths in one call, then scrolls to a target built from the two list sizes.
     */
    private void appendSelectedImages(ImageGridAdapter adapter, RecyclerView recyclerView, int imageCount, List<String> images, List<String> paths) {
        adapter.addItems(paths);
        LogUtils.info(TAG, "itemCount:" + imageCount);
        recyclerView.smoothScrollToPosition(images.size() + paths.size());
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Maps the volume to icons by range: 0 to 300 exclusive gives voice1, 300 to 1000
            // voice2, 1000 to 2000 voice3, 2000 to 4000 voice4, 4000 to 10000 voice5, 10000 and up
            // voice6; 1500, for instance, shows voice3, and 0 or below leaves the icon unchanged.
            case 1:
                if (recordState == 1) {
                    volume = audioRecorder.getVolume();
                    LogUtils.info(TAG, "音量：" + volume);
                    if (volume > 0 && volume < 300) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice1);
                    } else if (volume >= 300 && volume < 1000) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice2);
                    } else if (volume >= 1000 && volume < 2000) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice3);
                    } else if (volume >= 2000 && volume < 4000) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice4);
                    } else if (volume >= 4000 && volume < 10000) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice5);
                    } else if (volume >= 10000) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice6);
                    }
                    // Posting message 1 again every 500 ms keeps the polling going; once
                    // recordState is no longer 1 the next message removes the pending ones and the
                    // loop ends.
                    messageHandler.sendEmptyMessageDelayed(1, 500);
                } else {
                    messageHandler.removeMessages(1);
                }
                break;
        }

    }

    @Override
    public void onCancel(Dialog dialog) {
        //停止录制
        stopRecording();
        recordState = 0;
        //删除临时文件
        File tempFile = new File(tempRecordPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // Resetting the volume means the next recording starts from 0.
        volume = 0;
        //关闭对话框
        dialog.dismiss();
    }

    @Override
    public void onRecordConfirmed(Dialog dialog) {
        //停止录制
        stopRecording();
        recordState = 0;
        // The previous kept recording is deleted before audioPath moves to the new file, so only
        // one voice file stays attached.
        audioRecorder.deleteRecord(audioPath);
        //存在路径中
        audioPath = tempRecordPath;
        // Shows the voice row with its play and delete buttons, which the delete handler hides
        // again.
        if (voiceLayout.getVisibility() == View.GONE) {
            voiceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the one intent field, passing the tapped index as intentId and all paths as a JSON
     * list under images.
     */
    private void previewImages(int intentId, List<String> paths) {
        intent.putExtra("intentId", intentId);
        intent.putExtra("images", JsonUtils.toJsonList(paths));
        intent.setClass(this, PreImageActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or picker result adds nothing.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 1:
                //拍照成功
                imagePath = photoSaveDir + File.separator + "imgs" + File.separator + photoFileName;

                BitmapUtils.compressImage(imagePath);

                appendImagePath(imageAdapter, imageRecycler, imagePaths, imagePath);

                break;
            case 0:
                // The picker returns its paths under select_result; each one is compressed before
                // all are appended.
                List<String> paths = data.getStringArrayListExtra("select_result");

                for (String path : paths) {
                    LogUtils.info(TAG, "返回的图片路径:" + path);
                    BitmapUtils.compressImage(path);
                }

                appendSelectedImages(imageAdapter, imageRecycler, imageCount, paths, paths);

                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback ended, so the animation stops and goes back to its first frame.
        animation.stop();
        animation.selectDrawable(0);
    }

    @Override
    public void onPlayStarted() {
        animation.start();
    }

    @Override
    public void onPlayError() {
        // Playback failures show only a toast; audioPath is kept, so the user can tap play again.
        ToastUtils.showToast(this, "音频错误");
    }
}
