/*
 * Shows a patient follow-up questionnaire. The header rows (title, department, diagnosis) are
 * loaded from the server using the questionnaire id in the launching intent, and the user fills
 * four answer sections: sleep, diet, illness and medication, each with text, one optional voice
 * recording and a row of images. Submit in the title bar checks the four texts in order, passes
 * each section's text, voice file and existing image files to the submit request, and closes the
 * screen on reCode "201". Three shared fields tie the callbacks together: currentImageListId sends
 * picker and camera results back to the tapped row, currentPlayId picks which voice plays and
 * which button animates, and the record dialog's tag decides which section a confirmed take
 * replaces. Recording runs from a record button through the dialog's cancel or confirm callback,
 * and handler message 1 polls the volume every 500 ms while recordState is 1.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.ImageGridAdapter;
import com.oblania.speedDocUserApp.adapter.RecyclerBaseAdapter;
import com.oblania.speedDocUserApp.bean.FollowUpTableBean;
import com.oblania.speedDocUserApp.bean.Result;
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
import com.oblania.speedDocUserApp.widget.ItemView;
import com.oblania.speedDocUserApp.widget.RecordDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 患者随访问卷页面
 */

public class FollowUpQuestionnaireActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, RecyclerBaseAdapter.OnItemClickListener, BaseActivity.MessageHandler.MessageListener, ResponseCallback<String>, AudioPlayer.PlaybackCallback, RecordDialog.RecordCallback {
    /**
     * Log tag for the LogUtils calls on this screen.
     */
    private static final String TAG = FollowUpQuestionnaireActivity.class.getSimpleName();

    /**
     * Questionnaire id from the launching intent's "intentId" extra. It stays -1 when the extra is
     * absent, and the submit branch then stops before anything is sent.
     */
    private int intentId = -1;

    //---------------------- 视图 ----------------------------
    //科室
    private ItemView departmentItem;
    //问卷名称
    private ItemView nameItem;
    //诊断
    private ItemView diagnosisItem;
    //出院后手术病例
    private ItemView postoperativeCaseItem;
    //睡眠情况
    private EditText sleepContentEdit;
    //饮食情况
    private EditText dietContentEdit;
    //病情发展
    private EditText illnessContentEdit;
    //用药情况
    private EditText medicationContentEdit;
    //睡眠字数
    private TextView sleepNumText;
    //饮食字数
    private TextView dietNumText;
    //病情字数
    private TextView illnessNumText;
    //用药字数
    private TextView medicationNumText;
    //睡眠图片列表
    private RecyclerView sleepImagesList;
    //饮食图片列表
    private RecyclerView dietImagesList;
    //病情图片列表
    private RecyclerView illnessImagesList;
    //用药图片列表
    private RecyclerView medicationImagesList;
    //睡眠录音按钮
    private ImageView sleepRecordButton;
    //饮食录音按钮
    private ImageView dietRecordButton;
    //病情录音按钮
    private ImageView illnessRecordButton;
    //用药录音按钮
    private ImageView medicationRecordButton;
    //睡眠语音布局
    private RelativeLayout sleepVoiceLayout;
    //饮食语音布局
    private RelativeLayout dietVoiceLayout;
    //病情语音布局
    private RelativeLayout illnessVoiceLayout;
    //用药语音布局
    private RelativeLayout medicationVoiceLayout;
    //睡眠语音删除按钮
    private ImageView sleepDeleteButton;
    //饮食语音删除按钮
    private ImageView dietDeleteButton;
    //病情语音删除按钮
    private ImageView illnessDeleteButton;
    //用药语音删除按钮
    private ImageView medicationDeleteButton;
    //睡眠语音播放按钮
    private ImageView sleepPlayButton;
    //饮食语音播放按钮
    private ImageView dietPlayButton;
    //病情语音播放按钮
    private ImageView illnessPlayButton;
    //用药语音播放按钮
    private ImageView medicationPlayButton;

    //---------------------- 数据 ----------------------------
    //科室
    private String departmentName;
    //名称
    private String questionnaireName;
    //诊断
    private String diagnosisName;
    //出院后手术病例
    private String postoperativeCaseName;
    //睡眠图片列表
    private List<String> sleepImages;
    //饮食图片列表
    private List<String> dietImages;
    //病情图片列表
    private List<String> illnessImages;
    //用药图片列表
    private List<String> medicationImages;

    //睡眠语音路径
    private String sleepVoicePath;
    //饮食语音路径
    private String dietVoicePath;
    //病情语音路径
    private String illnessVoicePath;
    //用药语音路径
    private String medicationVoicePath;

    //---------------------- 工具 ----------------------------
    private Intent resultIntent;

    /**
     * Full path of the last camera photo, rebuilt in onActivityResult from photoSaveDir, "/imgs/"
     * and photoFileName.
     */
    private String imagePath;

