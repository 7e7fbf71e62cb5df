/*
 * Loads one case by the id passed in the launching intent and fills six sections: clinical
 * manifestations, inspection report, diagnosis, discharge report, issue list and remark. Each
 * section has text, at most one voice clip and a horizontal image strip, and the edited case is
 * submitted to the update endpoint. Network calls share the request field and use the activity as
 * their callback, and onSuccess and onStart tell them apart by request code. A few fields carry
 * context from a tap to its later callback: playViewId into onPlayStarted, the record dialog's tag
 * into onRecordConfirmed, requestImageType into onActivityResult, and the pending-delete fields
 * into the code 83 response. initViews must run before initData, and initData before
 * initListeners, since each one uses what the previous one created.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.oblania.speedDocUserApp.bean.CaseDetailsBean;
import com.oblania.speedDocUserApp.bean.CaseListBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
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
import com.oblania.speedDocUserApp.widget.DateTimeSelector;
import com.oblania.speedDocUserApp.widget.ItemView;
import com.oblania.speedDocUserApp.widget.RecordDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 编辑病例
 */

public class EditorCaseActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, ImageGridAdapter.OnImageDeleteListener, RecyclerBaseAdapter.OnItemClickListener,
        BaseActivity.MessageHandler.MessageListener, ResponseCallback<String>, AudioPlayer.PlaybackCallback,
        RecordDialog.RecordCallback {

    private static final String TAG = EditorCaseActivity.class.getSimpleName();
    /**
     * Rows for title, date and hospital. Their right text is what the user sees, and the date
     * row's right text is also the value every update request sends as caseTime.
     */
    private ItemView titleItem;
    private ItemView dateItem;
    private ItemView hospitalItem;
    /**
     * Tapping it checks the title and then sends the full update with request code 67.
     */
    private TextView confirmView;
    /**
     * Record buttons, one per section. A tap starts a recording, or asks to delete the clip first
     * when the section already has a clip path.
     */
    private ImageView clinicalRecordButton;
    private ImageView inspectionRecordButton;
    private ImageView diagnosisRecordButton;
    private ImageView dischargeRecordButton;
    private ImageView issueListRecordButton;
    private ImageView remarkRecordButton;
    /**
     * Containers for each section's play and delete controls. Their visibility shows whether the
     * section has a clip. The object itself is what deleteVoice and the 83 branch of onSuccess
     * compare by identity to find the section.
     */
    private RelativeLayout clinicalManifestationsLayout;
    private RelativeLayout inspectionLayout;
    private RelativeLayout diagnosisLayout;
    private RelativeLayout dischargeLayout;
    private RelativeLayout issueListLayout;
    private RelativeLayout remarkLayout;
    /**
     * Play buttons. onPlayStarted casts their background to AnimationDrawable, so each one needs
     * an animation drawable as its background.
     */
    private ImageView clinicalPlay;
    private ImageView inspectionPlay;
    private ImageView diagnosisPlay;
    private ImageView dischargePlay;
    private ImageView issueListPlay;
    private ImageView remarkPlay;
    /**
     * Delete buttons for the clips; each passes its section's layout and current path to
     * deleteVoice.
     */
    private ImageView clinicalDelete;
    private ImageView inspectionDelete;
    private ImageView diagnosisDelete;
    private ImageView dischargeDelete;
    private ImageView issueListDelete;
    private ImageView remarkDelete;
    /**
     * Image strips. onItemClick switches on their view ids to find which section was tapped.
     */
    private RecyclerView clinicalImagesList;
    private RecyclerView inspectionImagesList;
    private RecyclerView diagnosisImagesList;
    private RecyclerView dischargeImagesList;
    private RecyclerView issueListImagesList;
    private RecyclerView remarkImagesList;
    /**
     * One adapter per section, built over that section's path list in initData. onImageDelete
     * compares adapters by identity to pick the matching ImageData list, and the 83 branch removes
     * the item from whichever adapter is pending.
     */
    private ImageGridAdapter<String> clinicalAdapter;
    private ImageGridAdapter<String> inspectionAdapter;
    private ImageGridAdapter<String> diagnosisAdapter;
    private ImageGridAdapter<String> dischargeAdapter;
    private ImageGridAdapter<String> issueListAdapter;
    private ImageGridAdapter<String> remarkAdapter;
    /**
     * Text fields and their counters. Each counter shows its field's length through the max_text
     * format. textWatcher updates it while the field has focus, and onSuccess sets it directly for
     * loaded text.
     */
    private EditText clinicalContent;
    private TextView clinicalNum;
    private EditText inspectionContent;
    private TextView inspectionNum;
    private EditText diagnosisContent;
    private TextView diagnosisNum;
    private EditText dischargeContent;
    private TextView dischargeNum;
    private EditText issueListContent;
    private TextView issueListNum;
    private EditText remarkContent;
    private TextView remarkNum;
    /**
     * A single Intent reused for every activity launch, so extras put on it for an earlier launch
     * (intentType, intentId, images) stay on it for later ones.
     */
    private Intent intent;
    private DateTimeSelector datePicker;//选择日期的弹框
    /**
     * Which section a photo result belongs to: 68 to 73, in the order clinical, inspection,
     * diagnosis, discharge, issue list, remark. onItemClick sets it and onActivityResult reads it,
     * so it must be set before the camera or gallery returns.
     */
    private int requestImageType;
    /**
     * Last amplitude read in onMessage, mapped to one of six volume icons; it is reset to 0
     * whenever a recording ends.
     */
    private double volume;
    /**
     * The time at which initData ran, formatted with date and minutes. The date row starts from
     * its date part, and the date picker is shown with it.
     */
    private String currentDate;
    private int clinicalImageCount;//临床症状里已有的照片数量
    private int inspectionImageCount;
    private int diagnosisImageCount;
    private int dischargeImageCount;
    private int issueListImageCount;
    private int remarkImageCount;
    /**
     * Per-section image paths. They hold first each loaded image's beforePath plus url, in server
     * order, and then local paths added from the camera or gallery. onItemClick treats a position
     * equal to a list's size as the cell after the last image.
     */
    private List<String> clinicalImagePaths;
    private List<String> inspectionImagePaths;
    private List<String> diagnosisImagePaths;
    private List<String> dischargeImagePaths;
    private List<String> issueListImagePaths;
    private List<String> remarkImagePaths;
    /**
     * Per-section ImageData from the details response, assigned only for sections the response
     * includes. For loaded images, index i here matches path i above, which lets onImageDelete map
     * a tapped position to a server id.
     */
    private List<CaseListBean.ImageData> clinicalImages;
    private List<CaseListBean.ImageData> inspectionImages;
    private List<CaseListBean.ImageData> diagnosisImages;
    private List<CaseListBean.ImageData> dischargeImages;
    private List<CaseListBean.ImageData> issueListImages;
    private List<CaseListBean.ImageData> remarkImages;
    /**
     * Appended to UPDATE_CASE_URL for the submit and for both kinds of delete request; the details
     * request URL does not carry it.
     */
    private String userToken;
    /**
     * Set only from the hospital editor result. The name shown after loading is not copied here,
     * so update requests include hospitalName only after the user has picked one on this screen.
     */
    private String hospitalName;
    /**
     * Target file of the recording in progress, with a fresh .amr name for each recording.
     * onRecordConfirmed moves it into the section's path, and onCancel deletes the file.
     */
    private String recordFilePath;
    /**
     * Per-section clip paths: beforePath plus url for a loaded clip, or a local file for a
     * recorded one. The submit uploads a clip only when new File(path).exists() holds, and
     * deleteVoice deletes locally only in that case. A null or empty path means the section has no
     * clip, which is what lets recording start.
     */
    private String clinicalVoicePath;
    private String inspectionVoicePath;
    private String diagnosisVoicePath;
    private String dischargeVoicePath;
    private String issueListVoicePath;
    private String remarkVoicePath;
    /**
     * Camera output path, rebuilt from photoSaveDir and photoFileName for each camera result.
     */
    private String photoPath;
    /**
     * Title from the details response or from the title editor. The submit and both delete paths
     * stop with a prompt when it is empty.
     */
    private String caseTitle;
    /**
     * Server ids of each section's first loaded voice, sent in delVoiceIds when that clip is
     * deleted on the server. They stay 0 for a section with no loaded voice.
     */
    private int clinicalVoiceId;
    private int inspectionVoiceId;
    private int diagnosisVoiceId;
    private int dischargeVoiceId;
    private int issueListVoiceId;
    private int remarkVoiceId;
    /**
     * 1 while a recording runs and 0 otherwise; onMessage reschedules its volume poll only while
     * this is 1.
     */
    private int recordState;
    private int playViewId;//要播放的音频view的id
    /**
     * The activity passes itself to it twice, and it implements the player's PlaybackCallback
     * through onPlayStarted and onPlayError.
     */
    private AudioPlayer audioPlayer;
    /**
     * onPlayStarted sets both to the same drawable. playVoice stops currentAnimation before
     * another clip starts, and onStop and onCompletion put both back on frame 0.
     */
    private AnimationDrawable currentAnimation;
    private AnimationDrawable playAnimation;
    /**
     * One dialog instance is reused for every section. The tag given when it is shown tells
     * onRecordConfirmed which section the recording belongs to.
     */
    private RecordDialog recordDialog;
    /**
     * Holds whichever request was built last: details in initData, update in onClick, then
     * deleteVoice and onImageDelete. Each of those reassigns it before use.
     */
    private l<String> request;
    /**
     * Case id from the launching intent's intentId extra, or -1 when the extra is absent; every
     * request built here carries it as id.
     */
    private int caseId;
    /**
     * The image whose deletion awaits the code 83 response, and the section's loaded images it
     * is one of. deleteAdapter is null when none is pending.
     */
    private int deletePosition;
    private ImageGridAdapter deleteAdapter;
    /**
     * The 83 branch removes deletePosition from this list and from the adapter together. Later
     * positions therefore still map to the right ImageData.
     */
    private List<CaseListBean.ImageData> deleteImages;
    /**
     * Section layout whose clip is being deleted on the server. deleteVoice sets it and clears it
     * again for a local delete; the 83 branch nulls it after hiding the layout and clearing the
     * section's path.
     */
    private RelativeLayout pendingLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_editor_case;
    }

    /**
     * Binds every view by id. initData and initListeners dereference these fields, so this must
     * run before both.
     */
    @Override
    protected void initViews() {
        dateItem = findView(R.id.activity_editor_case_date);
        titleItem = findView(R.id.activity_editor_case_title);
        hospitalItem = findView(R.id.activity_editor_case_hospital_name);
        confirmView = findView(R.id.activity_person_info_edit_comfirm);
        clinicalRecordButton = findView(R.id.activity_editor_case_clinical_manifestations);
        inspectionRecordButton = findView(R.id.activity_editor_case_inspection_inspection_report);
        diagnosisRecordButton = findView(R.id.activity_editor_case_doctors_diagnosis);
        dischargeRecordButton = findView(R.id.activity_editor_case_discharge_report);
        issueListRecordButton = findView(R.id.activity_editor_case_issue_list);
        remarkRecordButton = findView(R.id.activity_editor_case_remark);
        clinicalManifestationsLayout = findView(R.id.activity_editor_case_clinical_manifestations_rela);
        inspectionLayout = findView(R.id.activity_editor_case_inspection_inspection_report_rela);
        diagnosisLayout = findView(R.id.activity_editor_case_doctors_diagnosis_rela);
        dischargeLayout = findView(R.id.activity_editor_case_discharge_report_rela);
        issueListLayout = findView(R.id.activity_editor_case_issue_list_rela);
        remarkLayout = findView(R.id.activity_editor_case_remark_rela);
        clinicalPlay = findView(R.id.activity_editor_case_clinical_manifestations_play);
        inspectionPlay = findView(R.id.activity_editor_case_inspection_inspection_report_play);
        diagnosisPlay = findView(R.id.activity_editor_case_doctors_diagnosis_play);
        dischargePlay = findView(R.id.activity_editor_case_discharge_report_play);
        issueListPlay = findView(R.id.activity_editor_case_issue_list_play);
        remarkPlay = findView(R.id.activity_editor_case_remark_play);
        clinicalDelete = findView(R.id.activity_editor_case_clinical_manifestations_delete);
        inspectionDelete = findView(R.id.activity_editor_case_inspection_inspection_report_delete);
        diagnosisDelete = findView(R.id.activity_editor_case_doctors_diagnosis_delete);
        dischargeDelete = findView(R.id.activity_editor_case_discharge_report_delete);
        issueListDelete = findView(R.id.activity_editor_case_issue_list_delete);
        remarkDelete = findView(R.id.activity_editor_case_remark_delete);
        clinicalImagesList = findView(R.id.activity_editor_case_clinical_manifestations_images_list);
        inspectionImagesList = findView(R.id.activity_editor_case_inspection_inspection_report_images_list);
        diagnosisImagesList = findView(R.id.activity_editor_case_doctors_diagnosis_images_list);
        dischargeImagesList = findView(R.id.activity_editor_case_discharge_report_images_list);
        issueListImagesList = findView(R.id.activity_editor_case_issue_list_images_list);
        remarkImagesList = findView(R.id.activity_editor_case_remark_images_list);
        clinicalContent = findView(R.id.activity_editor_case_clinical_manifestations_content);
        clinicalNum = findView(R.id.activity_editor_case_clinical_manifestations_num);
        inspectionContent = findView(R.id.activity_editor_case_inspection_inspection_report_content);
        inspectionNum = findView(R.id.activity_editor_case_inspection_inspection_report_num);
        diagnosisContent = findView(R.id.activity_editor_case_doctors_diagnosis_content);
        diagnosisNum = findView(R.id.activity_editor_case_doctors_diagnosis_num);
        dischargeContent = findView(R.id.activity_editor_case_discharge_report_content);
        dischargeNum = findView(R.id.activity_editor_case_discharge_report_num);
        issueListContent = findView(R.id.activity_editor_case_issue_list_content);
        issueListNum = findView(R.id.activity_editor_case_issue_list_num);
        remarkContent = findView(R.id.activity_editor_case_remark_content);
        remarkNum = findView(R.id.activity_editor_case_remark_num);
    }

    /**
     * Creates the helpers, sends the details request with code 66, resets the six counters and
     * hints, builds the six image strips, and sets up the date row and picker. For any section the
     * details response leaves out, or when the load fails, the counters and hints set here stay as
     * they are.
     */
    @Override
    protected void initData() {
        // The activity is passed as both arguments and also implements
        // AudioPlayer.PlaybackCallback, whose methods drive the play button animation.
        audioPlayer = new AudioPlayer(this, this);
        // Starting cap for image selection; onItemClick narrows it to the room left in the tapped
        // section.
        maxSelectCount = Constants.MAX_IMAGE_COUNT;
        intent = new Intent();
        selectCountMode = 1;
        recordDialog = new RecordDialog();
        // initListeners later attaches this activity as the handler's listener, which routes its
        // messages to onMessage.
        messageHandler = new MessageHandler(this);
        titleView.setText(R.string.editor_case);
        userToken = (String) SharedPrefs.get("userToken", "");
        caseId = getIntent().getIntExtra("intentId", -1);
        LogUtils.info(TAG, "id:" + caseId);
        // Unlike the update requests, the details URL has no userToken appended.
        request = p.a(ApiUrls.CASE_DETAILS_URL, u.POST);
        request.a("id", caseId);
        // Request codes: 66 loads the details, 67 submits the edit, and 83 deletes one image or
        // voice. onSuccess and onStart branch on them.
        sendRequest(66, request, this);// 请求病例详情
        // Every counter starts at 0. onSuccess writes the loaded length for a section with
        // non-empty text and 0 again for the rest.
        clinicalNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));//病例描述初始化显示
        inspectionNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));//病例描述初始化显示
        diagnosisNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));//病例描述初始化显示
        dischargeNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));//病例描述初始化显示
        issueListNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));//病例描述初始化显示
        remarkNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));//病例描述初始化显示
        // Each hint joins the generic input prompt with the section name; onSuccess sets the same
        // hint again for empty sections.
        clinicalContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.clinical_manifestations));
        inspectionContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(
                R.string.inspection_inspection_report));
        diagnosisContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(
                R.string.doctors_diagnosis));
        dischargeContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.discharge_report));
        issueListContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.issue_list));
        remarkContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.remark));
        // Each strip gets its own horizontal layout manager, because a RecyclerView layout manager
        // can be attached to only one RecyclerView.
        LinearLayoutManager clinicalLayoutManager = new LinearLayoutManager(this);
        clinicalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Pixel spacing shared by all six item decorations.
        int space = getResources().getDimensionPixelSize(R.dimen.recyclerView_space);// 获取要设置的间距的大小
        // The path list is created first and handed to its adapter. onSuccess later appends loaded
        // URLs to this same list object and calls notifyDataSetChanged.
        clinicalImagePaths = new ArrayList<>();
        clinicalAdapter = new ImageGridAdapter<>(this, clinicalImagePaths);
        clinicalImagesList.setLayoutManager(clinicalLayoutManager);
        clinicalImagesList.setAdapter(clinicalAdapter);
        clinicalImagesList.addItemDecoration(new GridItemDecoration(0, space, clinicalAdapter));
        LinearLayoutManager inspectionLayoutManager = new LinearLayoutManager(this);
        inspectionLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        inspectionImagePaths = new ArrayList<>();
        inspectionAdapter = new ImageGridAdapter<>(this, inspectionImagePaths);
        inspectionImagesList.setLayoutManager(inspectionLayoutManager);
        inspectionImagesList.setAdapter(inspectionAdapter);
        inspectionImagesList.addItemDecoration(new GridItemDecoration(0, space, inspectionAdapter));
        LinearLayoutManager diagnosisLayoutManager = new LinearLayoutManager(this);
        diagnosisLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        diagnosisImagePaths = new ArrayList<>();
        diagnosisAdapter = new ImageGridAdapter<>(this, diagnosisImagePaths);
        diagnosisImagesList.setLayoutManager(diagnosisLayoutManager);
        diagnosisImagesList.setAdapter(diagnosisAdapter);
        diagnosisImagesList.addItemDecoration(new GridItemDecoration(0, space, diagnosisAdapter));
        LinearLayoutManager dischargeLayoutManager = new LinearLayoutManager(this);
        dischargeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dischargeImagePaths = new ArrayList<>();
        dischargeAdapter = new ImageGridAdapter<>(this, dischargeImagePaths);
        dischargeImagesList.setLayoutManager(dischargeLayoutManager);
        dischargeImagesList.setAdapter(dischargeAdapter);
        dischargeImagesList.addItemDecoration(new GridItemDecoration(0, space, dischargeAdapter));
        LinearLayoutManager issueListLayoutManager = new LinearLayoutManager(this);
        issueListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        issueListImagePaths = new ArrayList<>();
        issueListAdapter = new ImageGridAdapter<>(this, issueListImagePaths);
        issueListImagesList.setLayoutManager(issueListLayoutManager);
        issueListImagesList.setAdapter(issueListAdapter);
        issueListImagesList.addItemDecoration(new GridItemDecoration(0, space, issueListAdapter));
        LinearLayoutManager remarkLayoutManager = new LinearLayoutManager(this);
        remarkLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        remarkImagePaths = new ArrayList<>();
        remarkAdapter = new ImageGridAdapter<>(this, remarkImagePaths);
        remarkImagesList.setLayoutManager(remarkLayoutManager);
        remarkImagesList.setAdapter(remarkAdapter);
        remarkImagesList.addItemDecoration(new GridItemDecoration(0, space, remarkAdapter));
        // 设置日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // The date row starts on the part before the first space, in the pattern's dash form. For
        // a loaded case, onSuccess replaces it with the case's own date part.
        currentDate = sdf.format(new Date());
        dateItem.setRightText(currentDate.substring(0, currentDate.indexOf(" ")));
        // The picker is built once. currentDate is passed as the last bound string here, and again
        // to show() in onClick.
        datePicker = new DateTimeSelector(this, new DateTimeSelector.OnDateSelectedListener() {
            @Override
            public void onDateSelected(final String data) {
                // A pick keeps only the date part and turns dashes into slashes, so the row text
                // may be in dash form (initial or loaded) or in slash form (picked). The submit
                // sends it as is, while both delete paths turn dashes into slashes first.
                dateItem.setRightText(data.substring(0, data.indexOf(" ")).replaceAll("-", "/"));
            }
        }, "1900-01-01 00:00", currentDate);
        datePicker.setCanceledOnTouchOutside(false);
        datePicker.setScrollLoop(false);
    }

    /**
     * Routes every control to this activity, with one textWatcher shared by all six text fields.
     * initData must already have built the adapters, messageHandler and recordDialog.
     */
    @Override
    protected void initListeners() {
        confirmView.setOnClickListener(this);
        messageHandler.setListener(this);
        recordDialog.setCallback(this);
        clinicalRecordButton.setOnClickListener(this);
        inspectionRecordButton.setOnClickListener(this);
        diagnosisRecordButton.setOnClickListener(this);
        dischargeRecordButton.setOnClickListener(this);
        issueListRecordButton.setOnClickListener(this);
        remarkRecordButton.setOnClickListener(this);
        clinicalDelete.setOnClickListener(this);
        inspectionDelete.setOnClickListener(this);
        diagnosisDelete.setOnClickListener(this);
        dischargeDelete.setOnClickListener(this);
        issueListDelete.setOnClickListener(this);
        remarkDelete.setOnClickListener(this);
        clinicalPlay.setOnClickListener(this);
        inspectionPlay.setOnClickListener(this);
        diagnosisPlay.setOnClickListener(this);
        dischargePlay.setOnClickListener(this);
        issueListPlay.setOnClickListener(this);
        remarkPlay.setOnClickListener(this);
        clinicalAdapter.setOnItemClickListener(this);
        inspectionAdapter.setOnItemClickListener(this);
        diagnosisAdapter.setOnItemClickListener(this);
        dischargeAdapter.setOnItemClickListener(this);
        issueListAdapter.setOnItemClickListener(this);
        remarkAdapter.setOnItemClickListener(this);
        titleItem.setOnClickListener(this);
        dateItem.setOnClickListener(this);
        hospitalItem.setOnClickListener(this);
        clinicalContent.addTextChangedListener(textWatcher);
        inspectionContent.addTextChangedListener(textWatcher);
        diagnosisContent.addTextChangedListener(textWatcher);
        dischargeContent.addTextChangedListener(textWatcher);
        issueListContent.addTextChangedListener(textWatcher);
        remarkContent.addTextChangedListener(textWatcher);
        // Delete taps from any strip reach onImageDelete together with the adapter that raised
        // them, which is how the section is found.
        clinicalAdapter.setOnImageDeleteListener(this);
        inspectionAdapter.setOnImageDeleteListener(this);
        diagnosisAdapter.setOnImageDeleteListener(this);
        dischargeAdapter.setOnImageDeleteListener(this);
        issueListAdapter.setOnImageDeleteListener(this);
        remarkAdapter.setOnImageDeleteListener(this);
    }

    /**
     * Handles the three request codes. 66 fills the screen from the case details, 67 reports the
     * submit and closes the screen on success, and 83 applies a pending image or clip delete. Each
     * branch treats reCode "201" as success and otherwise shows codeTxt.
     */
    @Override
    public void onSuccess(int requestCode, o<String> response) {
        String result = response.f();
        LogUtils.info(TAG, "result:" + result);
        if (requestCode == 66) {// 请求病例详情
            final Result<CaseDetailsBean> detailsResult = JsonUtils.parseResult(result, CaseDetailsBean.class);
            if (detailsResult.reCode.equals("201")) {
                // Kept so that later update requests carry the title even when the user never
                // edits it.
                caseTitle = detailsResult.data.title;
                // Only the part of caseTime before the first space is shown; a value without one
                // shows whole.
                dateItem.setRightText(detailsResult.data.caseTime.split(" ")[0]);
                titleItem.setRightText(detailsResult.data.title);
                // The hospital name is only displayed here; hospitalName stays unset, so update
                // requests leave the hospital out until it is picked on this screen.
                hospitalItem.setRightText(detailsResult.data.hospitalName);
                // Every section goes through the same steps. A null section resets its counter and
                // hint; otherwise its text, first voice and images are loaded. For loaded text
                // "abc", the counter is formatted with 3 and the field receives the text.
                if (detailsResult.data.clinicalContent != null) {
                    String clinicalText = detailsResult.data.clinicalContent.careContent;
                    if (TextUtils.isEmpty(clinicalText)) {
                        clinicalNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                        clinicalContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string
                                                                                                                                  .clinical_manifestations));
                    } else {
                        clinicalNum.setText(String.format(ResUtils.getString(R.string.max_text), clinicalText.length()));
                        clinicalContent.setText(clinicalText);
                    }
                    // Only the first voice counts, and its id is kept for delVoiceIds. When voices
                    // is null or empty, the layout keeps whatever visibility it already had.
                    if (detailsResult.data.clinicalContent.voices != null && detailsResult.data.clinicalContent.voices.size() > 0) {
                        String soundPath = detailsResult.data.clinicalContent.voices.get(0).url;//获取音频路径
                        if (!TextUtils.isEmpty(soundPath)) {
                            clinicalManifestationsLayout.setVisibility(View.VISIBLE);
                            // The stored path joins beforePath and the url. Unless a local file
                            // exists at that path, deleteVoice sends this clip to the server
                            // delete and the submit does not upload it.
                            clinicalVoicePath = detailsResult.data.beforePath + soundPath;
                            clinicalVoiceId = detailsResult.data.clinicalContent.voices.get(0).id;
                            LogUtils.info(TAG, "临床诊断的音频路径：" + clinicalVoicePath);
                        } else {
                            // An empty url hides the controls and leaves clinicalVoicePath as it
                            // was.
                            clinicalManifestationsLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Urls are appended in list order. For images with ids 7 and 12, paths 0 and 1
                    // come from their urls, and onImageDelete maps position 1 back to id 12.
                    clinicalImages = detailsResult.data.clinicalContent.images;// 获取临床症状的图片列表
                    if (clinicalImages.size() > 0) {
                        for (CaseListBean.ImageData clinicalImage : clinicalImages) {
                            LogUtils.info(TAG, "startCount1:" + clinicalAdapter.getItemCount());
                            clinicalImagePaths.add(detailsResult.data.beforePath + clinicalImage.url);
                            LogUtils.info(TAG, "endCount1:" + clinicalAdapter.getItemCount());
                        }
                        // One notify after all the appends redraws the strip with the loaded
                        // images.
                        clinicalAdapter.notifyDataSetChanged();
                    }
                } else {
                    clinicalNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                    clinicalContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string
                                                                                                                              .clinical_manifestations));
                }
                // Inspection section, loaded with the same steps as the clinical one.
                if (detailsResult.data.inspectionContent != null) {
                    String inspectionText = detailsResult.data.inspectionContent.careContent;
                    if (TextUtils.isEmpty(inspectionText)) {
                        inspectionNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                        inspectionContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(
                                R.string.inspection_inspection_report));
                    } else {
                        inspectionNum.setText(String.format(ResUtils.getString(R.string.max_text), inspectionText.length()));
                        inspectionContent.setText(inspectionText);
                    }
                    if (detailsResult.data.inspectionContent.voices != null && detailsResult.data.inspectionContent.voices.size() > 0) {
                        String inspectionVoiceUrl = detailsResult.data.inspectionContent.voices.get(0).url;
                        if (!TextUtils.isEmpty(inspectionVoiceUrl)) {
                            inspectionLayout.setVisibility(View.VISIBLE);
                            inspectionVoicePath = detailsResult.data.beforePath + inspectionVoiceUrl;
                            inspectionVoiceId = detailsResult.data.inspectionContent.voices.get(0).id;
                            LogUtils.info(TAG, "检验检查的音频路径：" + inspectionVoicePath);
                        } else {
                            inspectionLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    inspectionImages = detailsResult.data.inspectionContent.images;// 获取检验检查的图片列表
                    if (inspectionImages.size() > 0) {
                        for (CaseListBean.ImageData inspectionImage : inspectionImages) {
                            LogUtils.info(TAG, "startCount2:" + inspectionAdapter.getItemCount());
                            inspectionImagePaths.add(detailsResult.data.beforePath + inspectionImage.url);
                            LogUtils.info(TAG, "endCount2:" + inspectionAdapter.getItemCount());
                        }
                        inspectionAdapter.notifyDataSetChanged();
                    }
                } else {
                    inspectionNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                    inspectionContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(
                            R.string.inspection_inspection_report));
                }
                // The response names this section diagnosticResultsContent, and it fills the
                // diagnosis views.
                if (detailsResult.data.diagnosticResultsContent != null) {
                    String diagnosisText = detailsResult.data.diagnosticResultsContent.careContent;
                    if (TextUtils.isEmpty(diagnosisText)) {
                        diagnosisNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                        diagnosisContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(
                                R.string.doctors_diagnosis));
                    } else {
                        diagnosisNum.setText(String.format(ResUtils.getString(R.string.max_text), diagnosisText.length()));
                        diagnosisContent.setText(diagnosisText);
                    }
                    if (detailsResult.data.diagnosticResultsContent.voices != null && detailsResult.data.diagnosticResultsContent
                            .voices.size() > 0) {
                        String diagnosisVoiceUrl = detailsResult.data.diagnosticResultsContent.voices.get(0).url;
                        if (!TextUtils.isEmpty(diagnosisVoiceUrl)) {
                            diagnosisLayout.setVisibility(View.VISIBLE);
                            diagnosisVoicePath = detailsResult.data.beforePath + diagnosisVoiceUrl;
                            diagnosisVoiceId = detailsResult.data.diagnosticResultsContent.voices.get(0).id;
                            LogUtils.info(TAG, "医生诊断结果的音频路径：" + diagnosisVoicePath);
                        } else {
                            diagnosisLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    diagnosisImages = detailsResult.data.diagnosticResultsContent.images;// 获取医生诊断结果的图片列表
                    if (diagnosisImages.size() > 0) {
                        for (CaseListBean.ImageData diagnosisImage : diagnosisImages) {
                            LogUtils.info(TAG, "startCount3:" + diagnosisAdapter.getItemCount());
                            diagnosisImagePaths.add(detailsResult.data.beforePath + diagnosisImage.url);
                            LogUtils.info(TAG, "endCount3:" + diagnosisAdapter.getItemCount());
                        }
                        diagnosisAdapter.notifyDataSetChanged();
                    }
                } else {
                    diagnosisNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                    diagnosisContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(
                            R.string.doctors_diagnosis));
                }
                // Discharge section, loaded with the same steps as above.
                if (detailsResult.data.dischargeReportContent != null) {
                    String dischargeText = detailsResult.data.dischargeReportContent.careContent;
                    if (TextUtils.isEmpty(dischargeText)) {
                        dischargeNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                        dischargeContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(
                                R.string.discharge_report));
                    } else {
                        dischargeNum.setText(String.format(ResUtils.getString(R.string.max_text), dischargeText.length()));
                        dischargeContent.setText(dischargeText);
                    }
                    if (detailsResult.data.dischargeReportContent.voices != null && detailsResult.data.dischargeReportContent.voices.size() > 0) {
                        String dischargeVoiceUrl = detailsResult.data.dischargeReportContent.voices.get(0).url;
                        if (!TextUtils.isEmpty(dischargeVoiceUrl)) {
                            dischargeLayout.setVisibility(View.VISIBLE);
                            dischargeVoicePath = detailsResult.data.beforePath + dischargeVoiceUrl;
                            LogUtils.info(TAG, "出院报告的音频路径：" + dischargeVoicePath);
                            dischargeVoiceId = detailsResult.data.dischargeReportContent.voices.get(0).id;
                        } else {
                            dischargeLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    dischargeImages = detailsResult.data.dischargeReportContent.images;// 获取出院报告的图片列表
                    if (dischargeImages.size() > 0) {
                        for (CaseListBean.ImageData dischargeImage : dischargeImages) {
                            dischargeImagePaths.add(detailsResult.data.beforePath + dischargeImage.url);
                        }
                        dischargeAdapter.notifyDataSetChanged();
                    }
                } else {
                    dischargeNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                    dischargeContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(
                            R.string.discharge_report));
                }
                // The response's drugListContent fills the issue list views; the submit sends this
                // section back under drugList keys.
                if (detailsResult.data.drugListContent != null) {
                    String drugListText = detailsResult.data.drugListContent.careContent;
                    if (TextUtils.isEmpty(drugListText)) {
                        issueListNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                        issueListContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(
                                R.string.issue_list));
                    } else {
                        issueListNum.setText(String.format(ResUtils.getString(R.string.max_text), drugListText.length()));
                        issueListContent.setText(drugListText);
                    }
                    if (detailsResult.data.drugListContent.voices != null && detailsResult.data.drugListContent.voices.size() > 0) {
                        String drugListVoiceUrl = detailsResult.data.drugListContent.voices.get(0).url;
                        if (!TextUtils.isEmpty(drugListVoiceUrl)) {
                            issueListLayout.setVisibility(View.VISIBLE);
                            issueListVoicePath = detailsResult.data.beforePath + drugListVoiceUrl;
                            LogUtils.info(TAG, "开具报告清单的音频路径：" + issueListVoicePath);
                            issueListVoiceId = detailsResult.data.drugListContent.voices.get(0).id;
                        } else {
                            issueListLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    issueListImages = detailsResult.data.drugListContent.images;// 获取开具报告清单的图片列表
                    if (issueListImages.size() > 0) {
                        for (CaseListBean.ImageData drugListImage : issueListImages) {
                            LogUtils.info(TAG, "startCount5:" + issueListAdapter.getItemCount());
                            issueListImagePaths.add(detailsResult.data.beforePath + drugListImage.url);
                            LogUtils.info(TAG, "endCount5:" + issueListAdapter.getItemCount());
                        }
                        issueListAdapter.notifyDataSetChanged();
                    }
                } else {
                    issueListNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                    issueListContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(
                            R.string.issue_list));
                }
                // Remark section, loaded with the same steps as above.
                if (detailsResult.data.remarkContent != null) {
                    String remarkText = detailsResult.data.remarkContent.careContent;
                    if (TextUtils.isEmpty(remarkText)) {
                        remarkNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                        remarkContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.remark));
                    } else {
                        remarkNum.setText(String.format(ResUtils.getString(R.string.max_text), remarkText.length()));
                        remarkContent.setText(remarkText);
                    }
                    if (detailsResult.data.remarkContent.voices != null && detailsResult.data.remarkContent.voices.size() > 0) {
                        String remarkVoiceUrl = detailsResult.data.remarkContent.voices.get(0).url;
                        if (!TextUtils.isEmpty(remarkVoiceUrl)) {
                            remarkLayout.setVisibility(View.VISIBLE);
                            remarkVoicePath = detailsResult.data.beforePath + remarkVoiceUrl;
                            remarkVoiceId = detailsResult.data.remarkContent.voices.get(0).id;
                            LogUtils.info(TAG, "备注的音频路径：" + remarkVoicePath);
                        } else {
                            remarkLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    remarkImages = detailsResult.data.remarkContent.images;// 获取备注的图片列表
                    if (remarkImages.size() > 0) {
                        for (CaseListBean.ImageData remarkImage : remarkImages) {
                            LogUtils.info(TAG, "startCount6:" + remarkAdapter.getItemCount());
                            remarkImagePaths.add(detailsResult.data.beforePath + remarkImage.url);
                            LogUtils.info(TAG, "endCount6:" + remarkAdapter.getItemCount());
                        }
                        remarkAdapter.notifyDataSetChanged();
                    }
                } else {
                    remarkNum.setText(String.format(ResUtils.getString(R.string.max_text), 0));
                    remarkContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.remark));
                }
            } else {
                // On a failed load, every section keeps the empty state that initData set up.
                ToastUtils.showToast(this, detailsResult.codeTxt);
            }
        } else if (requestCode == 67) {// 编辑病例的提交
            // Observers are notified with true before the result is parsed, so they hear of every
            // submit response, whether or not it succeeded.
            EventBus.getInstance().notifyObservers(true);
            Result<String> dataResult = JsonUtils.parseResult(result, String.class);
            if (dataResult.reCode.equals("201")) {
                ToastUtils.showToastRes(EditorCaseActivity.this, R.string.save_success);
                // Because the screen closes only on success, a rejected submit leaves the user on
                // the screen with their edits.
                finish();
            } else {
                ToastUtils.showToast(EditorCaseActivity.this, dataResult.codeTxt);
            }
        } else if (requestCode == 83) {// 删除编辑中的条目
            final Result<String> dataResult = JsonUtils.parseResult(result, String.class);
            if (dataResult.reCode.equals("201")) {
                ToastUtils.showToastRes(EditorCaseActivity.this, R.string.delete_sucess);
                // deleteAdapter is non-null when the pending delete came from onImageDelete. The
                // item leaves the grid and its ImageData leaves the section's list at the same
                // index, which keeps loaded positions aligned. Deleting position 0 of ids 7 and 12
                // leaves 12 at position 0 in both.
                if (deleteAdapter != null) {
                    deleteAdapter.removeItem(deletePosition);
                    deleteImages.remove(deletePosition);
                    deleteAdapter = null;
                }
                // pendingLayout is non-null when the delete came from deleteVoice. GONE here
                // differs from the INVISIBLE used for a local delete; onRecordConfirmed treats both as
                // hidden when a new recording is kept.
                if (pendingLayout != null) {// 如果是删除音频
                    if (pendingLayout.getVisibility() != View.GONE) {
                        pendingLayout.setVisibility(View.GONE);
                    }
                    // Clearing the section's path lets its record button start a new recording
                    // instead of prompting for a delete.
                    if (pendingLayout == clinicalManifestationsLayout) {
                        clinicalVoicePath = null;
                    } else if (pendingLayout == inspectionLayout) {
                        inspectionVoicePath = null;
                    } else if (pendingLayout == diagnosisLayout) {
                        diagnosisVoicePath = null;
                    } else if (pendingLayout == dischargeLayout) {
                        dischargeVoicePath = null;
                    } else if (pendingLayout == issueListLayout) {
                        issueListVoicePath = null;
                    } else if (pendingLayout == remarkLayout) {
                        remarkVoicePath = null;
                    }
                    pendingLayout = null;
                }
            } else {
                // On a rejected delete the pending fields are not cleared, so the image or clip
                // stays on screen and deleteAdapter or pendingLayout remains set.
                ToastUtils.showToast(this, dataResult.codeTxt);
            }
        }
    }

    /**
     * A failed request does nothing here, so any pending delete fields stay as they were.
     */
    @Override
    public void onFailure(int requestCode, o<String> response) {
    }

    @Override
    public void onStart(int requestCode) {
        // Only the details load shows the loading text; the submit and the deletes share the
        // submit text.
        if (requestCode == 66) {// 请求病例详情
            showLoadingRes(R.string.loading, false);
        } else {
            showLoadingRes(R.string.submit_loading, false);
        }
    }

    @Override
    public void onFinish(int requestCode) {
        // Dismisses the loading dialog for whichever request code finished.
        dismissLoading();
    }

    /**
     * Routes taps by view id. Confirm submits, title and hospital open the editor for a result,
     * and date opens the picker. Each section also has play, delete and record buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_person_info_edit_comfirm:// 完成
                // The submit request is built before the title check. When the title is empty, it
                // is left unsent and a prompt names the missing title.
                request = p.a(ApiUrls.UPDATE_CASE_URL + userToken, u.POST);
                request.a("id", caseId);// 病例详情里获取的id
                if (TextUtils.isEmpty(caseTitle)) {
                    ToastUtils.showToast(this, ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string
                                                                                                                                  .case_title));
                } else {
                    request.c("title", caseTitle);
                    // caseTime goes out as the row shows it: dash form or slash form, depending on
                    // whether the date was picked.
                    request.c("caseTime", dateItem.getRightText());
                    LogUtils.info(TAG, "data:" + dateItem.getRightText());
                    if (!TextUtils.isEmpty(hospitalName)) {
                        request.c("hospitalName", hospitalName);
                    }
                    // The path field is reassigned to the adapter's items, so after a submit
                    // onItemClick compares positions against that list.
                    clinicalImagePaths = clinicalAdapter.getItems();
                    for (int i = 0; i < clinicalImagePaths.size(); i++) {
                        // Only paths that exist as local files are uploaded, so loaded images,
                        // whose paths join beforePath and a url, are skipped. The key index is the
                        // position in the whole strip: two loaded images plus one new photo send
                        // only clinicalImg2.
                        File file = new File(clinicalImagePaths.get(i));
                        if (file.exists()) {
                            request.a("clinicalImg" + i, file);
                        }
                        LogUtils.info(TAG, "图片路径：" + clinicalImagePaths.get(i));
                    }
                    // The clip goes out only when its path is an existing local file, so a loaded
                    // clip is not sent again.
                    if (!TextUtils.isEmpty(clinicalVoicePath)) {
                        File clinicalFile = new File(clinicalVoicePath);
                        if (clinicalFile.exists()) {
                            request.a("clinicalVoice", clinicalFile);
                        }
                    }
                    // Text is trimmed and sent only if something remains, so a cleared field adds
                    // no clinicalCareContent at all.
                    String clinicalMessage = clinicalContent.getText().toString().trim();
                    if (!TextUtils.isEmpty(clinicalMessage)) {
                        request.c("clinicalCareContent", clinicalMessage);
                    }
                    // The other five sections repeat the same three steps under their own key
                    // prefixes.
                    inspectionImagePaths = inspectionAdapter.getItems();
                    for (int i = 0; i < inspectionImagePaths.size(); i++) {
                        File file = new File(inspectionImagePaths.get(i));
                        if (file.exists()) {
                            request.a("inspectionImg" + i, file);
                        }
                    }
                    if (!TextUtils.isEmpty(inspectionVoicePath)) {
                        File inspectionFile = new File(inspectionVoicePath);
                        if (inspectionFile.exists()) {
                            request.a("inspectionVoice", inspectionFile);
                        }
                    }
                    String inspectionMessage = inspectionContent.getText().toString().trim();
                    if (!TextUtils.isEmpty(inspectionMessage)) {
                        request.c("inspectionCareContent", inspectionMessage);
                    }
                    // Diagnosis goes out under diagnosticResults keys for its files and under
                    // diagnosticCareContent for its text.
                    diagnosisImagePaths = diagnosisAdapter.getItems();
                    for (int i = 0; i < diagnosisImagePaths.size(); i++) {
                        File file = new File(diagnosisImagePaths.get(i));
                        if (file.exists()) {
                            request.a("diagnosticResultsImg" + i, file);
                        }
                    }
                    if (!TextUtils.isEmpty(diagnosisVoicePath)) {
                        File diagnosisFile = new File(diagnosisVoicePath);
                        if (diagnosisFile.exists()) {
                            request.a("diagnosticResultsVoice", diagnosisFile);
                        }
                    }
                    String diagnosisMessage = diagnosisContent.getText().toString().trim();
                    if (!TextUtils.isEmpty(diagnosisMessage)) {
                        request.c("diagnosticCareContent", diagnosisMessage);
                    }
                    dischargeImagePaths = dischargeAdapter.getItems();
                    for (int i = 0; i < dischargeImagePaths.size(); i++) {
                        if (new File(dischargeImagePaths.get(i)).exists()) {
                            request.a("dischargeReportImg" + i, new File(dischargeImagePaths.get(i)));
                        }
                    }
                    if (!TextUtils.isEmpty(dischargeVoicePath)) {
                        File dischargeFile = new File(dischargeVoicePath);
                        if (dischargeFile.exists()) {
                            request.a("dischargeReportVoice", dischargeFile);
                        }
                    }
                    String dischargeMessage = dischargeContent.getText().toString().trim();
                    if (!TextUtils.isEmpty(dischargeMessage)) {
                        request.c("dischargeReportCareContent", dischargeMessage);
                    }
                    // The issue list goes out under drugList keys, matching drugListContent in the
                    // details response.
                    issueListImagePaths = issueListAdapter.getItems();
                    for (int i = 0; i < issueListImagePaths.size(); i++) {
                        File file = new File(issueListImagePaths.get(i));
                        if (file.exists()) {
                            request.a("drugListImg" + i, file);
                        }
                    }
                    if (!TextUtils.isEmpty(issueListVoicePath)) {
                        File issueListFile = new File(issueListVoicePath);
                        if (issueListFile.exists()) {
                            request.a("drugListVoice", issueListFile);
                        }
                    }
                    String drugListMessage = issueListContent.getText().toString().trim();
                    if (!TextUtils.isEmpty(drugListMessage)) {
                        request.c("drugListCareContent", drugListMessage);
                    }
                    remarkImagePaths = remarkAdapter.getItems();
                    for (int i = 0; i < remarkImagePaths.size(); i++) {
                        File file = new File(remarkImagePaths.get(i));
                        if (file.exists()) {
                            request.a("remarkImg" + i, file);
                        }
                    }
                    if (!TextUtils.isEmpty(remarkVoicePath)) {
                        File remarkFile = new File(remarkVoicePath);
                        if (remarkFile.exists()) {
                            request.a("remarkVoice", remarkFile);
                        }
                    }
                    String remarkMessage = remarkContent.getText().toString().trim();
                    if (!TextUtils.isEmpty(remarkMessage)) {
                        request.c("remarkCareContent", remarkMessage);
                    }
                    // Sent with code 67, so onSuccess notifies observers and closes the screen on
                    // success.
                    sendRequest(67, request, this);//  请求编辑病例的提交接口
                }
                break;
            case R.id.activity_editor_case_title:// 标题
                // Request code 67 here is an activity request code, separate from network code 67;
                // onActivityResult reads the new title from intentData.
                intent.setClass(this, PersonInfoEditActivity.class);
                intent.putExtra("intentType", 67);
                startActivityForResult(intent, 67);
                break;
            case R.id.activity_editor_case_date:// 选择日期
                // Passes currentDate, fixed when initData ran, rather than the date the row
                // currently shows.
                datePicker.show(currentDate);
                break;
            case R.id.activity_editor_case_hospital_name:// 所在医院
                // Uses the same reused intent with intentType 52; the result comes back to
                // onActivityResult under 52.
                intent.putExtra("intentType", 52);
                intent.setClass(this, PersonInfoEditActivity.class);
                startActivityForResult(intent, 52);
                break;
            case R.id.activity_editor_case_clinical_manifestations_play:// 点击临床症状的播放
                // playViewId is set before playVoice because both playVoice and the later
                // onPlayStarted callback read it to find the section.
                playViewId = clinicalPlay.getId();
                playVoice();
                break;
            case R.id.activity_editor_case_clinical_manifestations_delete:// 点击临床症状的删除
                // The current path decides, inside deleteVoice, whether the delete is local or
                // goes to the server.
                deleteVoice(clinicalManifestationsLayout, clinicalVoicePath);
                break;
            case R.id.activity_editor_case_clinical_manifestations:// 临床症状录音
                // A section holds one clip, so when a path is present the tap offers to delete it
                // and returns without recording. Recording starts only on a later tap once the
                // path is empty: right after a local delete, or after the server delete's 83
                // response.
                if (!TextUtils.isEmpty(clinicalVoicePath)) {
                    new AlertDialog.Builder(this)
                            .setTitle("删除提示")
                            .setMessage("当前音频已存在，是否先删除")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The field is read when the button is pressed, so the path
                                    // passed is the section's path at that moment.
                                    deleteVoice(clinicalManifestationsLayout, clinicalVoicePath);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    return;
                }
                // A random UUID name in the record directory gives each attempt its own file.
                recordFilePath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";// 音频
                audioRecorder = new AudioRecorder(recordFilePath);
                // The tag given here is what onRecordConfirmed switches on to store the new path in this
                // section.
                recordDialog.show(getFragmentManager(), "clinicalManifestationsRecord");
                recordDialog.setCancelable(false);
                // recordState is set to 1 before startRecording so that onMessage's volume polling
                // sees a running recording.
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_editor_case_inspection_inspection_report_play:// 点击检验检查的播放
                playViewId = inspectionPlay.getId();
                playVoice();
                break;
            case R.id.activity_editor_case_inspection_inspection_report_delete:// 点击检验检查的删除
                deleteVoice(inspectionLayout, inspectionVoicePath);
                break;
            case R.id.activity_editor_case_inspection_inspection_report:// 检验检查
                if (!TextUtils.isEmpty(inspectionVoicePath)) {
                    new AlertDialog.Builder(this)
                            .setTitle("删除提示")
                            .setMessage("当前音频已存在，是否先删除")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteVoice(inspectionLayout, inspectionVoicePath);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    return;
                }
                recordFilePath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";// 音频
                audioRecorder = new AudioRecorder(recordFilePath);
                // Each section's tag must match a case in onRecordConfirmed, or a confirmed
                // recording is assigned to no section.
                recordDialog.show(getFragmentManager(), "inspectionInspectionReportRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_editor_case_doctors_diagnosis_play:// 点击医生诊断的播放
                playViewId = diagnosisPlay.getId();
                playVoice();
                break;
            case R.id.activity_editor_case_doctors_diagnosis_delete:// 点击医生诊断的删除
                deleteVoice(diagnosisLayout, diagnosisVoicePath);
                break;
            case R.id.activity_editor_case_doctors_diagnosis:// 医生诊断
                if (!TextUtils.isEmpty(diagnosisVoicePath)) {
                    new AlertDialog.Builder(this)
                            .setTitle("删除提示")
                            .setMessage("当前音频已存在，是否先删除")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteVoice(diagnosisLayout, diagnosisVoicePath);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    return;
                }
                recordFilePath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";// 音频
                audioRecorder = new AudioRecorder(recordFilePath);
                recordDialog.show(getFragmentManager(), "doctorsDiagnosisRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_editor_case_discharge_report_play:// 点击出院报告的播放
                playViewId = dischargePlay.getId();
                playVoice();
                break;
            case R.id.activity_editor_case_discharge_report_delete:// 点击出院报告的删除
                deleteVoice(dischargeLayout, dischargeVoicePath);
                break;
            case R.id.activity_editor_case_discharge_report:// 出院报告
                if (!TextUtils.isEmpty(dischargeVoicePath)) {
                    new AlertDialog.Builder(this)
                            .setTitle("删除提示")
                            .setMessage("当前音频已存在，是否先删除")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteVoice(dischargeLayout, dischargeVoicePath);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    return;
                }
                recordFilePath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";// 音频
                audioRecorder = new AudioRecorder(recordFilePath);
                recordDialog.show(getFragmentManager(), "dischargeReportRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_editor_case_issue_list_play:// 点击开具报告清单的播放
                playViewId = issueListPlay.getId();
                playVoice();
                break;
            case R.id.activity_editor_case_issue_list_delete:// 点击开具报告清单的删除
                deleteVoice(issueListLayout, issueListVoicePath);
                break;
            case R.id.activity_editor_case_issue_list:// 开具报告清单
                if (!TextUtils.isEmpty(issueListVoicePath)) {
                    new AlertDialog.Builder(this)
                            .setTitle("删除提示")
                            .setMessage("当前音频已存在，是否先删除")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteVoice(issueListLayout, issueListVoicePath);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    return;
                }
                recordFilePath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";// 音频
                audioRecorder = new AudioRecorder(recordFilePath);
                recordDialog.show(getFragmentManager(), "issueListRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_editor_case_remark_play:// 点击备注的播放
                playViewId = remarkPlay.getId();
                playVoice();
                break;
            case R.id.activity_editor_case_remark_delete:// 点击备注的删除
                deleteVoice(remarkLayout, remarkVoicePath);
                break;
            case R.id.activity_editor_case_remark:// 备注
                if (!TextUtils.isEmpty(remarkVoicePath)) {
                    new AlertDialog.Builder(this)
                            .setTitle("删除提示")
                            .setMessage("当前音频已存在，是否先删除")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteVoice(remarkLayout, remarkVoicePath);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    return;
                }
                recordFilePath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";// 音频
                audioRecorder = new AudioRecorder(recordFilePath);
                recordDialog.show(getFragmentManager(), "remarkRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            default:
                break;
        }
    }

    /**
     * 删除音频
     */
    private void deleteVoice(RelativeLayout pendingLayout, String path) {
        // The parameter shadows the field. this.pendingLayout is what the 83 response reads, while
        // the bare name below is the argument. The field is set first and cleared again when the
        // delete turns out to be local.
        this.pendingLayout = pendingLayout;
        LogUtils.info(TAG, "音频path:" + path);
        // An existing local file is removed on the device; any other path goes to the server
        // branch.
        if (new File(path).exists()) {
            this.pendingLayout = null;
            // Only a visible layout is acted on. It becomes INVISIBLE, and onRecordConfirmed
            // reveals it again after a new recording.
            if (pendingLayout.getVisibility() == View.VISIBLE) {
                pendingLayout.setVisibility(View.INVISIBLE);
                // The path is handed to the recorder of the latest recording, whichever section
                // that recording was for.
                audioRecorder.deleteRecord(path);
                // The section is found by comparing the argument with each layout, and its path is
                // cleared so the record button no longer prompts.
                if (pendingLayout == clinicalManifestationsLayout) {
                    clinicalVoicePath = null;
                } else if (pendingLayout == inspectionLayout) {
                    inspectionVoicePath = null;
                } else if (pendingLayout == diagnosisLayout) {
                    diagnosisVoicePath = null;
                } else if (pendingLayout == dischargeLayout) {
                    dischargeVoicePath = null;
                } else if (pendingLayout == issueListLayout) {
                    issueListVoicePath = null;
                } else if (pendingLayout == remarkLayout) {
                    remarkVoicePath = null;
                }
            }
        } else {// 音频已上传成功的情况，需要进行服务器请求删除
            // The server delete reuses the update endpoint with the same text fields as the
            // submit, no files, and delVoiceIds for this section's clip. With an empty title
            // nothing is sent, and this.pendingLayout stays set.
            request = p.a(ApiUrls.UPDATE_CASE_URL + userToken, u.POST);
            request.a("id", caseId);// 病例详情里获取的id
            if (TextUtils.isEmpty(caseTitle)) {
                ToastUtils.showToast(this, ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string
                                                                                                                              .case_title));
            } else {
                request.c("title", caseTitle);
                // Dashes become slashes here, unlike the submit, which sends the row text as is.
                request.c("caseTime", dateItem.getRightText().replaceAll("-", "/"));
                LogUtils.info(TAG, "data:" + dateItem.getRightText().replaceAll("-", "/"));
                if (!TextUtils.isEmpty(hospitalName)) {
                    request.c("hospitalName", hospitalName);
                }
                String clinicalMessage = clinicalContent.getText().toString().trim();
                if (!TextUtils.isEmpty(clinicalMessage)) {
                    request.c("clinicalCareContent", clinicalMessage);
                }
                String inspectionMessage = inspectionContent.getText().toString().trim();
                if (!TextUtils.isEmpty(inspectionMessage)) {
                    request.c("inspectionCareContent", inspectionMessage);
                }
                String diagnosisMessage = diagnosisContent.getText().toString().trim();
                if (!TextUtils.isEmpty(diagnosisMessage)) {
                    request.c("diagnosticCareContent", diagnosisMessage);
                }
                String dischargeMessage = dischargeContent.getText().toString().trim();
                if (!TextUtils.isEmpty(dischargeMessage)) {
                    request.c("dischargeReportCareContent", dischargeMessage);
                }
                String drugListMessage = issueListContent.getText().toString().trim();
                if (!TextUtils.isEmpty(drugListMessage)) {
                    request.c("drugListCareContent", drugListMessage);
                }
                String remarkMessage = remarkContent.getText().toString().trim();
                if (!TextUtils.isEmpty(remarkMessage)) {
                    request.c("remarkCareContent", remarkMessage);
                }
                // The id is appended to the literal "0" with no separator, so a voice id of 15
                // goes out as "015". Image deletes send "0," followed by the id instead.
                if (clinicalManifestationsLayout == pendingLayout) {// 临床诊断的音频删除
                    request.c("delVoiceIds", "0" + clinicalVoiceId);
                } else if (inspectionLayout == pendingLayout) {// 检验检查的音频删除
                    request.c("delVoiceIds", "0" + inspectionVoiceId);
                } else if (diagnosisLayout == pendingLayout) {// 医生诊断结果的音频删除
                    request.c("delVoiceIds", "0" + diagnosisVoiceId);
                } else if (dischargeLayout == pendingLayout) {// 出院报告的音频删除
                    request.c("delVoiceIds", "0" + dischargeVoiceId);
                } else if (issueListLayout == pendingLayout) {// 开具报告清单的音频删除
                    request.c("delVoiceIds", "0" + issueListVoiceId);
                } else if (remarkLayout == pendingLayout) {// 备注的音频删除
                    request.c("delVoiceIds", "0" + remarkVoiceId);
                }
                // Code 83 sends the response to the branch that hides the layout and clears the
                // section's path.
                sendRequest(83, request, this);//  删除病例详情条目的接口
            }
        }
    }

    /**
     * Stops a running clip when the activity is stopped and puts both animations back on their
     * first frame.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (audioPlayer.isPlaying()) {// 停止播放
            audioPlayer.stop();
            if (currentAnimation != null && currentAnimation.isRunning()) {
                currentAnimation.stop();
                currentAnimation.selectDrawable(0);
            }
            playAnimation.stop();
            playAnimation.selectDrawable(0);
        }
    }

    /**
     * 播放音频
     */
    private void playVoice() {
        // A clip that is already playing is stopped and its animation reset first, so only one
        // clip plays and only one button animates.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (currentAnimation != null && currentAnimation.isRunning()) {
                currentAnimation.stop();
                currentAnimation.selectDrawable(0);
            }
        }
        LogUtils.info(TAG, "开始播放视频");
        // playViewId picks the section's path. The animation starts later, in onPlayStarted, not
        // here.
        if (playViewId == clinicalPlay.getId()) {
            audioPlayer.play(clinicalVoicePath);
        } else if (playViewId == inspectionPlay.getId()) {
            audioPlayer.play(inspectionVoicePath);
        } else if (playViewId == diagnosisPlay.getId()) {
            audioPlayer.play(diagnosisVoicePath);
        } else if (playViewId == dischargePlay.getId()) {
            audioPlayer.play(dischargeVoicePath);
        } else if (playViewId == issueListPlay.getId()) {
            audioPlayer.play(issueListVoicePath);
        } else if (playViewId == remarkPlay.getId()) {
            audioPlayer.play(remarkVoicePath);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only message 1 is handled: the volume poll during recording.
        switch (msg.what) {
            case 1:
                if (recordState == 1) {
                    volume = audioRecorder.getVolume();
                    LogUtils.info(TAG, "音量：" + volume);
                    // The amplitude picks one of six icons by range. 1500 falls between 1000 and
                    // 2000 and shows chat_icon_voice3, while a value of 0 or below leaves the icon
                    // unchanged.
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
                    // The amplitude is polled every 500 ms while recordState stays 1. onCancel and
                    // onRecordConfirmed set it to 0, and the next message then clears pending ones instead
                    // of rescheduling.
                    messageHandler.sendEmptyMessageDelayed(1, 500);
                } else {
                    messageHandler.removeMessages(1);
                }
                break;
        }
    }

    @Override
    public void onCancel(Dialog dialog) {
        // Discarding a recording leaves the section's previous path untouched; only the new file
        // is deleted.
        stopRecording();
        recordState = 0;
        File file = new File(recordFilePath);
        if (file.exists()) {
            file.delete();
        }
        volume = 0;
        dialog.dismiss();
    }

    @Override
    public void onRecordConfirmed(Dialog dialog) {//录音的确定键
        stopRecording();
        recordState = 0;
        // The dialog's tag is the one given to show() in onClick, so it names the section whose
        // record button started this recording.
        switch (recordDialog.getTag()) {
            case "clinicalManifestationsRecord":
                // The section's previous path is passed to deleteRecord before the new file
                // replaces it. The record button starts a recording only while that path is empty.
                audioRecorder.deleteRecord(clinicalVoicePath);
                clinicalVoicePath = recordFilePath;
                LogUtils.info(TAG, "录制成功");
                if (clinicalManifestationsLayout.getVisibility() == View.GONE || clinicalManifestationsLayout.getVisibility() == View
                        .INVISIBLE) {
                    clinicalManifestationsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "inspectionInspectionReportRecord":
                audioRecorder.deleteRecord(inspectionVoicePath);
                inspectionVoicePath = recordFilePath;
                if (inspectionLayout.getVisibility() == View.GONE || inspectionLayout.getVisibility() == View.INVISIBLE) {
                    inspectionLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "doctorsDiagnosisRecord":
                audioRecorder.deleteRecord(diagnosisVoicePath);
                diagnosisVoicePath = recordFilePath;
                if (diagnosisLayout.getVisibility() == View.GONE || diagnosisLayout.getVisibility() == View.INVISIBLE) {
                    diagnosisLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "dischargeReportRecord":
                audioRecorder.deleteRecord(dischargeVoicePath);
                dischargeVoicePath = recordFilePath;
                if (dischargeLayout.getVisibility() == View.GONE || dischargeLayout.getVisibility() == View.INVISIBLE) {
                    dischargeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "issueListRecord":
                audioRecorder.deleteRecord(issueListVoicePath);
                issueListVoicePath = recordFilePath;
                if (issueListLayout.getVisibility() == View.GONE || issueListLayout.getVisibility() == View.INVISIBLE) {
                    issueListLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "remarkRecord":
                audioRecorder.deleteRecord(remarkVoicePath);
                remarkVoicePath = recordFilePath;
                if (remarkLayout.getVisibility() == View.GONE || remarkLayout.getVisibility() == View.INVISIBLE) {
                    remarkLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        // volume is reset so that the next recording starts without the last reading.
        volume = 0;
        dialog.dismiss();
    }

    /**
     * One watcher is shared by all six fields, and only afterTextChanged does any work.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (clinicalContent.hasFocus()) {// 临床诊断
                // One watcher serves all six fields, so focus decides whose counter is updated,
                // not the field whose text changed. Text set from code, as in onSuccess,
                // therefore has its counter set there directly.
                clinicalContent.removeTextChangedListener(textWatcher);
                // Typing a fifth character into the focused field formats max_text with 5.
                clinicalNum.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                clinicalContent.addTextChangedListener(textWatcher);
            } else if (inspectionContent.hasFocus()) {// 检验检查报告
                inspectionContent.removeTextChangedListener(textWatcher);
                inspectionNum.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                inspectionContent.addTextChangedListener(textWatcher);
            } else if (diagnosisContent.hasFocus()) {// 医生诊断结果
                diagnosisContent.removeTextChangedListener(textWatcher);
                diagnosisNum.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                diagnosisContent.addTextChangedListener(textWatcher);
            } else if (dischargeContent.hasFocus()) {// 出院报告
                dischargeContent.removeTextChangedListener(textWatcher);
                dischargeNum.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                dischargeContent.addTextChangedListener(textWatcher);
            } else if (issueListContent.hasFocus()) {// 开具报告清单
                issueListContent.removeTextChangedListener(textWatcher);
                issueListNum.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                issueListContent.addTextChangedListener(textWatcher);
            } else if (remarkContent.hasFocus()) {// 备注
                remarkContent.removeTextChangedListener(textWatcher);
                remarkNum.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                remarkContent.addTextChangedListener(textWatcher);
            }
        }
    };

    @Override
    public void onItemClick(ViewGroup parent, View itemView, int position) {
        LogUtils.info(TAG, "position:" + position);
        // Switches on the strip's view id. requestImageType is set first in every case so that the
        // photo result reaches the right section.
        switch (parent.getId()) {
            case R.id.activity_editor_case_clinical_manifestations_images_list:// 临床症状照片
                requestImageType = 68;
                // A position equal to the path count is the cell after the last image, which opens
                // the photo choice; any smaller position previews that image.
                if (position == clinicalImagePaths.size()) {// 打开选择照片弹框
                    // The number left to pick is the cap minus the images already in the strip,
                    // never below 0: with a cap of 9 and 4 images, maxSelectCount becomes 5. The
                    // count is also stored for addImages.
                    clinicalImageCount = clinicalAdapter.getItems().size();
                    if (clinicalImageCount < Constants.MAX_IMAGE_COUNT) {
                        maxSelectCount = Constants.MAX_IMAGE_COUNT - clinicalImageCount;
                    } else {
                        maxSelectCount = 0;
                    }
                    showPhotoPopup(itemView);
                } else {// 打开照片预览
                    // The preview gets the tapped index and this section's full path list.
                    openPreview(position, clinicalImagePaths);
                }
                break;
            case R.id.activity_editor_case_inspection_inspection_report_images_list:// 检验检查报告照片
                requestImageType = 69;
                if (position == inspectionImagePaths.size()) {// 打开选择照片弹框
                    inspectionImageCount = inspectionAdapter.getItems().size();
                    if (inspectionImageCount < Constants.MAX_IMAGE_COUNT) {
                        maxSelectCount = Constants.MAX_IMAGE_COUNT - inspectionImageCount;
                    } else {
                        maxSelectCount = 0;
                    }
                    showPhotoPopup(itemView);
                } else {// 打开照片预览
                    openPreview(position, inspectionImagePaths);
                }
                break;
            case R.id.activity_editor_case_doctors_diagnosis_images_list:// 医生诊断结果照片
                requestImageType = 70;
                if (position == diagnosisImagePaths.size()) {// 打开选择照片弹框
                    diagnosisImageCount = diagnosisAdapter.getItems().size();
                    if (diagnosisImageCount < Constants.MAX_IMAGE_COUNT) {
                        maxSelectCount = Constants.MAX_IMAGE_COUNT - diagnosisImageCount;
                    } else {
                        maxSelectCount = 0;
                    }
                    showPhotoPopup(itemView);
                } else {// 打开照片预览
                    openPreview(position, diagnosisImagePaths);
                }
                break;
            case R.id.activity_editor_case_discharge_report_images_list:// 出院报告照片
                requestImageType = 71;
                if (position == dischargeImagePaths.size()) {// 打开选择照片弹框
                    dischargeImageCount = dischargeAdapter.getItems().size();
                    if (dischargeImageCount < Constants.MAX_IMAGE_COUNT) {
                        maxSelectCount = Constants.MAX_IMAGE_COUNT - dischargeImageCount;
                    } else {
                        maxSelectCount = 0;
                    }
                    showPhotoPopup(itemView);
                } else {// 打开照片预览
                    openPreview(position, dischargeImagePaths);
                }
                break;
            case R.id.activity_editor_case_issue_list_images_list:// 开具报告清单照片
                requestImageType = 72;
                if (position == issueListImagePaths.size()) {// 打开选择照片弹框
                    issueListImageCount = issueListAdapter.getItems().size();
                    if (issueListImageCount < Constants.MAX_IMAGE_COUNT) {
                        maxSelectCount = Constants.MAX_IMAGE_COUNT - issueListImageCount;
                    } else {
                        maxSelectCount = 0;
                    }
                    showPhotoPopup(itemView);
                } else {// 打开照片预览
                    openPreview(position, issueListImagePaths);
                }
                break;
            case R.id.activity_editor_case_remark_images_list:// 备注照片
                requestImageType = 73;
                if (position == remarkImagePaths.size()) {// 打开选择照片弹框
                    remarkImageCount = remarkAdapter.getItems().size();
                    if (remarkImageCount < Constants.MAX_IMAGE_COUNT) {
                        maxSelectCount = Constants.MAX_IMAGE_COUNT - remarkImageCount;
                    } else {
                        maxSelectCount = 0;
                    }
                    showPhotoPopup(itemView);
                } else {// 打开照片预览
                    openPreview(position, remarkImagePaths);
                }
                break;
            default:
                break;
        }
    }

    /**
     * intent is reused, so extras set for earlier launches remain on it. Here the position
     * goes as "intentId" and the paths as a JSON list.
     */
    private void openPreview(int position, List<String> imagePaths) {
        intent.putExtra("intentId", position);
        intent.putExtra("images", JsonUtils.toJsonList(imagePaths));
        intent.setClass(this, PreImageActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info("设置头像", "requestCode：" + requestCode + "  resultCode：" + resultCode);
        // Only RESULT_OK results are handled, so a cancelled camera, gallery or editor changes
        // nothing. Request codes 52 and 67 here are activity codes, separate from the network
        // codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 跳转拍照回调的结果
                    // The photo path is rebuilt from photoSaveDir and photoFileName rather than
                    // read from data.
                    photoPath = photoSaveDir + "/imgs/" + photoFileName;
                    // Compression runs before the path is added to the strip.
                    BitmapUtils.compressImage(photoPath);
                    // requestImageType, set when the add cell was tapped, picks the section; any
                    // value outside 68 to 73 adds nothing.
                    if (requestImageType == 68) {
                        addImage(clinicalAdapter, clinicalImagesList, clinicalImagePaths, photoPath);
                    } else if (requestImageType == 69) {
                        addImage(inspectionAdapter, inspectionImagesList, inspectionImagePaths, photoPath);
                    } else if (requestImageType == 70) {
                        addImage(diagnosisAdapter, diagnosisImagesList, diagnosisImagePaths, photoPath);
                    } else if (requestImageType == 71) {
                        addImage(dischargeAdapter, dischargeImagesList, dischargeImagePaths, photoPath);
                    } else if (requestImageType == 72) {
                        addImage(issueListAdapter, issueListImagesList, issueListImagePaths, photoPath);
                    } else if (requestImageType == 73) {
                        addImage(remarkAdapter, remarkImagesList, remarkImagePaths, photoPath);
                    }
                    break;
                case 0:// 选择相册回调的结果
                    // The gallery's picks arrive under select_result, and each one is compressed
                    // before the whole list is added.
                    List<String> selectedPaths = data.getStringArrayListExtra("select_result");
                    for (String path : selectedPaths) {
                        LogUtils.info(TAG, "返回的图片路径:" + path);
                        BitmapUtils.compressImage(path);
                    }
                    if (requestImageType == 68) {
                        // The count saved in onItemClick is passed along but is only logged.
                        addImages(clinicalAdapter, clinicalImagesList, clinicalImageCount, clinicalImagePaths, selectedPaths);
                    } else if (requestImageType == 69) {
                        addImages(inspectionAdapter, inspectionImagesList, inspectionImageCount, inspectionImagePaths, selectedPaths);
                    } else if (requestImageType == 70) {
                        addImages(diagnosisAdapter, diagnosisImagesList, diagnosisImageCount, diagnosisImagePaths, selectedPaths);
                    } else if (requestImageType == 71) {
                        addImages(dischargeAdapter, dischargeImagesList, dischargeImageCount, dischargeImagePaths, selectedPaths);
                    } else if (requestImageType == 72) {
                        addImages(issueListAdapter, issueListImagesList, issueListImageCount, issueListImagePaths, selectedPaths);
                    } else if (requestImageType == 73) {
                        addImages(remarkAdapter, remarkImagesList, remarkImageCount, remarkImagePaths, selectedPaths);
                    }
                    break;
                case 52:// 所在医院
                    // Both editor results come back in intentData. The hospital also becomes
                    // hospitalName, so the next update request includes it.
                    final String result = data.getStringExtra("intentData");
                    LogUtils.info(TAG, "result:" + result);
                    hospitalItem.setRightText(result);
                    hospitalName = result;
                    break;
                case 67:// 标题
                    caseTitle = data.getStringExtra("intentData");
                    LogUtils.info(TAG, "title:" + caseTitle);
                    titleItem.setRightText(caseTitle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 添加一张图片
     */
    private void addImage(ImageGridAdapter imageAdapter, RecyclerView imagesList, List<String> images, String path) {
        imageAdapter.addItem(path);
        // Scrolling to the path count targets the cell after the new image, e.g. position 3 once
        // three images are shown.
        imagesList.smoothScrollToPosition(images.size());
    }

    /**
     * 添加多张图片
     */
    private void addImages(ImageGridAdapter imageAdapter, RecyclerView imagesList, int imageCount, List<String> images, List<String> paths) {
        // Selected paths are appended in order; imageCount is only logged.
        imageAdapter.addItems(paths);
        LogUtils.info(TAG, "itemCount:" + imageCount);
        imagesList.smoothScrollToPosition(images.size());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When a clip ends, both animations go back to frame 0; after onPlayStarted, they are the
        // same drawable.
        if (currentAnimation != null && currentAnimation.isRunning()) {
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);
        }
        if (playAnimation != null) {
            playAnimation.stop();
            playAnimation.selectDrawable(0);
        }
    }

    @Override
    public void onPlayStarted() {
        // The play button named by playViewId supplies the animation, so its background must be an
        // AnimationDrawable for the cast. The animation is also stored in currentAnimation so that
        // the next playVoice can stop it.
        if (playViewId == clinicalPlay.getId()) {
            playAnimation = (AnimationDrawable) clinicalPlay.getBackground();
        } else if (playViewId == inspectionPlay.getId()) {
            playAnimation = (AnimationDrawable) inspectionPlay.getBackground();
        } else if (playViewId == diagnosisPlay.getId()) {
            playAnimation = (AnimationDrawable) diagnosisPlay.getBackground();
        } else if (playViewId == dischargePlay.getId()) {
            playAnimation = (AnimationDrawable) dischargePlay.getBackground();
        } else if (playViewId == issueListPlay.getId()) {
            playAnimation = (AnimationDrawable) issueListPlay.getBackground();
        } else if (playViewId == remarkPlay.getId()) {
            playAnimation = (AnimationDrawable) remarkPlay.getBackground();
        }
        playAnimation.start();
        currentAnimation = playAnimation;
    }

    @Override
    public void onPlayError() {
        ToastUtils.showToast(this, "音频错误");
    }

    @Override
    public void onImageDelete(ImageGridAdapter imageAdapter, final int position) {
        // Position and adapter are stored before the title check, so they are set even when no
        // request is sent.
        deletePosition = position;
        deleteAdapter = imageAdapter;
        // The delete reuses the update endpoint with the current texts and no files, plus
        // delImgIds for the tapped image.
        request = p.a(ApiUrls.UPDATE_CASE_URL + userToken, u.POST);
        request.a("id", caseId);// 病例详情里获取的id
        if (TextUtils.isEmpty(caseTitle)) {
            ToastUtils.showToast(this, ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string
                                                                                                                          .case_title));
        } else {
            request.c("title", caseTitle);
            // Dashes become slashes here, as in deleteVoice.
            request.c("caseTime", dateItem.getRightText().replaceAll("-", "/"));
            LogUtils.info(TAG, "data:" + dateItem.getRightText().replaceAll("-", "/"));
            if (!TextUtils.isEmpty(hospitalName)) {
                request.c("hospitalName", hospitalName);
            }
            String clinicalMessage = clinicalContent.getText().toString().trim();
            if (!TextUtils.isEmpty(clinicalMessage)) {
                request.c("clinicalCareContent", clinicalMessage);
            }
            String inspectionMessage = inspectionContent.getText().toString().trim();
            if (!TextUtils.isEmpty(inspectionMessage)) {
                request.c("inspectionCareContent", inspectionMessage);
            }
            String diagnosisMessage = diagnosisContent.getText().toString().trim();
            if (!TextUtils.isEmpty(diagnosisMessage)) {
                request.c("diagnosticCareContent", diagnosisMessage);
            }
            String dischargeMessage = dischargeContent.getText().toString().trim();
            if (!TextUtils.isEmpty(dischargeMessage)) {
                request.c("dischargeReportCareContent", dischargeMessage);
            }
            String drugListMessage = issueListContent.getText().toString().trim();
            if (!TextUtils.isEmpty(drugListMessage)) {
                request.c("drugListCareContent", drugListMessage);
            }
            String remarkMessage = remarkContent.getText().toString().trim();
            if (!TextUtils.isEmpty(remarkMessage)) {
                request.c("remarkCareContent", remarkMessage);
            }
            // The loaded images come first in each grid, so the tapped position indexes the
            // section's image list; its id is sent after the literal "0,".
            if (clinicalAdapter == imageAdapter) {
                deleteImages = clinicalImages;
            } else if (inspectionAdapter == imageAdapter) {
                deleteImages = inspectionImages;
            } else if (diagnosisAdapter == imageAdapter) {
                deleteImages = diagnosisImages;
            } else if (dischargeAdapter == imageAdapter) {
                deleteImages = dischargeImages;
            } else if (issueListAdapter == imageAdapter) {
                deleteImages = issueListImages;
            } else if (remarkAdapter == imageAdapter) {
                deleteImages = remarkImages;
            }
            // For loaded ids 7 and 12 and a tap on position 1, delImgIds is "0,12".
            request.c("delImgIds", "0," + deleteImages.get(position).id);
            // Code 83 sends the response to the branch that removes the item from deleteAdapter
            // and deleteImages.
            sendRequest(83, request, this);//  删除病例详情条目的接口
            LogUtils.info(TAG, "addImagesAdapter:" + imageAdapter);
        }
    }
}
