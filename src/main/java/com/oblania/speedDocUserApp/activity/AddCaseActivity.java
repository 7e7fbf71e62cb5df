/*
 * Builds and submits a medical case form with six sections, each taking typed text, a capped
 * number of images and one voice clip, plus a hospital name, a title and a date. Tapping a section
 * icon opens a record dialog whose tag names the section. Confirming stores the new recording path
 * in that section's voice field, while the message handler polls recorder volume every 500 ms to
 * redraw the dialog's level icon. Image taps set pickTarget so that onActivityResult knows which
 * strip gets the returned images, and hospital and title come back from an edit screen by request
 * code. On confirm, title, a user-picked date and hospital are checked in that order, then every
 * section's images, clip and text go into one request sent with the stored user token, and a
 * success code closes the screen and notifies observers.
 */
package com.oblania.speedDocUserApp.activity;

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
import com.oblania.speedDocUserApp.util.SpanUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.DateTimeSelector;
import com.oblania.speedDocUserApp.widget.EmojiEditText;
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
 * The activity is its own listener for clicks, adapter item taps, handler messages, network
 * callbacks, playback events and record dialog events, so each callback has to work out the
 * section itself from a view id, the dialog tag, lastPlayId or pickTarget.
 */
public class AddCaseActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, RecyclerBaseAdapter.OnItemClickListener, BaseActivity.MessageHandler.MessageListener, ResponseCallback<Result<String>>,AudioPlayer.PlaybackCallback,RecordDialog.RecordCallback {
    private static final String TAG = AddCaseActivity.class.getSimpleName();
    /**
     * Tapping one of these icons starts a fresh recording for its section.
     */
    private ImageView clinicalManifestationsIcon;
    private ImageView inspectionReportIcon;
    private ImageView doctorsDiagnosisIcon;
    private ImageView dischargeReportIcon;
    private ImageView issueListIcon;
    private ImageView remarkIcon;

    /**
     * Rows holding a section's play and delete buttons; a row is VISIBLE only while its section
     * has a confirmed clip, shown by onRecordConfirmed and hidden again by the matching delete
     * button.
     */
    private RelativeLayout clinicalManifestationsRela;
    private RelativeLayout inspectionReportRela;
    private RelativeLayout doctorsDiagnosisRela;
    private RelativeLayout dischargeReportRela;
    private RelativeLayout issueListRela;
    private RelativeLayout remarkRela;

    /**
     * Play buttons; their ids are stored in lastPlayId to mark the section, and onPlayStarted
     * casts each background to AnimationDrawable, so these backgrounds must be animation
     * drawables.
     */
    private ImageView clinicalManifestationsPlay;
    private ImageView inspectionReportPlay;
    private ImageView doctorsDiagnosisPlay;
    private ImageView dischargeReportPlay;
    private ImageView issueListPlay;
    private ImageView remarkPlay;

    /**
     * Delete buttons remove the section's clip file and null its voice path, acting only while the
     * row is visible.
     */
    private ImageView clinicalManifestationsDelete;
    private ImageView inspectionReportDelete;
    private ImageView doctorsDiagnosisDelete;
    private ImageView dischargeReportDelete;
    private ImageView issueListDelete;
    private ImageView remarkDelete;

    /**
     * Horizontal image strips; onItemClick switches on the parent's id, which is how a tap is
     * mapped to its section.
     */
    private RecyclerView clinicalImagesList;
    private RecyclerView inspectionImagesList;
    private RecyclerView doctorsDiagnosisImagesList;
    private RecyclerView dischargeReportImagesList;
    private RecyclerView issueListImagesList;
    private RecyclerView remarkImagesList;


    /**
     * Rows whose right-hand text shows the chosen hospital, date and title.
     */
    private ItemView hospitalItem;
    private ItemView dateItem;
    private ItemView titleItem;

    /**
     * Free-text fields; submit sends the trimmed text of a field only when it is nonempty.
     */
    private EmojiEditText clinicalContentEdit;
    private EmojiEditText inspectionContentEdit;
    private EmojiEditText doctorsDiagnosisContentEdit;
    private EmojiEditText dischargeReportContentEdit;
    private EmojiEditText issueListContentEdit;
    private EmojiEditText remarkContentEdit;

    /**
     * Character counters filled through the max_text format string, updated by contentWatcher for
     * whichever field has focus.
     */
    private TextView clinicalCounter;
    private TextView inspectionCounter;
    private TextView doctorsDiagnosisCounter;
    private TextView dischargeReportCounter;
    private TextView issueListCounter;
    private TextView remarkCounter;


    /**
     * Image paths per section; each list is handed to its adapter at creation and read at submit
     * time to attach one file per path.
     */
    private List<String> clinicalImagePaths;
    private List<String> inspectionImagePaths;
    private List<String> doctorsDiagnosisImagePaths;
    private List<String> dischargeReportImagePaths;
    private List<String> issueListImagePaths;
    private List<String> remarkImagePaths;

    /**
     * Submit button; its click runs the validation and request building in onClick.
     */
    private TextView confirmButton;
    /**
     * One adapter per strip, each built over the matching path list and reporting taps to
     * onItemClick.
     */
    private ImageGridAdapter clinicalAdapter;
    private ImageGridAdapter inspectionAdapter;
    private ImageGridAdapter doctorsDiagnosisAdapter;
    private ImageGridAdapter dischargeReportAdapter;
    private ImageGridAdapter issueListAdapter;
    private ImageGridAdapter remarkAdapter;

    /**
     * A single Intent reused for every screen started from here; each launch sets its own class
     * and extras on this same object.
     */
    private Intent intent;
    /**
     * Set only when the user picks a date in the selector; submit refuses to go on while it is
     * false, even though the current date is already shown.
     */
    private boolean timeChosen;
    /**
     * Read from shared preferences in initData with an empty-string default and appended to the
     * submit URL.
     */
    private String userToken;
    /**
     * Set from a result with request code 52 only when that result is nonempty; submit requires
     * it.
     */
    private String hospitalName;
    /**
     * Set from a result with request code 67 with no emptiness check, so a null or empty result
     * clears it and submit then asks for a title again.
     */
    private String caseTitle;
    /**
     * Start time formatted once in initData as yyyy-MM-dd HH:mm; later picks do not change it, so
     * the picker always opens on it.
     */
    private String caseDate;