    //当前操作的图片列表（87睡眠，88饮食，89病情，90用药）
    private int currentImageListId;

    //当前图片数量，用于动态选择图片数量
    private int currentImageCount;

    //当前播放按钮id，用于语音在不同按钮之间的切换
    private int currentPlayId;
    //睡眠图片适配器
    private ImageGridAdapter<String> sleepImageAdapter;
    //饮食图片适配器
    private ImageGridAdapter<String> dietImageAdapter;
    //病情图片适配器
    private ImageGridAdapter<String> illnessImageAdapter;
    //用药图片适配器
    private ImageGridAdapter<String> medicationImageAdapter;
    //当前录音播放动画
    private AnimationDrawable recordPlayingAnimation;
    //录音文件保存路径
    private String recordFilePath;
    //当前播放的录音按钮动画
    private AnimationDrawable playingAnimation;
    //录音状态，1为录音中，0为结束
    private int recordState;
    //录音声量
    private double volume;
    //录音对话框
    private RecordDialog recordDialog;
    //语音播放器
    private AudioPlayer voicePlayer;
    //网络请求
    private l<String> request;
    //用户token
    private String userToken;

    //接收返回的数据
    private String resultData;

    /**
     * Filled from the detail reply's data. It supplies the title, department and diagnosis shown
     * in the header rows and the diagnosis dialog.
     */
    private FollowUpTableBean followUpBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_up_questionnaire;
    }

    @Override
    protected void initViews() {
        // Binds every view field. initData and initListeners dereference these fields, so they
        // depend on this having run first.
        departmentItem = findView(R.id.activity_follow_up_questionnaire_department);
        nameItem = findView(R.id.activity_follow_up_questionnaire_name);
        diagnosisItem = findView(R.id.activity_follow_up_questionnaire_diagnosis);
        postoperativeCaseItem = findView(R.id.activity_follow_up_questionnaire_after_diagnosis_postoperative_case);
        sleepContentEdit = findView(R.id.activity_follow_up_questionnaire_sleep_content);
        dietContentEdit = findView(R.id.activity_follow_up_questionnaire_diet_content);
        illnessContentEdit = findView(R.id.activity_follow_up_questionnaire_the_illness_content);
        medicationContentEdit = findView(R.id.activity_follow_up_questionnaire_medication_content);
        sleepNumText = findView(R.id.activity_follow_up_questionnaire_sleep_num);
        dietNumText = findView(R.id.activity_follow_up_questionnaire_diet_num);
        illnessNumText = findView(R.id.activity_follow_up_questionnaire_the_illness_num);
        medicationNumText = findView(R.id.activity_follow_up_questionnaire_medication_num);
        sleepImagesList = findView(R.id.activity_follow_up_questionnaire_sleep_images_list);
        dietImagesList = findView(R.id.activity_follow_up_questionnaire_images_diet_list);
        illnessImagesList = findView(R.id.activity_follow_up_questionnaire_images_the_illness_list);
        medicationImagesList = findView(R.id.activity_follow_up_questionnaire_images_medication_list);
        sleepRecordButton = findView(R.id.activity_follow_up_questionnaire_sleep);
        dietRecordButton = findView(R.id.activity_follow_up_questionnaire_diet);
        illnessRecordButton = findView(R.id.activity_follow_up_questionnaire_the_illness);
        medicationRecordButton = findView(R.id.activity_follow_up_questionnaire_medication);
        sleepVoiceLayout = findView(R.id.activity_follow_up_questionnaire_sleep_rela);
        dietVoiceLayout = findView(R.id.activity_follow_up_questionnaire_diet_rela);
        illnessVoiceLayout = findView(R.id.activity_follow_up_questionnaire_the_illness_rela);
        medicationVoiceLayout = findView(R.id.activity_follow_up_questionnaire_medication_rela);
        sleepDeleteButton = findView(R.id.activity_follow_up_questionnaire_sleep_delete);
        dietDeleteButton = findView(R.id.activity_follow_up_questionnaire_diet_delete);
        illnessDeleteButton = findView(R.id.activity_follow_up_questionnaire_the_illness_delete);
        medicationDeleteButton = findView(R.id.activity_follow_up_questionnaire_medication_delete);
        sleepPlayButton = findView(R.id.activity_follow_up_questionnaire_sleep_play);
        dietPlayButton = findView(R.id.activity_follow_up_questionnaire_diet_play);
        illnessPlayButton = findView(R.id.activity_follow_up_questionnaire_the_illness_play);
        medicationPlayButton = findView(R.id.activity_follow_up_questionnaire_medication_play);
    }

    @Override
    protected void initData() {
        // The activity is passed twice. It implements AudioPlayer.PlaybackCallback, and its
        // onPlayStarted and onPlayError react to playback.
        voicePlayer = new AudioPlayer(this, this);
        // Starts at the full image limit. handleImageItemClick lowers it to the room left in the
        // tapped row before the photo popup opens.
        maxSelectCount = Constants.MAX_IMAGE_COUNT;
        recordDialog = new RecordDialog();
        // Its message 1 drives the volume polling in onMessage. The listener is attached in
        // initListeners.
        messageHandler = new MessageHandler(this);
        selectCountMode = 1;
        // Saved token, defaulting to an empty string, appended to both the detail URL and the
        // submit URL.
        userToken = (String) SharedPrefs.get("userToken", "");
        // One Intent is reused for every launch from this screen, both the edit screen and the
        // image preview, so extras put on it earlier stay on it.
        resultIntent = new Intent();
        //得到id
        intentId = this.getIntent().getIntExtra("intentId", -1);
        LogUtils.info(TAG, "id:" + intentId);

        titleView.setText(R.string.follow_up_questionnaire);
        // Turns the title bar's right text into the submit button, which onClick handles under
        // head_view_right_text.
        rightTextView.setText(R.string.submit);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setPadding(ResUtils.dpToPx(15), ResUtils.dpToPx(5), ResUtils.dpToPx(15), ResUtils.dpToPx(5));
        rightTextView.setBackgroundColor(ResUtils.getColor(android.R.color.transparent));
        rightTextView.setTextColor(ResUtils.getColor(R.color.green_2dcfff));
        // Hints shown until the detail reply overwrites the first three rows. The post-operative
        // row keeps its hint until the edit screen returns with code 80.
        departmentItem.setRightText(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.department));
        nameItem.setRightText(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.questionnaire_name));
        diagnosisItem.setRightText(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.diagnosis));
        postoperativeCaseItem.setRightText(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.after_diagnosis_postoperative_case));


        //获取详细信息
        request = p.a(ApiUrls.FOLLOW_UP_DETAIL + userToken, u.POST);
        // The detail request is sent with code 91. onSuccess fills the header rows from its
        // reply, and onStart picks the loading text for it.
        request.a("id", intentId);
        sendRequest(91, request, this);

        //初始化睡眠的图片
        LinearLayoutManager sleepLayoutManager = new LinearLayoutManager(this);
        sleepLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Read once and shared by all four image rows, each of which scrolls horizontally.
        int imageSpacing = getResources().getDimensionPixelSize(R.dimen.recyclerView_space);
        // This list is the one handed to the sleep adapter. handleImageItemClick compares a tapped
        // position with its size: a tap at an index equal to the size opens the photo popup, and
        // any lower index previews.
        sleepImages = new ArrayList<>();
        sleepImageAdapter = new ImageGridAdapter<>(this, sleepImages);
        sleepImagesList.setLayoutManager(sleepLayoutManager);
        sleepImagesList.setAdapter(sleepImageAdapter);
        sleepImagesList.addItemDecoration(new GridItemDecoration(0, imageSpacing, sleepImageAdapter));
        //初始化饮食的图片
        LinearLayoutManager dietLayoutManager = new LinearLayoutManager(this);
        dietLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dietImages = new ArrayList<>();
        dietImageAdapter = new ImageGridAdapter<>(this, dietImages);
        dietImagesList.setLayoutManager(dietLayoutManager);
        dietImagesList.setAdapter(dietImageAdapter);
        dietImagesList.addItemDecoration(new GridItemDecoration(0, imageSpacing, dietImageAdapter));
        //初始化病情的图片
        LinearLayoutManager illnessLayoutManager = new LinearLayoutManager(this);
        illnessLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        illnessImages = new ArrayList<>();
        illnessImageAdapter = new ImageGridAdapter<>(this, illnessImages);
        illnessImagesList.setLayoutManager(illnessLayoutManager);
        illnessImagesList.setAdapter(illnessImageAdapter);
        illnessImagesList.addItemDecoration(new GridItemDecoration(0, imageSpacing, illnessImageAdapter));
        //初始化用药图片
        LinearLayoutManager medicationLayoutManager = new LinearLayoutManager(this);
        medicationLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        medicationImages = new ArrayList<>();
        medicationImageAdapter = new ImageGridAdapter<>(this, medicationImages);
        medicationImagesList.setLayoutManager(medicationLayoutManager);
        medicationImagesList.setAdapter(medicationImageAdapter);
        medicationImagesList.addItemDecoration(new GridItemDecoration(0, imageSpacing, medicationImageAdapter));

        // All four counters start at zero. textWatcher refreshes the counter of whichever field is
        // being edited.
        sleepNumText.setText(String.format(ResUtils.getString(R.string.max_text), 0));
        dietNumText.setText(String.format(ResUtils.getString(R.string.max_text), 0));
        illnessNumText.setText(String.format(ResUtils.getString(R.string.max_text), 0));
        medicationNumText.setText(String.format(ResUtils.getString(R.string.max_text), 0));
    }

    @Override
    protected void initListeners() {
        // One activity instance listens for clicks, image taps, dialog callbacks and handler
        // messages. onClick and onItemClick then tell the sources apart by view id.
        diagnosisItem.setOnClickListener(this);
        postoperativeCaseItem.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        sleepImageAdapter.setOnItemClickListener(this);
        dietImageAdapter.setOnItemClickListener(this);
        illnessImageAdapter.setOnItemClickListener(this);
        medicationImageAdapter.setOnItemClickListener(this);
        recordDialog.setCallback(this);
        messageHandler.setListener(this);
        sleepRecordButton.setOnClickListener(this);
        dietRecordButton.setOnClickListener(this);
        illnessRecordButton.setOnClickListener(this);
        medicationRecordButton.setOnClickListener(this);
        sleepDeleteButton.setOnClickListener(this);
        dietDeleteButton.setOnClickListener(this);
        illnessDeleteButton.setOnClickListener(this);
        medicationDeleteButton.setOnClickListener(this);
        sleepPlayButton.setOnClickListener(this);
        dietPlayButton.setOnClickListener(this);
        illnessPlayButton.setOnClickListener(this);
        medicationPlayButton.setOnClickListener(this);
        // The same watcher serves all four fields. afterTextChanged uses focus to work out which
        // field changed.
        sleepContentEdit.addTextChangedListener(textWatcher);
        dietContentEdit.addTextChangedListener(textWatcher);
        illnessContentEdit.addTextChangedListener(textWatcher);
        medicationContentEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_follow_up_questionnaire_diagnosis:
                // followUpBean is set only by a successful detail response with code 91; until
                // then there is no diagnosis to show.
                if (followUpBean != null) {
                    new AlertDialog.Builder(this).setTitle("诊断详情").setMessage(followUpBean.diagnose).show();
                }

                break;
            case R.id.activity_follow_up_questionnaire_after_diagnosis_postoperative_case:
                // Opens PersonInfoEditActivity with type 80. Its result comes back through
                // onActivityResult case 80, which fills the post-operative row.
                resultIntent.putExtra("intentType", 80);
                resultIntent.setClass(this, PersonInfoEditActivity.class);
                startActivityForResult(resultIntent, 80);
                break;
            case R.id.activity_follow_up_questionnaire_sleep_play://睡眠语音播放
                // Stored before playback so that toggleVoicePlayback picks the sleep file and
                // onPlayStarted animates this button.
                currentPlayId = sleepPlayButton.getId();
                toggleVoicePlayback();
                break;
            case R.id.activity_follow_up_questionnaire_sleep_delete://睡眠语音删除
                // Hides the sleep voice row and has the recorder delete the file at
                // sleepVoicePath. The visibility check makes a second tap on delete do nothing.
                if (sleepVoiceLayout.getVisibility() == View.VISIBLE) {
                    sleepVoiceLayout.setVisibility(View.INVISIBLE);
                    audioRecorder.deleteRecord(sleepVoicePath);
                }
                break;
            case R.id.activity_follow_up_questionnaire_sleep://睡眠语音录制
                // Each take gets a fresh random .amr name in the record directory. The section's
                // current voice file is therefore left untouched until a new take is confirmed.
                recordFilePath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                audioRecorder = new AudioRecorder(recordFilePath);
                // The tag names the section. onRecordConfirmed switches on it to decide which
                // voice path to replace.
                recordDialog.show(getFragmentManager(), "sleepRecord");
                // setCancelable(false) is called after show. The dialog is then dismissed from
                // onCancel or onRecordConfirmed, both of which stop recording first.
                recordDialog.setCancelable(false);
                // While recordState stays 1, each message 1 in onMessage reschedules itself. Both
                // dialog callbacks set it back to 0, which ends the loop on the next message.
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_follow_up_questionnaire_diet_play://饮食语音播放
                currentPlayId = dietPlayButton.getId();
                toggleVoicePlayback();
                break;
            case R.id.activity_follow_up_questionnaire_diet_delete://饮食语音删除
                if (dietVoiceLayout.getVisibility() == View.VISIBLE) {
                    dietVoiceLayout.setVisibility(View.INVISIBLE);
                    audioRecorder.deleteRecord(dietVoicePath);
                }
                break;
            case R.id.activity_follow_up_questionnaire_diet://饮食语音录制
                // Same flow as the sleep recording, tagged dietRecord so that the confirmed take
                // replaces dietVoicePath.
                recordFilePath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                audioRecorder = new AudioRecorder(recordFilePath);
                recordDialog.show(getFragmentManager(), "dietRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_follow_up_questionnaire_the_illness_play://病情语音播放
                currentPlayId = illnessPlayButton.getId();
                toggleVoicePlayback();
                break;
            case R.id.activity_follow_up_questionnaire_the_illness_delete://病情语音删除
                if (illnessVoiceLayout.getVisibility() == View.VISIBLE) {
                    illnessVoiceLayout.setVisibility(View.INVISIBLE);
                    audioRecorder.deleteRecord(illnessVoicePath);
                }
                break;
            case R.id.activity_follow_up_questionnaire_the_illness://病情语音录制
                // Same flow as the sleep recording, tagged theIllnessRecord for onRecordConfirmed.
                recordFilePath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                audioRecorder = new AudioRecorder(recordFilePath);
                recordDialog.show(getFragmentManager(), "theIllnessRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_follow_up_questionnaire_medication_play://用药语音播放
                currentPlayId = medicationPlayButton.getId();
                toggleVoicePlayback();
                break;
            case R.id.activity_follow_up_questionnaire_medication_delete://用药语音删除
                if (medicationVoiceLayout.getVisibility() == View.VISIBLE) {
                    medicationVoiceLayout.setVisibility(View.INVISIBLE);
                    audioRecorder.deleteRecord(medicationVoicePath);
                }
                break;
            case R.id.activity_follow_up_questionnaire_medication://用药语音录制
                // Same flow as the sleep recording, tagged medicationRecord for onRecordConfirmed.
                recordFilePath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                audioRecorder = new AudioRecorder(recordFilePath);
                recordDialog.show(getFragmentManager(), "medicationRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.head_view_right_text:

                // The submit request replaces the detail request in the shared request field.
                request = p.a(ApiUrls.FOLLOW_UP_SUBMIT + userToken, u.POST);
                // Without a questionnaire id there is nothing to answer, so only the toast is
                // shown.
                if (intentId == -1) {
                    ToastUtils.showToast(this, "通知错误");
                    break;
                }
                request.a("id", intentId);

                //请求睡眠
                String sleepText = sleepContentEdit.getText().toString().trim();
                // Validation runs section by section: sleep, then diet, illness and medication.
                // The first empty text shows its prompt and breaks out of the switch, so the
                // partly built request is not sent. Example: with sleep filled and diet blank,
                // nothing goes out and the user is asked for diet.
                if (TextUtils.isEmpty(sleepText)) {
                    ToastUtils.showToast(this, ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.sleep_case));
                    break;
                }
                // The trimmed text is what gets sent. Whitespace-only input therefore counts as
                // empty in the check above.
                request.c("sleepContent", sleepText);
                /*
                    语音路径不为空
                    且语音文件存在
                */
                if (!TextUtils.isEmpty(sleepVoicePath) && new File(sleepVoicePath).exists()) {
                    request.a("sleepVoice", new File(sleepVoicePath));
                }
                // This local list shadows the sleepImages field. Each file that exists is passed
                // with an index key. A missing file is skipped but its index is still used, so
                // with three paths whose second file is gone, the keys are sleepImg0 and
                // sleepImg2.
                List<String> sleepImages = sleepImageAdapter.getItems();
                for (int i = 0; i < sleepImages.size(); i++) {
                    File file = new File(sleepImages.get(i));
                    if (file.exists()) {
                        request.a("sleepImg" + i, file);
                    }
                }

                //请求饮食
                String dietText = dietContentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(dietText)) {
                    ToastUtils.showToast(this, ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.diet_case));
                    break;
                }
                // The diet section uses the eat prefix for all its keys: eatContent, eatVoice,
                // eatImg0 and so on.
                request.c("eatContent", dietText);
                if (!TextUtils.isEmpty(dietVoicePath) && new File(dietVoicePath).exists()) {
                    request.a("eatVoice", new File(dietVoicePath));
                }
                List<String> dietImages = dietImageAdapter.getItems();
                for (int i = 0; i < dietImages.size(); i++) {
                    File file = new File(dietImages.get(i));
                    if (file.exists()) {
                        request.a("eatImg" + i, file);
                    }
                }

                //请求病情
                String illnessText = illnessContentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(illnessText)) {
                    ToastUtils.showToast(this, ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.the_illness_case));
                    break;
                }
                request.c("illnessContent", illnessText);
                if (!TextUtils.isEmpty(illnessVoicePath) && new File(illnessVoicePath).exists()) {
                    request.a("illnessVoice", new File(illnessVoicePath));
                }
                List<String> illnessImages = illnessImageAdapter.getItems();
                for (int i = 0; i < illnessImages.size(); i++) {
                    File file = new File(illnessImages.get(i));
                    if (file.exists()) {
                        request.a("illnessImg" + i, file);
                    }
                }

                //请求用药
                String medicationText = medicationContentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(medicationText)) {
                    ToastUtils.showToast(this, ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.medication_case));
                    break;
                }
                // The medication section uses the medicine prefix: medicineContent, medicineVoice,
                // medicineImg0 and so on.
                request.c("medicineContent", medicationText);
                if (!TextUtils.isEmpty(medicationVoicePath) && new File(medicationVoicePath).exists()) {
                    request.a("medicineVoice", new File(medicationVoicePath));
                }
                List<String> medicationImages = medicationImageAdapter.getItems();
                for (int i = 0; i < medicationImages.size(); i++) {
                    File file = new File(medicationImages.get(i));
                    if (file.exists()) {
                        request.a("medicineImg" + i, file);
                    }
                }
                // Request code 63 is handled in onSuccess. Success there closes this screen.
                sendRequest(63, request, this);
                break;
        }
    }

    //停止当前播放的语音，再播放所选按钮对应的语音
    private void toggleVoicePlayback() {
        //当前有正在播放的语音文件，先停止播放
        if (voicePlayer.isPlaying()) {
            // The current voice is stopped before the next play call. The previous button's
            // animation is returned to its first frame.
            voicePlayer.stop();
            if (recordPlayingAnimation != null && recordPlayingAnimation.isRunning()) {
                recordPlayingAnimation.stop();
                recordPlayingAnimation.selectDrawable(0);
            }
        }
        // currentPlayId, set by onClick just before this call, picks the file. An id matching none
        // of the four play buttons plays nothing.
        if (currentPlayId == sleepPlayButton.getId()) {
            voicePlayer.play(sleepVoicePath);
        } else if (currentPlayId == dietPlayButton.getId()) {
            voicePlayer.play(dietVoicePath);
        } else if (currentPlayId == illnessPlayButton.getId()) {
            voicePlayer.play(illnessVoicePath);
        } else if (currentPlayId == medicationPlayButton.getId()) {
            voicePlayer.play(medicationVoicePath);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback once the screen is no longer visible and resets the animation that
        // onPlayStarted started.
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
            playingAnimation.stop();
            playingAnimation.selectDrawable(0);
        }
    }

    @Override
    public void onSuccess(int requestCode, o<String> response) {
        // Both replies are parsed into Result. reCode "201" counts as success, and any other code
        // shows codeTxt as a toast.
        if (requestCode == 63) {
            Result result = JsonUtils.parseResult(response.f(), String.class);
            if (result.reCode.equals("201")) {
                ToastUtils.showToastRes(this, R.string.submit_success);
                finish();
            } else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        } else if (requestCode == 91) {
            String json = response.f();
            LogUtils.info(TAG, "result:" + json);
            Result result = JsonUtils.parseResult(json, FollowUpTableBean.class);
            if (result.reCode.equals("201")) {
                // The cast holds because parseResult was given FollowUpTableBean.class for this
                // reply.
                followUpBean = (FollowUpTableBean) result.data;
                // These values overwrite the placeholder hints that initData put in the header
                // rows.
                nameItem.setRightText(followUpBean.title);
                departmentItem.setRightText(followUpBean.departName);
                diagnosisItem.setRightText(followUpBean.diagnose);
            } else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        }
    }

    @Override
    public void onFailure(int requestCode, o<String> response) {

    }

    @Override
    public void onStart(int requestCode) {
        // Only the detail load (91) shows the plain loading text. Any other code, which in this
        // screen is the submit (63), shows the submitting text.
        if (requestCode == 91) {
            showLoadingRes(R.string.loading, false);

        } else {
            showLoadingRes(R.string.submit_loading, false);

        }
    }

    @Override
    public void onFinish(int requestCode) {
        // Closes the loading view that onStart opened, whichever request it was for.
        dismissLoading();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled picker, camera or edit screen
        // leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            LogUtils.info(TAG, "data:"+data);
            if (data!=null){
                // Read for every request code, but only cases 77 to 80 use resultData.
                resultData = data.getStringExtra("intentData");

            }

            switch (requestCode) {
                case 0://多张图片选择
                    // The picker returns its paths under select_result. Each path goes through
                    // BitmapUtils.compressImage before the list is added to a row.
                    List<String> resultList = data.getStringArrayListExtra("select_result");
                    for (String imagePath : resultList) {//遍历图片路径，对它们进行压缩处理
                        LogUtils.info(TAG, "返回的图片路径:"+imagePath);
                        BitmapUtils.compressImage(imagePath);
                    }
                    // currentImageListId was set by onItemClick when the row was tapped, so the
                    // images land in that row. Example: 88 appends them to the diet row.
                    if (currentImageListId == 87) {
                        appendSelectedImages(sleepImageAdapter, sleepImagesList, currentImageCount, sleepImages, resultList);
                    } else if (currentImageListId == 88) {
                        appendSelectedImages(dietImageAdapter, dietImagesList, currentImageCount, dietImages, resultList);
                    } else if (currentImageListId == 89) {
                        appendSelectedImages(illnessImageAdapter, illnessImagesList, currentImageCount, illnessImages, resultList);
                    } else if (currentImageListId == 90) {
                        appendSelectedImages(medicationImageAdapter, medicationImagesList, currentImageCount, medicationImages, resultList);
                    }
                    break;
                case 1://拍照结果
                    // The camera case rebuilds the photo path from the inherited photoSaveDir and
                    // photoFileName.
                    imagePath = photoSaveDir + "/imgs/" + photoFileName;
                    BitmapUtils.compressImage(imagePath);
                    if (currentImageListId == 87) {
                        appendImagePath(sleepImageAdapter, sleepImagesList, sleepImages, imagePath);
                    } else if (currentImageListId == 88) {
                        appendImagePath(dietImageAdapter, dietImagesList, dietImages, imagePath);
                    } else if (currentImageListId == 89) {
                        appendImagePath(illnessImageAdapter, illnessImagesList, illnessImages, imagePath);
                    } else if (currentImageListId == 90) {
                        appendImagePath(medicationImageAdapter, medicationImagesList, medicationImages, imagePath);
                    }
                    break;
                //问卷名称
                case 77:
                    // Cases 77 to 80 carry edited text under intentData. Each case shows the text
                    // in its row and keeps it in the matching field.
                    nameItem.setRightText(resultData);
                    questionnaireName = resultData;
                    break;
                //科室
                case 78:
                    departmentItem.setRightText(resultData);
                    departmentName = resultData;
                    break;
                //诊断
                case 79:
                    diagnosisItem.setRightText(resultData);
                    diagnosisName = resultData;
                    break;
                //出院后手术病例
                case 80:
                    postoperativeCaseItem.setRightText(resultData);
                    postoperativeCaseName = resultData;
                    break;
            }
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        // Rows are told apart by the parent's view id. The matching code from 87 to 90 is stored
        // before handling, so onActivityResult can route the chosen images back to this row.
        switch (parent.getId()) {
            case R.id.activity_follow_up_questionnaire_sleep_images_list:
                currentImageListId = 87;
                handleImageItemClick(position, sleepImages, sleepImageAdapter, view);
                break;
            case R.id.activity_follow_up_questionnaire_images_diet_list:
                currentImageListId = 88;
                handleImageItemClick(position, dietImages, dietImageAdapter, view);
                break;
            case R.id.activity_follow_up_questionnaire_images_the_illness_list:
                currentImageListId = 89;
                handleImageItemClick(position, illnessImages, illnessImageAdapter, view);
                break;
            case R.id.activity_follow_up_questionnaire_images_medication_list:
                currentImageListId = 90;
                handleImageItemClick(position, medicationImages, medicationImageAdapter, view);
                break;
        }
    }

    private void handleImageItemClick(int position, List<String> imagesList, ImageGridAdapter imageAdapter, View view) {
        // A position equal to the list size is one past the last image. Example: with two images,
        // maxSelectCount becomes MAX_IMAGE_COUNT minus 2. A full row sets it to 0, and the popup
        // still opens.
        if (position == imagesList.size()) {
            currentImageCount = imageAdapter.getItems().size();
            if (currentImageCount < Constants.MAX_IMAGE_COUNT) {
                maxSelectCount = Constants.MAX_IMAGE_COUNT - currentImageCount;
            } else {
                maxSelectCount = 0;
            }
            showPhotoPopup(view);
        } else {
            previewImages(position, imagesList);
        }
    }

    private void previewImages(int position, List<String> picturesList) {
        // The key intentId here carries the tapped image index, not the questionnaire id. The
        // whole list goes along as JSON under images.
        resultIntent.putExtra("intentId", position);
        resultIntent.putExtra("images", JsonUtils.toJsonList(picturesList));
        resultIntent.setClass(this, PreImageActivity.class);
        startActivity(resultIntent);
    }

    private void appendImagePath(ImageGridAdapter<String> adapter, RecyclerView recyclerView, List<String> list, String imagePath) {
        // Adds one path and then scrolls the row to list.size(), its new end.
        adapter.addItem(imagePath);
        recyclerView.smoothScrollToPosition(list.size());
    }

    private void appendSelectedImages(ImageGridAdapter<String> adapter, RecyclerView recyclerView, int currentImageCount, List<String> list, List<String> newList) {
        // All new paths are added in one call. currentImageCount is only logged here.
        adapter.addItems(newList);
        LogUtils.info(TAG, "itemCount:" + currentImageCount);
        recyclerView.smoothScrollToPosition(list.size());
    }

    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            case 1:
                // Polling stops as soon as recordState leaves 1: the else branch removes any
                // pending message 1 instead of rescheduling.
                if (recordState == 1) {
                    volume = audioRecorder.getVolume();
                    LogUtils.info(TAG, "音量：" + volume);
                    //根据声量切换录音波动动画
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
                    // Schedules the next reading 500 ms later, which keeps the loop running while
                    // recording.
                    messageHandler.sendEmptyMessageDelayed(1, 500L);
                } else {
                    messageHandler.removeMessages(1);
                }
                break;
        }
    }

    @Override
    public void onCancel(Dialog dialog) {
        // Cancelling discards the take. The new file at recordFilePath is deleted if it exists,
        // and the section's voice path keeps its previous value.
        stopRecording();
        recordState = 0;
        File recordFile = new File(recordFilePath);
        if (recordFile.exists()) {
            recordFile.delete();
        }
        // Volume is reset so that the next recording starts from zero.
        volume = 0;
        dialog.dismiss();
    }

    @Override
    public void onRecordConfirmed(Dialog dialog) {
        stopRecording();
        recordState = 0;
        // The tag given to show() picks the section. The old voice file is deleted before its path
        // is replaced, so confirming a second sleep take removes the first sleep file and
        // sleepVoicePath then points at the new one.
        switch (recordDialog.getTag()) {
            case "sleepRecord":
                audioRecorder.deleteRecord(sleepVoicePath);
                sleepVoicePath = recordFilePath;
                // The row becomes visible again after a first confirmed take, or after a delete
                // had hidden it.
                if (sleepVoiceLayout.getVisibility() == View.INVISIBLE) {
                    sleepVoiceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "dietRecord":
                audioRecorder.deleteRecord(dietVoicePath);
                dietVoicePath = recordFilePath;
                if (dietVoiceLayout.getVisibility() == View.INVISIBLE) {
                    dietVoiceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "theIllnessRecord":
                audioRecorder.deleteRecord(illnessVoicePath);
                illnessVoicePath = recordFilePath;
                if (illnessVoiceLayout.getVisibility() == View.INVISIBLE) {
                    illnessVoiceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "medicationRecord":
                audioRecorder.deleteRecord(medicationVoicePath);
                medicationVoicePath = recordFilePath;
                if (medicationVoiceLayout.getVisibility() == View.INVISIBLE) {
                    medicationVoiceLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        volume = 0;
        dialog.dismiss();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // When playback ends, both animation references are stopped and reset to frame 0. After
        // onPlayStarted they point at the same drawable.
        if (recordPlayingAnimation != null && recordPlayingAnimation.isRunning()) {
            recordPlayingAnimation.stop();
            recordPlayingAnimation.selectDrawable(0);
        }
        if (playingAnimation != null) {
            playingAnimation.stop();
            playingAnimation.selectDrawable(0);
        }
    }

    @Override
    public void onPlayStarted() {
        // The drawable of the button chosen by currentPlayId is cast to AnimationDrawable, so each
        // play button's image has to be an animation.
        if (currentPlayId == sleepPlayButton.getId()) {
            playingAnimation = (AnimationDrawable) sleepPlayButton.getDrawable();
        } else if (currentPlayId == dietPlayButton.getId()) {
            playingAnimation = (AnimationDrawable) dietPlayButton.getDrawable();
        } else if (currentPlayId == illnessPlayButton.getId()) {
            playingAnimation = (AnimationDrawable) illnessPlayButton.getDrawable();
        } else if (currentPlayId == medicationPlayButton.getId()) {
            playingAnimation = (AnimationDrawable) medicationPlayButton.getDrawable();
        }
        playingAnimation.start();
        // Also kept in recordPlayingAnimation, which toggleVoicePlayback and onCompletion check
        // before stopping.
        recordPlayingAnimation = playingAnimation;
    }

    @Override
    public void onPlayError() {
        ToastUtils.showToast(this, "音频错误");
    }

    /**
     * One watcher serves all four text fields. The focused field is taken as the one that changed,
     * and its counter shows the length of the new text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A change made while none of the four fields has focus leaves every counter as it is.
            if (sleepContentEdit.hasFocus()) {
                sleepContentEdit.removeTextChangedListener(textWatcher);
                // Example: typing "good" in the sleep field formats max_text with 4 into
                // sleepNumText.
                sleepNumText.setText(String.format(ResUtils.getString(R.string.max_text), editable.toString().length()));
                sleepContentEdit.addTextChangedListener(textWatcher);
            } else if (dietContentEdit.hasFocus()) {
                dietContentEdit.removeTextChangedListener(textWatcher);
                dietNumText.setText(String.format(ResUtils.getString(R.string.max_text), editable.toString().length()));
                dietContentEdit.addTextChangedListener(textWatcher);
            } else if (illnessContentEdit.hasFocus()) {
                illnessContentEdit.removeTextChangedListener(textWatcher);
                illnessNumText.setText(String.format(ResUtils.getString(R.string.max_text), editable.toString().length()));
                illnessContentEdit.addTextChangedListener(textWatcher);
            } else if (medicationContentEdit.hasFocus()) {
                medicationContentEdit.removeTextChangedListener(textWatcher);
                medicationNumText.setText(String.format(ResUtils.getString(R.string.max_text), editable.toString().length()));
                medicationContentEdit.addTextChangedListener(textWatcher);
            }
        }
    };
}