    /**
     * One dialog reused for all six sections; the tag passed to show tells onRecordConfirmed which
     * section the clip belongs to.
     */
    private RecordDialog recordDialog;
    /**
     * 1 while recording and 0 after confirm or cancel; the volume polling loop in onMessage keeps
     * running only while this is 1.
     */
    private int recordState;
    /**
     * Last sampled volume, reset to 0 whenever the dialog closes.
     */
    private double recordVolume;

    /**
     * Written on every strip tap, preview taps included, and read later in onActivityResult, so
     * the most recent tap decides where returned images go.
     */
    private int pickTarget;
    /**
     * Path of the last single-image result, built from the inherited photoSaveDir and
     * photoFileName.
     */
    private String imagePath;

    /**
     * Image count per section, taken from the adapter when the add cell is tapped; it sets
     * maxSelectCount and is passed along to appendImages.
     */
    private int clinicalImageCount;
    private int inspectionImageCount;
    private int doctorsDiagnosisImageCount;
    private int dischargeReportImageCount;
    private int issueListImageCount;
    private int remarkImageCount;


    /**
     * Tip text whose first characters are coloured red in initData.
     */
    private TextView tipsText;
    /**
     * Date-only picker opened from the date row.
     */
    private DateTimeSelector datePicker;
    /**
     * Path of the confirmed clip per section, null when there is none; a new confirm deletes the
     * old file before replacing the path, and submit attaches the file only when the path is
     * nonempty.
     */
    private String clinicalVoicePath;
    private String inspectionVoicePath;
    private String doctorsDiagnosisVoicePath;
    private String dischargeReportVoicePath;
    private String issueListVoicePath;

    /**
     * File for the recording in progress: a random UUID plus .amr in the record directory, new for
     * each recording, so a cancel deletes only the unconfirmed file.
     */
    private String recordPath;
    private String remarkVoicePath;
    /**
     * Assigned in onPlayStarted from the tapped play button's background.
     */
    private AnimationDrawable currentAnimation; // 当前的播放动画
    /**
     * Equal to currentAnimation after a clip starts, so the next playRecord can reset the previous
     * button before a new one begins.
     */
    private AnimationDrawable lastAnimation; //上一次播放动画
    /**
     * Created in initData with this activity in both arguments; the activity implements the
     * playback callback interface.
     */
    private AudioPlayer voicePlayer;
    /**
     * Id of the last tapped play button; playRecord and onPlayStarted both compare it with each
     * button's id to pick the clip and the animation.
     */
    private int lastPlayId;

    /**
     * Submit request, rebuilt from scratch on every confirm tap.
     */
    private l<Result<String>> submitRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_case;
    }

    /**
     * Binds every view field; initData and initListeners dereference these fields, so this must
     * have run before them.
     */
    @Override
    protected void initViews() {
        tipsText = findViewById(R.id.activity_add_case_tips);
        confirmButton = findView(R.id.activity_person_info_edit_comfirm);

        clinicalManifestationsIcon = findView(R.id.activity_add_case_clinical_manifestations);
        inspectionReportIcon = findView(R.id.activity_add_case_inspection_inspection_report);
        doctorsDiagnosisIcon = findView(R.id.activity_add_case_doctors_diagnosis);
        dischargeReportIcon = findView(R.id.activity_add_case_discharge_report);
        issueListIcon = findView(R.id.activity_add_case_issue_list);
        remarkIcon = findView(R.id.activity_add_case_remark);

        clinicalManifestationsRela = findView(R.id.activity_add_case_clinical_manifestations_rela);
        inspectionReportRela = findView(R.id.activity_add_case_inspection_inspection_report_rela);
        doctorsDiagnosisRela = findView(R.id.activity_add_case_doctors_diagnosis_rela);
        dischargeReportRela = findView(R.id.activity_add_case_discharge_report_rela);
        issueListRela = findView(R.id.activity_add_case_issue_list_rela);
        remarkRela = findView(R.id.activity_add_case_remark_rela);

        clinicalManifestationsPlay = findView(R.id.activity_add_case_clinical_manifestations_play);
        inspectionReportPlay = findView(R.id.activity_add_case_inspection_inspection_report_play);
        doctorsDiagnosisPlay = findView(R.id.activity_add_case_doctors_diagnosis_play);
        dischargeReportPlay = findView(R.id.activity_add_case_discharge_report_play);
        issueListPlay = findView(R.id.activity_add_case_issue_list_play);
        remarkPlay = findView(R.id.activity_add_case_remark_play);

        clinicalManifestationsDelete = findView(R.id.activity_add_case_clinical_manifestations_delete);
        inspectionReportDelete = findView(R.id.activity_add_case_inspection_inspection_report_delete);
        doctorsDiagnosisDelete = findView(R.id.activity_add_case_doctors_diagnosis_delete);
        dischargeReportDelete = findView(R.id.activity_add_case_discharge_report_delete);
        issueListDelete = findView(R.id.activity_add_case_issue_list_delete);
        remarkDelete = findView(R.id.activity_add_case_remark_delete);

        clinicalImagesList = findView(R.id.activity_add_case_clinical_manifestations_images_list);
        inspectionImagesList = findView(R.id.activity_add_case_inspection_inspection_report_images_list);
        doctorsDiagnosisImagesList = findView(R.id.activity_add_case_doctors_diagnosis_images_list);
        dischargeReportImagesList = findView(R.id.activity_add_case_discharge_report_images_list);
        issueListImagesList = findView(R.id.activity_add_case_issue_list_images_list);
        remarkImagesList = findView(R.id.activity_add_case_remark_images_list);

        hospitalItem = findView(R.id.activity_add_case_hospital);
        dateItem = findView(R.id.activity_add_case_date);
        titleItem = findView(R.id.activity_add_case_title);
        clinicalContentEdit = findView(R.id.activity_add_case_clinical_manifestations_content);
        clinicalCounter = findView(R.id.activity_add_case_clinical_manifestations_num);
        inspectionContentEdit = findView(R.id.activity_add_case_inspection_inspection_report_content);
        inspectionCounter = findView(R.id.activity_add_case_inspection_inspection_report_num);
        doctorsDiagnosisContentEdit = findView(R.id.activity_add_case_doctors_diagnosis_content);
        doctorsDiagnosisCounter = findView(R.id.activity_add_case_doctors_diagnosis_num);
        dischargeReportContentEdit = findView(R.id.activity_add_case_discharge_report_content);
        dischargeReportCounter = findView(R.id.activity_add_case_discharge_report_num);
        issueListContentEdit = findView(R.id.activity_add_case_issue_list_content);
        issueListCounter = findView(R.id.activity_add_case_issue_list_num);
        remarkContentEdit = findView(R.id.activity_add_case_remark_content);
        remarkCounter = findView(R.id.activity_add_case_remark_num);
    }

    @Override
    protected void initData() {
        // Playback start and error events come back to this activity through the callback
        // argument.
        voicePlayer = new AudioPlayer(this,this);
        recordDialog = new RecordDialog();

        // Inherited picker limits; onItemClick recomputes maxSelectCount per section before each
        // pick, so this value only holds until the first add-cell tap.
        maxSelectCount = Constants.MAX_IMAGE_COUNT;
        selectCountMode = 1;

        // Handler for the volume polling loop; messages reach onMessage only after initListeners
        // registers this activity as its listener.
        messageHandler = new MessageHandler(this);
        // An empty token still builds a URL, just with nothing appended.
        userToken = (String) SharedPrefs.get("userToken", "");

        titleView.setText(R.string.add_case);
        showTypeTitle(R.drawable.add_hospital_card, R.string.model_case);

        // Colours characters 0 up to 5 of the trimmed tip text red; the span end is exclusive, so
        // five characters change colour.
        tipsText.setText(SpanUtils.colorText(tipsText.getText().toString().trim(), 0, 5, ResUtils.getColor(R.color.red_FF2D55)));

        // Shared intent created once here and reused by onClick and openImagePreview.
        intent = new Intent();

        // Every counter starts at zero characters.
        clinicalCounter.setText(String.format(ResUtils.getString(R.string.max_text), 0));
        inspectionCounter.setText(String.format(ResUtils.getString(R.string.max_text), 0));
        doctorsDiagnosisCounter.setText(String.format(ResUtils.getString(R.string.max_text), 0));
        dischargeReportCounter.setText(String.format(ResUtils.getString(R.string.max_text), 0));
        issueListCounter.setText(String.format(ResUtils.getString(R.string.max_text), 0));
        remarkCounter.setText(String.format(ResUtils.getString(R.string.max_text), 0));

        // Hints join the common input prompt with the section's name.
        clinicalContentEdit.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.clinical_manifestations));
        inspectionContentEdit.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.inspection_inspection_report));
        doctorsDiagnosisContentEdit.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.doctors_diagnosis));
        dischargeReportContentEdit.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.discharge_report));
        issueListContentEdit.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.issue_list));
        remarkContentEdit.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.remark));

        // Each strip gets a horizontal linear layout, its own path list and adapter, and a spacing
        // decoration; the same pattern repeats for all six sections below.
        LinearLayoutManager clinicalLayoutManager = new LinearLayoutManager(this);
        clinicalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Spacing is read once in pixels and shared by all six decorations.
        int spacing = getResources().getDimensionPixelSize(R.dimen.recyclerView_space);

        // The adapter receives this list, and onItemClick compares positions against its size to
        // spot the add cell.
        clinicalImagePaths = new ArrayList<>();
        clinicalAdapter = new ImageGridAdapter(this, clinicalImagePaths);
        clinicalImagesList.setLayoutManager(clinicalLayoutManager);
        clinicalImagesList.setAdapter(clinicalAdapter);
        clinicalImagesList.addItemDecoration(new GridItemDecoration(0, spacing, clinicalAdapter));

        LinearLayoutManager inspectionLayoutManager = new LinearLayoutManager(this);
        inspectionLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        inspectionImagePaths = new ArrayList<>();
        inspectionAdapter = new ImageGridAdapter(this, inspectionImagePaths);
        inspectionImagesList.setLayoutManager(inspectionLayoutManager);
        inspectionImagesList.setAdapter(inspectionAdapter);
        inspectionImagesList.addItemDecoration(new GridItemDecoration(0, spacing, inspectionAdapter));

        LinearLayoutManager doctorsDiagnosisLayoutManager = new LinearLayoutManager(this);
        doctorsDiagnosisLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        doctorsDiagnosisImagePaths = new ArrayList<>();
        doctorsDiagnosisAdapter = new ImageGridAdapter(this, doctorsDiagnosisImagePaths);
        doctorsDiagnosisImagesList.setLayoutManager(doctorsDiagnosisLayoutManager);
        doctorsDiagnosisImagesList.setAdapter(doctorsDiagnosisAdapter);
        doctorsDiagnosisImagesList.addItemDecoration(new GridItemDecoration(0, spacing, doctorsDiagnosisAdapter));

        LinearLayoutManager dischargeReportLayoutManager = new LinearLayoutManager(this);
        dischargeReportLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        dischargeReportImagePaths = new ArrayList<>();
        dischargeReportAdapter = new ImageGridAdapter(this, dischargeReportImagePaths);
        dischargeReportImagesList.setLayoutManager(dischargeReportLayoutManager);
        dischargeReportImagesList.setAdapter(dischargeReportAdapter);
        dischargeReportImagesList.addItemDecoration(new GridItemDecoration(0, spacing, dischargeReportAdapter));

        LinearLayoutManager issueListLayoutManager = new LinearLayoutManager(this);
        issueListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        issueListImagePaths = new ArrayList<>();
        issueListAdapter = new ImageGridAdapter(this, issueListImagePaths);
        issueListImagesList.setLayoutManager(issueListLayoutManager);
        issueListImagesList.setAdapter(issueListAdapter);
        issueListImagesList.addItemDecoration(new GridItemDecoration(0, spacing, issueListAdapter));

        LinearLayoutManager remarkLayoutManager = new LinearLayoutManager(this);
        remarkLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        remarkImagePaths = new ArrayList<>();
        remarkAdapter = new ImageGridAdapter(this, remarkImagePaths);
        remarkImagesList.setLayoutManager(remarkLayoutManager);
        remarkImagesList.setAdapter(remarkAdapter);
        remarkImagesList.addItemDecoration(new GridItemDecoration(0, spacing, remarkAdapter));

        // A fixed locale keeps the pattern's output the same whatever the device language is.
        caseDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // Keeps the text before the first space, so the row shows only the yyyy-MM-dd part.
        dateItem.setRightText(caseDate.substring(0,caseDate.indexOf(" ")));

        // On selection the row shows the date part and timeChosen becomes true; the selected
        // string must contain a space, since substring up to indexOf(" ") fails when indexOf
        // returns -1.
        datePicker = new DateTimeSelector(this, new DateTimeSelector.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                dateItem.setRightText(date.substring(0,date.indexOf(" ")));
                timeChosen = true;
            }
        }, "1900-01-01 00:00", caseDate);
        // Looping scroll is turned off and the time columns hidden, so only a calendar date is
        // picked.
        datePicker.setScrollLoop(false);
        datePicker.setShowTime(false);
    }

    @Override
    protected void initListeners() {
        // The inherited header's right text opens the model case screen.
        rightTextView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Without this registration the handler's messages never reach onMessage and the volume
        // icon stays still.
        messageHandler.setListener(this);
        // Dialog cancel and confirm come back to onCancel and onRecordConfirmed.
        recordDialog.setCallback(this);

        clinicalManifestationsIcon.setOnClickListener(this);
        inspectionReportIcon.setOnClickListener(this);
        doctorsDiagnosisIcon.setOnClickListener(this);
        dischargeReportIcon.setOnClickListener(this);
        issueListIcon.setOnClickListener(this);
        remarkIcon.setOnClickListener(this);

        clinicalManifestationsDelete.setOnClickListener(this);
        inspectionReportDelete.setOnClickListener(this);
        doctorsDiagnosisDelete.setOnClickListener(this);
        dischargeReportDelete.setOnClickListener(this);
        issueListDelete.setOnClickListener(this);
        remarkDelete.setOnClickListener(this);

        clinicalManifestationsPlay.setOnClickListener(this);
        inspectionReportPlay.setOnClickListener(this);
        doctorsDiagnosisPlay.setOnClickListener(this);
        dischargeReportPlay.setOnClickListener(this);
        issueListPlay.setOnClickListener(this);
        remarkPlay.setOnClickListener(this);

        // All six adapters share one listener; onItemClick tells them apart by the parent
        // RecyclerView id.
        clinicalAdapter.setOnItemClickListener(this);
        inspectionAdapter.setOnItemClickListener(this);
        doctorsDiagnosisAdapter.setOnItemClickListener(this);
        dischargeReportAdapter.setOnItemClickListener(this);
        issueListAdapter.setOnItemClickListener(this);
        remarkAdapter.setOnItemClickListener(this);

        hospitalItem.setOnClickListener(this);
        dateItem.setOnClickListener(this);
        titleItem.setOnClickListener(this);

        // One watcher serves all six fields; afterTextChanged uses focus to find which counter to
        // update.
        clinicalContentEdit.addTextChangedListener(contentWatcher);
        inspectionContentEdit.addTextChangedListener(contentWatcher);
        doctorsDiagnosisContentEdit.addTextChangedListener(contentWatcher);
        dischargeReportContentEdit.addTextChangedListener(contentWatcher);
        issueListContentEdit.addTextChangedListener(contentWatcher);
        remarkContentEdit.addTextChangedListener(contentWatcher);
    }

    @Override
    public void onClick(View v) {
        // Ids of the icons, play and delete buttons, rows and the submit button each choose a
        // branch.
        switch (v.getId()) {
            case R.id.head_view_right_text:
                // Opens the model case screen with no result expected.
                intent.setClass(this,ModelCaseActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_add_case_hospital:
                // Code 52 is sent both as intentType and as the request code, and onActivityResult
                // case 52 stores the returned text as the hospital name.
                intent.putExtra("intentType", 52);
                intent.setClass(this, PersonInfoEditActivity.class);
                startActivityForResult(intent, 52);
                break;
            case R.id.activity_add_case_date:
                // Opens on caseDate, the start time, not on the last picked date.
                datePicker.show(caseDate);
                break;
            case R.id.activity_add_case_title:
                intent.setClass(this, PersonInfoEditActivity.class);
                // Code 67 travels as intentType and request code; case 67 of onActivityResult
                // stores the returned text as the title.
                intent.putExtra("intentType", 67);
                startActivityForResult(intent, 67);
                break;
            case R.id.activity_add_case_clinical_manifestations:
                // A new UUID file name per recording means a cancelled or replaced clip never
                // overwrites a kept one.
                recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                // A new recorder per recording, so audioRecorder always refers to the latest one,
                // and later clip deletions also go through it.
                audioRecorder = new AudioRecorder(recordPath);
                // Tag clinicalManifestationsRecord sends the confirmed clip to clinicalVoicePath.
                recordDialog.show(getFragmentManager(), "clinicalManifestationsRecord");
                // Not cancelable by back press or an outside touch; onCancel and onRecordConfirmed
                // dismiss the dialog.
                recordDialog.setCancelable(false);
                // Set to 1 before recording starts so the volume loop in onMessage treats the
                // recording as live.
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_add_case_clinical_manifestations_play:
                // lastPlayId must be set before playRecord, which reads it to choose the clip.
                lastPlayId = clinicalManifestationsPlay.getId();
                playRecord();
                break;
            case R.id.activity_add_case_clinical_manifestations_delete:
                // Acts only while the row is visible, that is while a clip exists; the file is
                // removed and the path nulled so submit leaves the clip out.
                if (clinicalManifestationsRela.getVisibility() == View.VISIBLE) {
                    clinicalManifestationsRela.setVisibility(View.INVISIBLE);
                    audioRecorder.deleteRecord(clinicalVoicePath);
                    clinicalVoicePath = null;
                }
                break;
            case R.id.activity_add_case_inspection_inspection_report:
                recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                audioRecorder = new AudioRecorder(recordPath);
                // Tag inspectionInspectionReportRecord sends the confirmed clip to
                // inspectionVoicePath.
                recordDialog.show(getFragmentManager(), "inspectionInspectionReportRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_add_case_inspection_inspection_report_play:
                // Marks the inspection section before playback chooses a clip.
                lastPlayId = inspectionReportPlay.getId();
                playRecord();
                break;
            case R.id.activity_add_case_inspection_inspection_report_delete:
                // Hides the row, deletes the inspection clip and clears its path so nothing is
                // attached at submit.
                if (inspectionReportRela.getVisibility() == View.VISIBLE) {
                    inspectionReportRela.setVisibility(View.INVISIBLE);
                    audioRecorder.deleteRecord(inspectionVoicePath);
                    inspectionVoicePath = null;
                }
                break;
            case R.id.activity_add_case_doctors_diagnosis:
                recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                audioRecorder = new AudioRecorder(recordPath);
                // Tag doctorsDiagnosisRecord sends the confirmed clip to
                // doctorsDiagnosisVoicePath.
                recordDialog.show(getFragmentManager(), "doctorsDiagnosisRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_add_case_doctors_diagnosis_play:
                lastPlayId = doctorsDiagnosisPlay.getId();
                playRecord();
                break;
            case R.id.activity_add_case_doctors_diagnosis_delete:
                // Hides the row, deletes the diagnosis clip and clears its path.
                if (doctorsDiagnosisRela.getVisibility() == View.VISIBLE) {
                    doctorsDiagnosisRela.setVisibility(View.INVISIBLE);
                    audioRecorder.deleteRecord(doctorsDiagnosisVoicePath);
                    doctorsDiagnosisVoicePath = null;
                }
                break;
            case R.id.activity_add_case_discharge_report:
                recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                audioRecorder = new AudioRecorder(recordPath);
                // Tag dischargeReportRecord sends the confirmed clip to dischargeReportVoicePath.
                recordDialog.show(getFragmentManager(), "dischargeReportRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_add_case_discharge_report_play:
                lastPlayId = dischargeReportPlay.getId();
                playRecord();
                break;
            case R.id.activity_add_case_discharge_report_delete:
                // Hides the row, deletes the discharge clip and clears its path.
                if (dischargeReportRela.getVisibility() == View.VISIBLE) {
                    dischargeReportRela.setVisibility(View.INVISIBLE);
                    audioRecorder.deleteRecord(dischargeReportVoicePath);
                    dischargeReportVoicePath = null;
                }
                break;
            case R.id.activity_add_case_issue_list:
                recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                audioRecorder = new AudioRecorder(recordPath);
                // Tag issueListRecord sends the confirmed clip to issueListVoicePath.
                recordDialog.show(getFragmentManager(), "issueListRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_add_case_issue_list_play:
                lastPlayId = issueListPlay.getId();
                playRecord();
                break;
            case R.id.activity_add_case_issue_list_delete:
                // Hides the row, deletes the issue list clip and clears its path.
                if (issueListRela.getVisibility() == View.VISIBLE) {
                    issueListRela.setVisibility(View.INVISIBLE);
                    audioRecorder.deleteRecord(issueListVoicePath);
                    issueListVoicePath = null;
                }
                break;
            case R.id.activity_add_case_remark:
                recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                audioRecorder = new AudioRecorder(recordPath);
                // Tag remarkRecord sends the confirmed clip to remarkVoicePath.
                recordDialog.show(getFragmentManager(), "remarkRecord");
                recordDialog.setCancelable(false);
                recordState = 1;
                startRecording(recordState);
                break;
            case R.id.activity_add_case_remark_play:
                lastPlayId = remarkPlay.getId();
                playRecord();
                break;
            case R.id.activity_add_case_remark_delete:
                // Hides the row, deletes the remark clip and clears its path.
                if (remarkRela.getVisibility() == View.VISIBLE) {
                    remarkRela.setVisibility(View.INVISIBLE);
                    audioRecorder.deleteRecord(remarkVoicePath);
                    remarkVoicePath = null;
                }
                break;
            case R.id.activity_person_info_edit_comfirm:
                // Built with the add-case URL plus the user token, the POST constant and String as
                // the result type; a new request is made on each tap even if validation then
                // fails.
                submitRequest = new JsonRequest<>(ApiUrls.ADD_CASE_URL + userToken, u.POST, String.class);
                // Checks run in order title, then picked date, then hospital, and the first one
                // that fails shows its own toast; the request is sent only when all three pass.
                if (!TextUtils.isEmpty(caseTitle)) {
                    submitRequest.c("title", caseTitle);
                    if (timeChosen) {
                        // Turns the shown yyyy-MM-dd text into yyyy/MM/dd by replacing every
                        // hyphen with a slash.
                        submitRequest.c("caseTime", dateItem.getRightText().replaceAll("-","/"));
                        LogUtils.info(TAG, "data:" + dateItem.getRightText().replaceAll("-","/"));
                        if (!TextUtils.isEmpty(hospitalName)) {
                            submitRequest.c("hospitalName", hospitalName);
                            // Each image gets an indexed key, so three clinical images become
                            // clinicalImg0, clinicalImg1 and clinicalImg2, paired with a File for
                            // each path.
                            for (int i = 0; i < clinicalImagePaths.size(); i++) {
                                submitRequest.a("clinicalImg" + i, new File(clinicalImagePaths.get(i)));
                            }
                            // The clip is attached only when a path is set; a deleted or
                            // never-recorded clip is null and skipped.
                            if (!TextUtils.isEmpty(clinicalVoicePath)) {
                                submitRequest.a("clinicalVoice", new File(clinicalVoicePath));
                            }
                            // Text is trimmed, so a field holding only spaces counts as empty and
                            // is left out.
                            String clinicalContent = clinicalContentEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(clinicalContent)) {
                                submitRequest.c("clinicalCareContent", clinicalContent);
                            }

                            // Inspection images follow the same indexed key pattern with the
                            // inspectionImg prefix.
                            for (int i = 0; i < inspectionImagePaths.size(); i++) {
                                submitRequest.a("inspectionImg" + i, new File(inspectionImagePaths.get(i)));
                            }
                            if (!TextUtils.isEmpty(inspectionVoicePath)) {
                                submitRequest.a("inspectionVoice", new File(inspectionVoicePath));
                            }
                            String inspectionContent = inspectionContentEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(inspectionContent)) {
                                submitRequest.c("inspectionCareContent", inspectionContent);
                            }

                            // The diagnosis section is sent under diagnosticResults and
                            // diagnosticCareContent keys rather than names matching its fields.
                            for (int i = 0; i < doctorsDiagnosisImagePaths.size(); i++) {
                                submitRequest.a("diagnosticResultsImg" + i, new File(doctorsDiagnosisImagePaths.get(i)));
                            }
                            if (!TextUtils.isEmpty(doctorsDiagnosisVoicePath)) {
                                submitRequest.a("diagnosticResultsVoice", new File(doctorsDiagnosisVoicePath));
                            }
                            String doctorsDiagnosisContent = doctorsDiagnosisContentEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(doctorsDiagnosisContent)) {
                                submitRequest.c("diagnosticCareContent", doctorsDiagnosisContent);
                            }

                            // Discharge report images use the dischargeReportImg prefix with the
                            // same indexing.
                            for (int i = 0; i < dischargeReportImagePaths.size(); i++) {
                                submitRequest.a("dischargeReportImg" + i, new File(dischargeReportImagePaths.get(i)));
                            }
                            if (!TextUtils.isEmpty(dischargeReportVoicePath)) {
                                submitRequest.a("dischargeReportVoice", new File(dischargeReportVoicePath));
                            }
                            String dischargeReportContent = dischargeReportContentEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(dischargeReportContent)) {
                                submitRequest.c("dischargeReportCareContent", dischargeReportContent);
                            }

                            // The issue list section is sent under drugList keys for images, clip
                            // and text.
                            for (int i = 0; i < issueListImagePaths.size(); i++) {
                                submitRequest.a("drugListImg" + i, new File(issueListImagePaths.get(i)));
                            }
                            if (!TextUtils.isEmpty(issueListVoicePath)) {
                                submitRequest.a("drugListVoice", new File(issueListVoicePath));
                            }
                            String issueListContent = issueListContentEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(issueListContent)) {
                                submitRequest.c("drugListCareContent", issueListContent);
                            }

                            // Remark images, clip and text use the remark prefix.
                            for (int i = 0; i < remarkImagePaths.size(); i++) {
                                submitRequest.a("remarkImg" + i, new File(remarkImagePaths.get(i)));
                            }
                            if (!TextUtils.isEmpty(remarkVoicePath)) {
                                submitRequest.a("remarkVoice", new File(remarkVoicePath));
                            }
                            String remarkContent = remarkContentEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(remarkContent)) {
                                submitRequest.c("remarkCareContent", remarkContent);
                            }
                            // Sent with what set to 67; the response callbacks here do not branch
                            // on that value.
                            sendRequest(67, submitRequest, this);
                        } else
                            ToastUtils.showToast(this, ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.hospital_name));
                    } else ToastUtils.showToastRes(this, R.string.set_time);
                } else
                    ToastUtils.showToast(this, ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.case_title));

                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(voicePlayer.isPlaying()) {
            voicePlayer.stop();
            if (lastAnimation != null && lastAnimation.isRunning()) {
                lastAnimation.stop();
                lastAnimation.selectDrawable(0);
            }
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);
        }
    }

    /**
     * Stops any clip already playing and resets the previous button's animation, then plays the
     * clip of the section in lastPlayId; the new animation starts later in onPlayStarted.
     */
    private void playRecord() {
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
            // lastAnimation still holds the earlier button's animation here, because onPlayStarted
            // has not yet run for the new clip.
            if (lastAnimation != null && lastAnimation.isRunning()) {
                lastAnimation.stop();
                lastAnimation.selectDrawable(0);
            }
        }
        // Only the matching section's path is played, and an id that matches no button plays
        // nothing.
        if (lastPlayId == clinicalManifestationsPlay.getId()) {
            voicePlayer.play(clinicalVoicePath);
        } else if (lastPlayId == inspectionReportPlay.getId()) {
            voicePlayer.play(inspectionVoicePath);
        } else if (lastPlayId == doctorsDiagnosisPlay.getId()) {
            voicePlayer.play(doctorsDiagnosisVoicePath);
        } else if (lastPlayId == dischargeReportPlay.getId()) {
            voicePlayer.play(dischargeReportVoicePath);
        } else if (lastPlayId == issueListPlay.getId()) {
            voicePlayer.play(issueListVoicePath);
        } else if (lastPlayId == remarkPlay.getId()) {
            voicePlayer.play(remarkVoicePath);
        }
    }

    @Override
    public void onSuccess(int what, o<Result<String>> response) {
        Result<String> result = response.f();
        // "201" is the only code this screen treats as success.
        if (result.reCode.equals("201")) {
            ToastUtils.showToastRes(this, R.string.add_success);
            // Observers are notified with true before the screen finishes.
            EventBus.getInstance().notifyObservers(true);
            finish();
        } else ToastUtils.showToast(this, result.codeTxt);
    }

    @Override
    public void onFailure(int what, o<Result<String>> response) {

    }

    @Override
    public void onStart(int what) {
        // Shows the submit loading dialog, passing false as its second argument, when the request
        // starts.
        showLoadingRes(R.string.submit_loading, false);
    }

    @Override
    public void onFinish(int what) {
        // Closes the loading dialog that onStart opened.
        dismissLoading();
    }

    @Override
    public void onCancel(Dialog dialog) {
        stopRecording();
        recordState = 0;
        // recordPath still points at the file of this cancelled recording, since only an icon tap
        // changes it.
        File file = new File(recordPath);
        if (file.exists()) file.delete();
        recordVolume = 0;
        dialog.dismiss();
    }

    @Override
    public void onRecordConfirmed(Dialog dialog) {
        stopRecording();
        recordState = 0;
        // The tag set when the dialog was shown is the only link back to the section that started
        // this recording.
        switch (recordDialog.getTag()) {
            case "clinicalManifestationsRecord":
                // The old clip is deleted before its path is replaced; once the path changes
                // nothing refers to that file any more.
                audioRecorder.deleteRecord(clinicalVoicePath);
                clinicalVoicePath = recordPath;
                // Shows the play and delete row only if it was hidden, so confirming a second time
                // just swaps the clip.
                if (clinicalManifestationsRela.getVisibility() == View.INVISIBLE) {
                    clinicalManifestationsRela.setVisibility(View.VISIBLE);
                }
                break;
            case "inspectionInspectionReportRecord":
                audioRecorder.deleteRecord(inspectionVoicePath);
                inspectionVoicePath = recordPath;
                if (inspectionReportRela.getVisibility() == View.INVISIBLE) {
                    inspectionReportRela.setVisibility(View.VISIBLE);
                }
                break;
            case "doctorsDiagnosisRecord":
                audioRecorder.deleteRecord(doctorsDiagnosisVoicePath);
                doctorsDiagnosisVoicePath = recordPath;
                if (doctorsDiagnosisRela.getVisibility() == View.INVISIBLE) {
                    doctorsDiagnosisRela.setVisibility(View.VISIBLE);
                }
                break;
            case "dischargeReportRecord":
                audioRecorder.deleteRecord(dischargeReportVoicePath);
                dischargeReportVoicePath = recordPath;
                if (dischargeReportRela.getVisibility() == View.INVISIBLE) {
                    dischargeReportRela.setVisibility(View.VISIBLE);
                }
                break;
            case "issueListRecord":
                audioRecorder.deleteRecord(issueListVoicePath);
                issueListVoicePath = recordPath;
                if (issueListRela.getVisibility() == View.INVISIBLE) {
                    issueListRela.setVisibility(View.VISIBLE);
                }
                break;
            case "remarkRecord":
                audioRecorder.deleteRecord(remarkVoicePath);
                remarkVoicePath = recordPath;
                if (remarkRela.getVisibility() == View.INVISIBLE) {
                    remarkRela.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Volume is reset so the next recording starts from 0.
        recordVolume = 0;
        dialog.dismiss();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // After confirm or cancel sets recordState to 0, the next message clears any
                // pending ones, which ends the loop.
                if (recordState == 1) {
                    recordVolume = audioRecorder.getVolume();
                    LogUtils.info(TAG, "音量：" + recordVolume);
                    // Six bands pick the icon; for example a volume of 1500 falls in 1000 to 2000
                    // and shows the third level, while 0 or less matches no band and leaves the
                    // icon as it was.
                    if (recordVolume > 0 && recordVolume < 300) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice1);
                    } else if (recordVolume >= 300 && recordVolume < 1000) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice2);
                    } else if (recordVolume >= 1000 && recordVolume < 2000) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice3);
                    } else if (recordVolume >= 2000 && recordVolume < 4000) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice4);
                    } else if (recordVolume >= 4000 && recordVolume < 10000) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice5);
                    } else if (recordVolume >= 10000) {
                        recordDialog.getVolumeView().setBackgroundResource(R.drawable.chat_icon_voice6);
                    }
                    // Re-posting itself gives roughly two icon updates per second while recording.
                    messageHandler.sendEmptyMessageDelayed(1, 500);
                } else {
                    messageHandler.removeMessages(1);
                }
                break;
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        LogUtils.info(TAG, "position:" + position);
        // pickTarget (68-73) remembers which image list receives the picked images
        switch (parent.getId()) {
            case R.id.activity_add_case_clinical_manifestations_images_list:
                pickTarget = 68;
                // A position equal to the path count lies past the last image and is treated as
                // the add cell.
                if (position == clinicalImagePaths.size()) {
                    clinicalImageCount = clinicalAdapter.getItems().size();
                    // Allows only the images still left under the cap; for example with a cap of 9
                    // and 3 images present, 6 more may be picked, and at or above the cap the
                    // limit becomes 0.
                    if (clinicalImageCount < Constants.MAX_IMAGE_COUNT) maxSelectCount = Constants.MAX_IMAGE_COUNT - clinicalImageCount;
                    else maxSelectCount = 0;
                    // The popup is anchored on the tapped cell view.
                    showPhotoPopup(view);
                } else {
                    // Any other position opens a preview starting at that image.
                    openImagePreview(position,clinicalImagePaths);
                }
                break;
            case R.id.activity_add_case_inspection_inspection_report_images_list:
                // The inspection strip uses 69, with the same add-cell and preview rules.
                pickTarget = 69;
                if (position == inspectionImagePaths.size()) {
                    inspectionImageCount = inspectionAdapter.getItems().size();
                    if (inspectionImageCount < Constants.MAX_IMAGE_COUNT) maxSelectCount = Constants.MAX_IMAGE_COUNT - inspectionImageCount;
                    else maxSelectCount = 0;
                    showPhotoPopup(view);
                } else {
                    openImagePreview(position,inspectionImagePaths);
                }
                break;
            case R.id.activity_add_case_doctors_diagnosis_images_list:
                // The diagnosis strip uses 70.
                pickTarget = 70;
                if (position == doctorsDiagnosisImagePaths.size()) {
                    doctorsDiagnosisImageCount = doctorsDiagnosisAdapter.getItems().size();
                    if (doctorsDiagnosisImageCount < Constants.MAX_IMAGE_COUNT) maxSelectCount = Constants.MAX_IMAGE_COUNT - doctorsDiagnosisImageCount;
                    else maxSelectCount = 0;
                    showPhotoPopup(view);
                } else {
                    openImagePreview(position,doctorsDiagnosisImagePaths);
                }
                break;
            case R.id.activity_add_case_discharge_report_images_list:
                // The discharge report strip uses 71.
                pickTarget = 71;
                if (position == dischargeReportImagePaths.size()) {
                    dischargeReportImageCount = dischargeReportAdapter.getItems().size();
                    if (dischargeReportImageCount < Constants.MAX_IMAGE_COUNT) maxSelectCount = Constants.MAX_IMAGE_COUNT - dischargeReportImageCount;
                    else maxSelectCount = 0;
                    showPhotoPopup(view);
                } else {
                    openImagePreview(position,dischargeReportImagePaths);
                }
                break;
            case R.id.activity_add_case_issue_list_images_list:
                // The issue list strip uses 72.
                pickTarget = 72;
                if (position == issueListImagePaths.size()) {
                    issueListImageCount = issueListAdapter.getItems().size();
                    if (issueListImageCount < Constants.MAX_IMAGE_COUNT) maxSelectCount = Constants.MAX_IMAGE_COUNT - issueListImageCount;
                    else maxSelectCount = 0;
                    showPhotoPopup(view);
                } else {
                    openImagePreview(position,issueListImagePaths);
                }
                break;
            case R.id.activity_add_case_remark_images_list:
                // The remark strip uses 73.
                pickTarget = 73;
                if (position == remarkImagePaths.size()) {
                    remarkImageCount = remarkAdapter.getItems().size();
                    if (remarkImageCount < Constants.MAX_IMAGE_COUNT) maxSelectCount = Constants.MAX_IMAGE_COUNT - remarkImageCount;
                    else maxSelectCount = 0;
                    showPhotoPopup(view);
                } else {
                    openImagePreview(position,remarkImagePaths);
                }
                break;
        }
    }

    private void openImagePreview(int position, List<String> images) {
        // Sends the start index and the whole path list as JSON text; the extras land on the
        // shared intent.
        intent.putExtra("intentId", position);
        intent.putExtra("images", JsonUtils.toJsonList(images));
        intent.setClass(this, PreImageActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info("设置头像", "requestCode：" + requestCode + "  resultCode：" + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 1 returns one image, whose path is rebuilt from the inherited photoSaveDir
                // and photoFileName under an imgs folder.
                case 1:
                    imagePath = photoSaveDir + "/imgs/" + photoFileName;
                    // The image is compressed in place before it is added, so the compressed file
                    // is the one uploaded.
                    BitmapUtils.compressImage(imagePath);
                    // pickTarget from the last strip tap picks the list; a value outside 68 to 73
                    // adds nothing.
                    if (pickTarget == 68) {
                        appendImage(clinicalAdapter, clinicalImagesList, clinicalImagePaths, imagePath);
                    } else if (pickTarget == 69) {
                        appendImage(inspectionAdapter, inspectionImagesList, inspectionImagePaths, imagePath);
                    } else if (pickTarget == 70) {
                        appendImage(doctorsDiagnosisAdapter, doctorsDiagnosisImagesList, doctorsDiagnosisImagePaths, imagePath);
                    } else if (pickTarget == 71) {
                        appendImage(dischargeReportAdapter, dischargeReportImagesList, dischargeReportImagePaths, imagePath);
                    } else if (pickTarget == 72) {
                        appendImage(issueListAdapter, issueListImagesList, issueListImagePaths, imagePath);
                    } else if (pickTarget == 73) {
                        appendImage(remarkAdapter, remarkImagesList, remarkImagePaths, imagePath);
                    }
                    break;
                // Code 0 returns a list of paths under select_result, each compressed before the
                // whole list is appended.
                case 0:
                    // This branch uses data and the list without null checks, so the picker must
                    // always return both.
                    List<String> resultList = data.getStringArrayListExtra("select_result");
                    for (String path : resultList) {
                        LogUtils.info(TAG, "返回的图片路径:" + path);
                        BitmapUtils.compressImage(path);
                    }
                    if (pickTarget == 68) {
                        // The count captured when the add cell was tapped is passed along with the
                        // new paths.
                        appendImages(clinicalAdapter, clinicalImagesList, clinicalImageCount, clinicalImagePaths, resultList);
                    } else if (pickTarget == 69) {
                        appendImages(inspectionAdapter, inspectionImagesList, inspectionImageCount, inspectionImagePaths, resultList);
                    } else if (pickTarget == 70) {
                        appendImages(doctorsDiagnosisAdapter, doctorsDiagnosisImagesList, doctorsDiagnosisImageCount, doctorsDiagnosisImagePaths, resultList);
                    } else if (pickTarget == 71) {
                        appendImages(dischargeReportAdapter, dischargeReportImagesList, dischargeReportImageCount, dischargeReportImagePaths, resultList);
                    } else if (pickTarget == 72) {
                        appendImages(issueListAdapter, issueListImagesList, issueListImageCount, issueListImagePaths, resultList);
                    } else if (pickTarget == 73) {
                        appendImages(remarkAdapter, remarkImagesList, remarkImageCount, remarkImagePaths, resultList);
                    }
                    break;
                // An empty hospital result is ignored, so the previous name and row text stay.
                case 52:
                    String result = data.getStringExtra("intentData");
                    LogUtils.info(TAG, "result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        hospitalItem.setRightText(result);
                        hospitalName = result;
                    }
                    break;
                // The title is taken as returned, so an empty or null result also clears the row
                // text.
                case 67:
                    caseTitle = data.getStringExtra("intentData");
                    LogUtils.info(TAG, "title:" + caseTitle);
                    titleItem.setRightText(caseTitle);
                    break;
            }
        }
    }

    /**
     * Adds one path through the adapter, then scrolls to the index equal to the path list's size.
     */
    private void appendImage(ImageGridAdapter adapter, RecyclerView listView, List<String> data, String imagePath) {
        adapter.addItem(imagePath);
        listView.smoothScrollToPosition(data.size());
    }

    /**
     * Adds the returned paths through the adapter, logs itemCount and scrolls to the index equal
     * to the path list's size.
     */
    private void appendImages(ImageGridAdapter adapter, RecyclerView listView, int itemCount, List<String> data, List<String> imagePaths) {
        adapter.addItems(imagePaths);
        LogUtils.info(TAG, "itemCount:" + itemCount);
        listView.smoothScrollToPosition(data.size());
    }

    /**
     * Shared by all six fields; only afterTextChanged does work.
     */
    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (clinicalContentEdit.hasFocus()) {
                // The watcher is removed from the field while the counter is set and added back
                // afterwards, so no watcher call runs on that field during the update.
                clinicalContentEdit.removeTextChangedListener(contentWatcher);
                // The counter shows the raw length before trimming; typing "ab " gives 3.
                clinicalCounter.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                clinicalContentEdit.addTextChangedListener(contentWatcher);
            } else if (inspectionContentEdit.hasFocus()) {
                inspectionContentEdit.removeTextChangedListener(contentWatcher);
                inspectionCounter.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                inspectionContentEdit.addTextChangedListener(contentWatcher);
            } else if (doctorsDiagnosisContentEdit.hasFocus()) {
                doctorsDiagnosisContentEdit.removeTextChangedListener(contentWatcher);
                doctorsDiagnosisCounter.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                doctorsDiagnosisContentEdit.addTextChangedListener(contentWatcher);
            } else if (dischargeReportContentEdit.hasFocus()) {
                dischargeReportContentEdit.removeTextChangedListener(contentWatcher);
                dischargeReportCounter.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                dischargeReportContentEdit.addTextChangedListener(contentWatcher);
            } else if (issueListContentEdit.hasFocus()) {
                issueListContentEdit.removeTextChangedListener(contentWatcher);
                issueListCounter.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                issueListContentEdit.addTextChangedListener(contentWatcher);
            } else if (remarkContentEdit.hasFocus()) {
                remarkContentEdit.removeTextChangedListener(contentWatcher);
                remarkCounter.setText(String.format(ResUtils.getString(R.string.max_text), s.toString().length()));
                remarkContentEdit.addTextChangedListener(contentWatcher);
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.info(TAG, "lastAnimationDrawable:" + lastAnimation + "   animationDrawable:" + currentAnimation);
        if (lastAnimation != null && lastAnimation.isRunning()) {
            lastAnimation.stop();
            lastAnimation.selectDrawable(0);
        }
        if (currentAnimation != null) {
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);
        }

    }

    @Override
    public void onPlayStarted() {
        if (lastPlayId == clinicalManifestationsPlay.getId()) {
            currentAnimation = (AnimationDrawable) clinicalManifestationsPlay.getBackground();
        } else if (lastPlayId == inspectionReportPlay.getId()) {
            currentAnimation = (AnimationDrawable) inspectionReportPlay.getBackground();
        } else if (lastPlayId == doctorsDiagnosisPlay.getId()) {
            currentAnimation = (AnimationDrawable) doctorsDiagnosisPlay.getBackground();
        } else if (lastPlayId == dischargeReportPlay.getId()) {
            currentAnimation = (AnimationDrawable) dischargeReportPlay.getBackground();
        } else if (lastPlayId == issueListPlay.getId()) {
            currentAnimation = (AnimationDrawable) issueListPlay.getBackground();
        } else if (lastPlayId == remarkPlay.getId()) {
            currentAnimation = (AnimationDrawable) remarkPlay.getBackground();
        }
        // After this line lastAnimation and currentAnimation refer to the same drawable until the
        // next clip starts.
        currentAnimation.start();
        lastAnimation = currentAnimation;
    }

    @Override
    public void onPlayError() {
        ToastUtils.showToast(this, "音频错误");
    }
}
