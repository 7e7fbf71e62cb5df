/*
 * Displays and submits a health-history form with a marriage status and five sections: surgery or
 * trauma, drug allergy, food allergy, habits and family history. Each section has fixed tag
 * checkboxes, a free-text input and one voice clip path. initData fills the form from a
 * HistoryCaseBean passed as JSON in the "intentData" extra, splitting each stored comma-joined
 * content string back into checked tags and free text. Record buttons open a RecordDialog, and its
 * tag sends the confirmed file to the right section; play buttons drive the shared AudioPlayer and
 * an AnimationDrawable on the pressed button. The confirm button, and the delete of a clip that is
 * not a local file, both send the whole form to EDIT_HEALTH_INFO, and pendingLayout tells
 * onSuccess whether to hide a clip or finish the screen.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.HistoryCaseBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.AudioPlayer;
import com.oblania.speedDocUserApp.util.AudioRecorder;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.EmojiEditText;
import com.oblania.speedDocUserApp.widget.Flowlayout;
import com.oblania.speedDocUserApp.widget.RecordDialog;

import java.io.File;
import java.util.UUID;

//编辑基本健康信息
public class EditorBasicHealthInformationActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,BaseActivity.MessageHandler.MessageListener, ResponseCallback<Result<String>>, AudioPlayer.PlaybackCallback,
RecordDialog.RecordCallback {
    private static final String TAG = EditorBasicHealthInformationActivity.class.getSimpleName();

    /**
     * One layout per section, used as the marker that the section has a voice clip: initData and
     * onRecordConfirmed make it VISIBLE, and deleteVoice or onSuccess set it to GONE. deleteVoice
     * and onSuccess compare these references to decide which path field to clear.
     */
    private RelativeLayout surgeryLayout;
    private RelativeLayout drugAllergyLayout;
    private RelativeLayout foodAllergyLayout;
    private RelativeLayout habitLayout;
    private RelativeLayout medicalHistoryLayout;

    /**
     * Play buttons whose ids onClick stores in playViewId; their backgrounds are cast to
     * AnimationDrawable in onPlayStarted, so each background must be an animation list.
     */
    private ImageView surgeryPlayButton;
    private ImageView drugAllergyPlayButton;
    private ImageView foodPlayButton;
    private ImageView habitPlayButton;
    private ImageView medicalHistoryPlayButton;

    private ImageView surgeryDeleteButton;
    private ImageView drugAllergyDeleteButton;
    private ImageView foodDeleteButton;
    private ImageView habitDeleteButton;
    private ImageView medicalHistoryDeleteButton;

    /**
     * Tag containers that initData fills with one CheckBox per option; onClick and deleteVoice
     * later cast every child back to CheckBox, so nothing else may be added to them.
     */
    private Flowlayout surgeryTagFlow;
    private Flowlayout drugAllergyTagFlow;
    private Flowlayout foodAllergyTagFlow;
    private Flowlayout habitTagFlow;
    private Flowlayout medicalHistoryTagFlow;

    private ImageView surgeryRecordButton;
    private ImageView drugAllergyRecordButton;
    private ImageView foodRecordButton;
    private ImageView habitRecordButton;
    private ImageView medicalHistoryRecordButton;

    /**
     * Server ids of the first voice in each section, read in initData. They stay 0 when the case
     * has no voice for that section, and deleteVoice sends them under "delVoiceIds" when removing
     * a clip that is not a local file.
     */
    private int surgeryVoiceId;
    private int drugAllergyVoiceId;
    private int foodAllergyVoiceId;
    private int habitVoiceId;
    private int medicalHistoryVoiceId;

    /**
     * animationDrawable is the animation of the clip that just started, set in onPlayStarted;
     * lastAnimationDrawable keeps that same reference so a later playVoice, onCompletion or onStop
     * can stop it and rewind it to frame 0.
     */
    private AnimationDrawable animationDrawable;
    private AnimationDrawable lastAnimationDrawable;

    private String userToken;

    /**
     * intentData is the raw JSON extra; historyCase is its parsed form, or an empty bean when the
     * extra is missing or empty, and is read only in initData.
     */
    private String intentData;
    private HistoryCaseBean historyCase;

    /**
     * Last level read from audioRecorder.getVolume() in onMessage; onCancel and onRecordConfirmed
     * reset it to 0 when the record dialog closes.
     */
    private double volume;
    /**
     * File of the take in progress, set by a record button. onCancel deletes this file, and
     * onRecordConfirmed moves the path into a section's voice path field.
     */
    private String recordPath;
    private RecordDialog recordDialog;
    /**
     * 1 while the record dialog is open and recording, 0 otherwise; onMessage keeps polling the
     * volume only while it is 1, and both dialog callbacks set it back to 0.
     */
    private int recordState = 0;

    /**
     * Id of the play button pressed last. onClick sets it before calling playVoice, and playVoice
     * and onPlayStarted both compare it with each play button's id to pick the clip and the
     * animation.
     */
    private int playViewId;
    private AudioPlayer audioPlayer;

    /**
     * Rebuilt from scratch on every send, in onClick or deleteVoice, so no fields from an earlier
     * submit carry over into the next one.
     */
    private l<Result<String>> request;
    /**
     * One builder shared by all five sections; it is emptied before each section is joined, so one
     * section's tags never leak into the next section's key.
     */
    private StringBuilder contentBuilder;
    /**
     * Non-null only while a delete of a clip that is not a local file is being sent. The confirm
     * button sets it to null, so onSuccess finishes the screen instead of hiding a clip.
     */
    private RelativeLayout pendingLayout;//预删除布局

    /**
     * Each path holds either a local recording file or beforePath plus a server voicePath; null or
     * empty means the section has no clip, which is what the record buttons check before they
     * start recording.
     */
    private String surgeryVoicePath;//手术或外伤记录路径
    private String drugAllergyVoicePath;//药物过敏记录路径
    private String foodAllergyVoicePath;//食物过敏记录路径
    private String habitVoicePath;//个人习惯记录路径
    private String medicalHistoryVoicePath;//家族疾病史记路径
    /**
     * One of "married", "unmarried", "divorce" or "widowed", or null when nothing is chosen;
     * submits include it only when it is non-empty.
     */
    private String marriageStatus;//婚姻状态
    private TextView confirmButton;
    private RadioGroup marriageGroup;
    private RadioButton marriedRadio;
    private RadioButton unmarriedRadio;
    private RadioButton divorceRadio;
    private RadioButton widowedRadio;

    /**
     * Free-text inputs, one per section. On submit their trimmed text is appended after the
     * checked tags, and initData fills them from the last stored token that matches no option.
     */
    private EmojiEditText surgeryInput;
    private EmojiEditText drugAllergyInput;
    private EmojiEditText foodInput;
    private EmojiEditText habitInput;
    private EmojiEditText medicalHistoryInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_editor_basic_health;
    }

    /**
     * Tag texts for each section. Stored content is matched against these exact strings in
     * initData, so editing an entry stops older saved content from checking that box. A saved
     * token that matches no entry becomes free text only if it is the last token.
     */
    private String[] medicalHistoryOptions = {"高血压","糖尿病","高血脂","心脏病","乳腺癌","抑郁症","胃癌","肠癌","肺癌","哮喘","骨质疏松","过敏体质",};
    private String[] habitOptions = {"抽烟","喝酒","吃零食","不爱喝水","玩手机","长时间坐","长时间站","不爱运动","工作压力大",};
    private String[] foodAllergyOptions = {"花粉","灰尘","螨","纤维","甲醛","季节","海鲜","花生","芋头","豆类","牛奶","鸡蛋","菠萝","桃子","苹果","香蕉","草莓","樱桃","牛肉","羊肉","猪肉","鸡肉","鱼肉","鸭肉",};
    private String[] drugAllergyOptions = {"抗菌素类","磺胺类","解热镇疼药","镇静安眠药","麻醉药","血清制剂","疫苗","某些中草药",};
    private String[] surgeryOptions = {"头","颈","脊柱","肩","背","手","上肢","膝","脚","心","肝","脾","肺","肾","脑","喉","气管","胆囊","胃","肠","胰","膀胱","子宫","肛门",};
    @Override
    protected void initViews() {
        // Five parallel sets of views are bound here, one set per section. Later methods pick the
        // set by comparing view ids or layout references, so a new section needs a field in each
        // group and a branch in each of those comparisons.
        confirmButton = findView(R.id.activity_editor_basic_health_comfirm);
        marriageGroup = findView(R.id.activity_editor_basic_health_rg);
        marriedRadio = findView(R.id.activity_editor_basic_health_married);
        unmarriedRadio = findView(R.id.activity_editor_basic_health_unmarried);
        divorceRadio = findView(R.id.activity_editor_basic_health_divorce);
        widowedRadio = findView(R.id.activity_editor_basic_health_widowed);
        surgeryInput = findView(R.id.activity_editor_basic_health_surgery_or_trauma_input);
        drugAllergyInput = findView(R.id.activity_editor_basic_health_drug_allergy_input);
        foodInput = findView(R.id.activity_editor_basic_health_food_input);
        habitInput = findView(R.id.activity_editor_basic_health_personal_habits_input);
        medicalHistoryInput = findView(R.id.activity_editor_basic_health_family_history_input);

        surgeryLayout = findView(R.id.activity_editor_basic_health_surgery_or_trauma_rela);
        drugAllergyLayout = findView(R.id.activity_editor_basic_health_drug_allergy_rela);
        foodAllergyLayout = findView(R.id.activity_editor_basic_health_food_rela);
        habitLayout = findView(R.id.activity_editor_basic_health_personal_habits_rela);
        medicalHistoryLayout = findView(R.id.activity_editor_basic_health_family_history_rela);

        surgeryPlayButton = findView(R.id.activity_editor_basic_health_surgery_or_trauma_play);
        drugAllergyPlayButton = findView(R.id.activity_editor_basic_health_drug_allergy_play);
        foodPlayButton = findView(R.id.activity_editor_basic_health_food_play);
        habitPlayButton = findView(R.id.activity_editor_basic_health_personal_habits_play);
        medicalHistoryPlayButton = findView(R.id.activity_editor_basic_health_family_history_play);

        surgeryDeleteButton = findView(R.id.activity_editor_basic_health_surgery_or_trauma_delete);
        drugAllergyDeleteButton = findView(R.id.activity_editor_basic_health_drug_allergy_delete);
        foodDeleteButton = findView(R.id.activity_editor_basic_health_food_delete);
        habitDeleteButton = findView(R.id.activity_editor_basic_health_personal_habits_delete);
        medicalHistoryDeleteButton = findView(R.id.activity_editor_basic_health_family_history_delete);
        surgeryTagFlow = findView(R.id.activity_editor_basic_health_surgery_or_trauma_list);
      drugAllergyTagFlow = findView(R.id.activity_editor_basic_health_drug_allergy_list);
        foodAllergyTagFlow = findView(R.id.activity_editor_basic_health_food_list);
        habitTagFlow = findView(R.id.activity_editor_basic_health_personal_habits_list);
        medicalHistoryTagFlow = findView(R.id.activity_editor_basic_health_family_history_list);

        surgeryRecordButton = findView(R.id.activity_editor_basic_health_surgery_or_trauma_record);
        drugAllergyRecordButton = findView(R.id.activity_editor_basic_health_drug_allergy_record);
        foodRecordButton = findView(R.id.activity_editor_basic_health_food_record);
        habitRecordButton = findView(R.id.activity_editor_basic_health_personal_habits_record);
        medicalHistoryRecordButton = findView(R.id.activity_editor_basic_health_family_history_record);
    }


    @Override
    protected void initData() {
        // An empty or missing extra falls back to a new HistoryCaseBean. initData then reads
        // operation, allergicDrug, foodAllergy, habit and medicalHistory from the bean without
        // null checks.
        intentData = getIntent().getStringExtra("intentData");
        if (!TextUtils.isEmpty(intentData)) {
            historyCase = JsonUtils.fromJson(intentData, HistoryCaseBean.class);
        }else {
            historyCase = new HistoryCaseBean();
        }
        // One player is shared by all five sections, so starting a clip must stop the one already
        // playing; playVoice does that before each play.
        audioPlayer = new AudioPlayer(this,this);
        titleView.setText(ResUtils.getString(R.string.editor) + ResUtils.getString(R.string.basic_health_information));
        LogUtils.info(TAG,"路径:" +getDirectory("record"));
        // The handler is created here and its listener is set in initListeners; onMessage can only
        // run after both have happened.
        messageHandler = new MessageHandler(this);
        // The token is appended to the EDIT_HEALTH_INFO URL on every send; when the preference is
        // missing the default is the empty string.
        userToken = (String) SharedPrefs.get("userToken", "");
                recordDialog = new RecordDialog();
        contentBuilder = new StringBuilder();
        // marriageStatus is set here directly, next to setChecked, so a preloaded status is sent
        // even if the user never touches the radio group. A key outside the four handled ones
        // leaves every radio unchecked and marriageStatus null.
        if (historyCase.marriageStatus != null) {
            if ("married".equals(historyCase.marriageStatus.key)) {
                marriageStatus = "married";
                marriedRadio.setChecked(true);
            }else if ("unmarried".equals(historyCase.marriageStatus.key)) {
                unmarriedRadio.setChecked(true);
                marriageStatus = "unmarried";
            }else if ("divorce".equals(historyCase.marriageStatus.key)) {
                divorceRadio.setChecked(true);
                marriageStatus = "divorce";
            }else if ("widowed".equals(historyCase.marriageStatus.key)) {
                    widowedRadio.setChecked(true);
                marriageStatus = "widowed";
            }
        }

        //手术或外伤记录
        for(String text:surgeryOptions){
            // Each option becomes a CheckBox whose button drawable is replaced with a transparent
            // drawable, so only the background resource and the text are drawn.
            CheckBox checkBox =new CheckBox(this);
            checkBox.setButtonDrawable(null);
            checkBox.setBackgroundResource(R.drawable.select_editor_heasic);
            checkBox.setText(text);
            checkBox.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            checkBox.setGravity(Gravity.CENTER);

            checkBox.setTextColor(R.drawable.selector_main_text);
            // The stored content has the form "tag,tag,...,freeText", the same shape the confirm
            // button builds. Each token equal to this option's text checks the box. When the loop
            // reaches the last token without a match, that token is placed in the input field as
            // free text, unless the content ends with ",". For example, "头,肝,骨折" checks 头 and 肝
            // and puts 骨折 in the input, and "头,肝," leaves the input empty.
            if (!TextUtils.isEmpty(historyCase.operation.content)){
                String[] result = historyCase.operation.content.split(",");
                int len = result.length;
                for (int i = 0; i < result.length; i++) {
                    if (result[i].equals(text)) {
                        checkBox.setChecked(true);
                        break;
                    } else if (i == len-1 && !historyCase.operation.content.endsWith(",")) {
                        surgeryInput.setText(result[i]);
                    }
                }

            }
            // This replaces the box's text color with a state list, so checked tags draw in
            // themeColor and unchecked ones in darker_gray.
            setCheckBoxTextColor(checkBox,ResUtils.getColor(android.R.color.darker_gray),ResUtils.getColor(R.color.themeColor));
            surgeryTagFlow.setItemPadding(ResUtils.dpToPx(15),ResUtils.dpToPx(5),ResUtils.dpToPx(15),ResUtils.dpToPx(5),true);
            surgeryTagFlow.addView(checkBox);
        }

        // Only the first voice in the list is used. Its id is kept for a later server-side delete,
        // and its path is beforePath concatenated with voicePath; the section layout is shown so
        // the section appears to have a clip.
        if (historyCase.operation.voices != null && historyCase.operation.voices.size() > 0) {
            if (surgeryLayout.getVisibility() == View.GONE) {
                surgeryLayout.setVisibility(View.VISIBLE);
            }
            surgeryVoiceId = historyCase.operation.voices.get(0).id;
            surgeryVoicePath = historyCase.beforePath + historyCase.operation.voices.get(0).voicePath;
        }

        //药物过敏记录
        for(String text:drugAllergyOptions){
            // Same tag setup and content parsing as the surgery loop, reading
            // historyCase.allergicDrug.content and filling drugAllergyInput with trailing free
            // text.
            CheckBox checkBox =new CheckBox(this);
            checkBox.setButtonDrawable(null);
            checkBox.setBackgroundResource(R.drawable.select_editor_heasic);
            checkBox.setText(text);
            checkBox.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setTextColor(R.drawable.selector_main_text);
            if (!TextUtils.isEmpty(historyCase.allergicDrug.content)){
                String[] result = historyCase.allergicDrug.content.split(",");
                int len = result.length;
                for (int i = 0; i < result.length; i++) {
                    if (result[i].equals(text)) {
                        checkBox.setChecked(true);
                        break;
                    } else if (i == len-1 && !historyCase.allergicDrug.content.endsWith(",")) {
                        drugAllergyInput.setText(result[i]);
                    }
                }

            }
            setCheckBoxTextColor(checkBox,ResUtils.getColor(android.R.color.darker_gray),ResUtils.getColor(R.color.themeColor));
            drugAllergyTagFlow.setItemPadding(ResUtils.dpToPx(15),ResUtils.dpToPx(5),ResUtils.dpToPx(15),ResUtils.dpToPx(5),true);
            drugAllergyTagFlow.addView(checkBox);
        }
        // Same first-voice handling as the surgery section, for allergicDrug; the id and path feed
        // deleteVoice and the confirm upload.
        if (historyCase.allergicDrug.voices != null && historyCase.allergicDrug.voices.size() > 0) {
            if (drugAllergyLayout.getVisibility() == View.GONE) {
                drugAllergyLayout.setVisibility(View.VISIBLE);
            }
            drugAllergyVoiceId = historyCase.allergicDrug.voices.get(0).id;
            drugAllergyVoicePath = historyCase.beforePath + historyCase.allergicDrug.voices.get(0).voicePath;
        }

        //食物过敏记录
        for(String text:foodAllergyOptions){
            // Same tag setup and parsing as above, for historyCase.foodAllergy and foodInput.
            CheckBox checkBox =new CheckBox(this);
            checkBox.setButtonDrawable(null);
            checkBox.setBackgroundResource(R.drawable.select_editor_heasic);
            checkBox.setText(text);
            checkBox.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setTextColor(R.drawable.selector_main_text);
            if (!TextUtils.isEmpty(historyCase.foodAllergy.content)){
                String[] result = historyCase.foodAllergy.content.split(",");
                int len = result.length;
                for (int i = 0; i < result.length; i++) {
                    if (result[i].equals(text)) {
                        checkBox.setChecked(true);
                        break;
                    } else if (i == len-1 && !historyCase.foodAllergy.content.endsWith(",")) {
                        foodInput.setText(result[i]);
                    }
                }

            }
            setCheckBoxTextColor(checkBox,ResUtils.getColor(android.R.color.darker_gray),ResUtils.getColor(R.color.themeColor));
            foodAllergyTagFlow.setItemPadding(ResUtils.dpToPx(15),ResUtils.dpToPx(5),ResUtils.dpToPx(15),ResUtils.dpToPx(5),true);
            foodAllergyTagFlow.addView(checkBox);
        }
        if (historyCase.foodAllergy.voices != null && historyCase.foodAllergy.voices.size() > 0) {
            if (foodAllergyLayout.getVisibility() == View.GONE) {
                foodAllergyLayout.setVisibility(View.VISIBLE);
            }
            foodAllergyVoiceId = historyCase.foodAllergy.voices.get(0).id;
            foodAllergyVoicePath = historyCase.beforePath + historyCase.foodAllergy.voices.get(0).voicePath;
        }

        //个人习惯记录
        for(String text:habitOptions){
            // Same tag setup and parsing as above, for historyCase.habit and habitInput.
            CheckBox checkBox =new CheckBox(this);
            checkBox.setButtonDrawable(null);
            checkBox.setBackgroundResource(R.drawable.select_editor_heasic);
            checkBox.setText(text);
            checkBox.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setTextColor(R.drawable.selector_main_text);
            if (!TextUtils.isEmpty(historyCase.habit.content)){
                String[] result = historyCase.habit.content.split(",");
                int len = result.length;
                for (int i = 0; i < result.length; i++) {
                    if (result[i].equals(text)) {
                        checkBox.setChecked(true);
                        break;
                    } else if (i == len-1 && !historyCase.habit.content.endsWith(",")) {
                        habitInput.setText(result[i]);
                    }
                }

            }
            setCheckBoxTextColor(checkBox,ResUtils.getColor(android.R.color.darker_gray),ResUtils.getColor(R.color.themeColor));
            habitTagFlow.setItemPadding(ResUtils.dpToPx(15),ResUtils.dpToPx(5),ResUtils.dpToPx(15),ResUtils.dpToPx(5),true);
            habitTagFlow.addView(checkBox);
        }
        if (historyCase.habit.voices != null && historyCase.habit.voices.size() > 0) {
            if (habitLayout.getVisibility() == View.GONE) {
                habitLayout.setVisibility(View.VISIBLE);
            }
            habitVoiceId = historyCase.habit.voices.get(0).id;
            habitVoicePath = historyCase.beforePath + historyCase.habit.voices.get(0).voicePath;
        }

        //家族病史记录
        for(String text:medicalHistoryOptions){
            // Same tag setup and parsing as above, for historyCase.medicalHistory and
            // medicalHistoryInput.
            CheckBox checkBox =new CheckBox(this);
            checkBox.setButtonDrawable(null);
            checkBox.setBackgroundResource(R.drawable.select_editor_heasic);
            checkBox.setText(text);
            checkBox.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setTextColor(R.drawable.selector_main_text);

            if (!TextUtils.isEmpty(historyCase.medicalHistory.content)){
                String[] result = historyCase.medicalHistory.content.split(",");
                int len = result.length;
                for (int i = 0; i < result.length; i++) {
                    if (result[i].equals(text)) {
                        checkBox.setChecked(true);
                        break;
                    } else if (i == len-1 && !historyCase.medicalHistory.content.endsWith(",")) {
                        medicalHistoryInput.setText(result[i]);
                    }
                }

            }
           setCheckBoxTextColor(checkBox,ResUtils.getColor(android.R.color.darker_gray),ResUtils.getColor(R.color.themeColor));
            medicalHistoryTagFlow.setItemPadding(ResUtils.dpToPx(15),ResUtils.dpToPx(5),ResUtils.dpToPx(15),ResUtils.dpToPx(5),true);
            medicalHistoryTagFlow.addView(checkBox);
        }
        // Same first-voice handling as above, for the family history section.
        if (historyCase.medicalHistory.voices != null && historyCase.medicalHistory.voices.size() > 0) {
            if (medicalHistoryLayout.getVisibility() == View.GONE) {
                medicalHistoryLayout.setVisibility(View.VISIBLE);
            }
            medicalHistoryVoiceId = historyCase.medicalHistory.voices.get(0).id;
            medicalHistoryVoicePath = historyCase.beforePath + historyCase.medicalHistory.voices.get(0).voicePath;
        }
    }


    @Override
    protected void initListeners() {
        // Every button shares onClick, which dispatches on the view id. The recordDialog callback
        // routes onCancel and onRecordConfirmed back to this activity.
        confirmButton.setOnClickListener(this);
        marriageGroup.setOnCheckedChangeListener(this);
        surgeryPlayButton.setOnClickListener(this);
        drugAllergyPlayButton.setOnClickListener(this);
        foodPlayButton.setOnClickListener(this);
        habitPlayButton.setOnClickListener(this);
        medicalHistoryPlayButton.setOnClickListener(this);
        surgeryDeleteButton.setOnClickListener(this);
        drugAllergyDeleteButton.setOnClickListener(this);
        foodDeleteButton.setOnClickListener(this);
        habitDeleteButton.setOnClickListener(this);
        medicalHistoryDeleteButton.setOnClickListener(this);
        messageHandler.setListener(this);
        surgeryRecordButton.setOnClickListener(this);
        drugAllergyRecordButton.setOnClickListener(this);
        foodRecordButton.setOnClickListener(this);
        habitRecordButton.setOnClickListener(this);
        medicalHistoryRecordButton.setOnClickListener(this);
        recordDialog.setCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_editor_basic_health_comfirm://编辑基本健康信息确定

                // A fresh request is built for each confirm. marriageStatus is passed only when a
                // status has been set, either from the loaded case or from the radio group.
                request =new JsonRequest<>(ApiUrls.EDIT_HEALTH_INFO + userToken, u.POST,String.class);
                if (!TextUtils.isEmpty(marriageStatus)) {
                    request.c("marriageStatus",marriageStatus);
                }

                // The builder is emptied before the first section too, because deleteVoice uses
                // the same builder and can leave the last section's text in it.
                if (contentBuilder.length()>0) {
                    contentBuilder.delete(0,contentBuilder.length());
                }
                // Checked tags are appended in the order they appear in the container, each
                // followed by a comma. For example, with 头 and 肝 checked and "骨折" typed, the value
                // becomes "头,肝,骨折"; with no text typed it stays "头,肝,". This is the shape initData
                // parses.
                for (int i = 0; i < surgeryTagFlow.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) surgeryTagFlow.getChildAt(i);
                    if (checkBox.isChecked()) {
                        contentBuilder.append(checkBox.getText().toString().trim());
                        contentBuilder.append(",");
                    }
                }
                // The key is sent only when a tag is checked or the input has text; when both are
                // empty the key is left out rather than sent empty. The closing trim does not
                // remove the trailing comma of a tags-only value.
                if (contentBuilder.length()!= 0 || !TextUtils.isEmpty(surgeryInput.getText().toString().trim())) {
                    contentBuilder.append(surgeryInput.getText().toString().trim());
                    request.c("operationContent", contentBuilder.toString().trim());
                }
                if (contentBuilder.length()>0) {
                    contentBuilder.delete(0,contentBuilder.length());
                }
                // Same join for the drug allergy section, sent under "allergicDrugContent".
                for (int i = 0; i < drugAllergyTagFlow.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) drugAllergyTagFlow.getChildAt(i);
                    if (checkBox.isChecked()) {
                        contentBuilder.append(checkBox.getText().toString().trim());
                        contentBuilder.append(",");
                    }
                }
                if (contentBuilder.length()!= 0 || !TextUtils.isEmpty(drugAllergyInput.getText().toString().trim())) {
                    contentBuilder.append(drugAllergyInput.getText().toString().trim());
                    request.c("allergicDrugContent", contentBuilder.toString().trim());
                }
                if (contentBuilder.length()>0) {
                    contentBuilder.delete(0,contentBuilder.length());
                }
                // Same join for the food allergy section, sent under "foodAllergyContent".
                for (int i = 0; i < foodAllergyTagFlow.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) foodAllergyTagFlow.getChildAt(i);
                    if (checkBox.isChecked()) {
                        contentBuilder.append(checkBox.getText().toString().trim());
                        contentBuilder.append(",");
                    }
                }
                if (contentBuilder.length()!= 0 || !TextUtils.isEmpty(foodInput.getText().toString().trim())) {
                    contentBuilder.append(foodInput.getText().toString().trim());
                    request.c("foodAllergyContent", contentBuilder.toString().trim());
                }
                if (contentBuilder.length()>0) {
                    contentBuilder.delete(0,contentBuilder.length());
                }
                // Same join for the habits section, sent under "habitContent".
                for (int i = 0; i < habitTagFlow.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) habitTagFlow.getChildAt(i);
                    if (checkBox.isChecked()) {
                        contentBuilder.append(checkBox.getText().toString().trim());
                        contentBuilder.append(",");
                    }
                }
                if (contentBuilder.length()!= 0 || !TextUtils.isEmpty(habitInput.getText().toString().trim())) {
                    contentBuilder.append(habitInput.getText().toString().trim());
                    request.c("habitContent", contentBuilder.toString().trim());
                }
                if (contentBuilder.length()>0) {
                    contentBuilder.delete(0,contentBuilder.length());
                }
                // Same join for the family history section, sent under "medicalHistoryContent";
                // the builder keeps this text until the next send empties it.
                for (int i = 0; i < medicalHistoryTagFlow.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) medicalHistoryTagFlow.getChildAt(i);
                    if (checkBox.isChecked()) {
                        contentBuilder.append(checkBox.getText().toString().trim());
                        contentBuilder.append(",");
                    }
                }
                if (contentBuilder.length()!= 0 || !TextUtils.isEmpty(medicalHistoryInput.getText().toString().trim())) {
                    contentBuilder.append(medicalHistoryInput.getText().toString().trim());
                    request.c("medicalHistoryContent", contentBuilder.toString().trim());
                }

                // A voice is attached only when its path names an existing file on this device.
                // Recordings confirmed in onRecordConfirmed are files in the record directory and
                // pass this check; a path built from beforePath in initData is attached only if it
                // also exists as a local file.
                if (!TextUtils.isEmpty(surgeryVoicePath)) {
                    LogUtils.info(TAG,"surgeryTraumaRecordPath:" + surgeryVoicePath);
                    File file = new File(surgeryVoicePath);
                    if (file.exists()) {
                        LogUtils.info(TAG,"surgeryTraumaRecordPath该语音存在file:" + file);
                        request.a("operationVoice", file);
                    }
                }
                if (!TextUtils.isEmpty(drugAllergyVoicePath)) {
                    LogUtils.info(TAG,"drugAllergyRecordPath:" + drugAllergyVoicePath);
                    File file = new File(drugAllergyVoicePath);
                    if (file.exists()) {
                        LogUtils.info(TAG,"drugAllergyRecordPath该语音存在file:" + file);
                        request.a("allergicDrugVoice", file);
                    }
                }
                if (!TextUtils.isEmpty(foodAllergyVoicePath)) {
                    LogUtils.info(TAG,"foodRecordPath:" + foodAllergyVoicePath);
                    File file = new File(foodAllergyVoicePath);
                    if (file.exists()) {
                        LogUtils.info(TAG,"foodRecordPath该语音存在file:" + file);
                        request.a("foodAllergyVoice", file);
                    }
                }
                if (!TextUtils.isEmpty(habitVoicePath)) {
                    LogUtils.info(TAG,"personalHabitsRecordPath:" + habitVoicePath);
                    File file = new File(habitVoicePath);
                    if (file.exists()) {
                        LogUtils.info(TAG,"personalHabitsRecordPath该语音存在file:" + file);
                        request.a("habitVoice", file);
                    }
                }
                if (!TextUtils.isEmpty(medicalHistoryVoicePath)) {
                    LogUtils.info(TAG,"familyHistoryRecordPath:" + medicalHistoryVoicePath);
                    File file = new File(medicalHistoryVoicePath);
                    if (file.exists()) {
                        LogUtils.info(TAG,"familyHistoryRecordPath该语音存在file:" + file);
                        request.a("medicalHistoryVoice", file);
                    }
                }

                // Cleared so that onSuccess treats this response as a full save and finishes the
                // screen, even if an earlier delete left a layout here.
                pendingLayout = null;
                sendRequest(58,request,this);
                break;
            case R.id.activity_editor_basic_health_surgery_or_trauma_play://手术或外伤记录播放
               // The id is stored before playVoice, because playVoice and the later onPlayStarted
               // callback both read it to choose the clip and the animation.
               playViewId = surgeryPlayButton.getId();
                playVoice();
                break;
            case R.id.activity_editor_basic_health_drug_allergy_play://药物过敏记录播放
                playViewId = drugAllergyPlayButton.getId();
                playVoice();
                break;
            case R.id.activity_editor_basic_health_food_play://食物过敏记录播放
                playViewId = foodPlayButton.getId();
                playVoice();
                break;
            case R.id.activity_editor_basic_health_personal_habits_play://个人习惯记录播放
                playViewId = habitPlayButton.getId();
                playVoice();
                break;
            case R.id.activity_editor_basic_health_family_history_play://家族疾病史记录播放
                playViewId = medicalHistoryPlayButton.getId();
                playVoice();
                break;

            case R.id.activity_editor_basic_health_surgery_or_trauma_delete://手术或外伤记录删除
                // The current path is passed by value; deleteVoice finds the field to clear from
                // the layout reference, not from the path.
                deleteVoice(surgeryLayout,surgeryVoicePath);
                break;
            case R.id.activity_editor_basic_health_drug_allergy_delete://药物过敏记录删除
                deleteVoice(drugAllergyLayout,drugAllergyVoicePath);
                break;
            case R.id.activity_editor_basic_health_food_delete://食物过敏记录删除
                deleteVoice(foodAllergyLayout,foodAllergyVoicePath);
                break;
            case R.id.activity_editor_basic_health_personal_habits_delete://个人习惯记录删除
                deleteVoice(habitLayout,habitVoicePath);
                break;
            case R.id.activity_editor_basic_health_family_history_delete://家族疾病史记录删除
                deleteVoice(medicalHistoryLayout,medicalHistoryVoicePath);
                break;

            case R.id.activity_editor_basic_health_surgery_or_trauma_record: //手术或外伤语音录音
                // When a clip already exists, the user is asked to delete it instead of recording
                // over it; recording starts only in the else branch, so after deleting the user
                // has to press record again.
                if (!TextUtils.isEmpty(surgeryVoicePath)) {
                    new AlertDialog.Builder(this).setTitle("删除提示").setMessage("当前音频已存在，是否先删除").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteVoice(surgeryLayout,surgeryVoicePath);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消",null).show();
                }else {
                    // Each recording gets a random UUID file name in the "record" directory, so a
                    // new take never overwrites an earlier file. recordPath keeps the latest name
                    // for onCancel and onRecordConfirmed.
                    recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() +".amr";
                    audioRecorder = new AudioRecorder(recordPath);
                    // The dialog tag given here is the key onRecordConfirmed switches on. The five tag
                    // strings must match the case labels there exactly.
                    recordDialog.show(getFragmentManager(),"surgeryTraumaRecord");
                    // The dialog cannot be dismissed by back or outside touch. It closes only
                    // through onCancel or onRecordConfirmed, which reset recordState and the recording.
                    recordDialog.setCancelable(false);
                    recordState = 1;
                    startRecording(recordState);
                }
                break;

            case R.id.activity_editor_basic_health_drug_allergy_record://药物过敏录音
                // Same flow as the surgery record button; the tag "drugAllergyRecord" must match
                // its case in onRecordConfirmed.
                if (!TextUtils.isEmpty(drugAllergyVoicePath)) {
                    new AlertDialog.Builder(this).setTitle("删除提示").setMessage("当前音频已存在，是否先删除").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteVoice(drugAllergyLayout,drugAllergyVoicePath);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消",null).show();
                }else {
                    recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                    audioRecorder = new AudioRecorder(recordPath);

                    recordDialog.show(getFragmentManager(),"drugAllergyRecord");
                    recordDialog.setCancelable(false);
                    recordState = 1;
                    startRecording(recordState);
                }
                break;

            case R.id.activity_editor_basic_health_food_record://食物过敏录音
                // Same flow for food allergy, with the tag "foodRecord".
                if (!TextUtils.isEmpty(foodAllergyVoicePath)) {
                    new AlertDialog.Builder(this).setTitle("删除提示").setMessage("当前音频已存在，是否先删除").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteVoice(foodAllergyLayout,foodAllergyVoicePath);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消",null).show();
                }else {
                    recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                    audioRecorder = new AudioRecorder(recordPath);
                    recordDialog.show(getFragmentManager(),"foodRecord");
                    recordDialog.setCancelable(false);
                    recordState = 1;
                    startRecording(recordState);
                }
                break;

            case R.id.activity_editor_basic_health_personal_habits_record://个人习惯录音
                // Same flow for habits, with the tag "personalHabitsRecord".
                if (!TextUtils.isEmpty(habitVoicePath)) {
                    new AlertDialog.Builder(this).setTitle("删除提示").setMessage("当前音频已存在，是否先删除").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteVoice(habitLayout,habitVoicePath);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消",null).show();
                }else {
                    recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                    audioRecorder = new AudioRecorder(recordPath);
                    recordDialog.show(getFragmentManager(),"personalHabitsRecord");
                    recordDialog.setCancelable(false);
                    recordState = 1;
                    startRecording(recordState);
                }
                break;

            case R.id.activity_editor_basic_health_family_history_record://家族疾病史录音
                // Same flow for family history, with the tag "familyHistoryRecord".
                if (!TextUtils.isEmpty(medicalHistoryVoicePath)) {
                    new AlertDialog.Builder(this).setTitle("删除提示").setMessage("当前音频已存在，是否先删除").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteVoice(medicalHistoryLayout,medicalHistoryVoicePath);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消",null).show();
                }else {
                    recordPath = getDirectory("record") + "/" + UUID.randomUUID().toString() + ".amr";
                    audioRecorder = new AudioRecorder(recordPath);
                    recordDialog.show(getFragmentManager(),"familyHistoryRecord");
                    recordDialog.setCancelable(false);
                    recordState = 1;
                    startRecording(recordState);
                }
                break;

        }
    }

    // 本地录音直接删除文件；已上传的语音通过提交 delVoiceIds 在服务端删除
    private void deleteVoice(final RelativeLayout layout,String path) {
        // pendingLayout is set first so that, if the path is not a local file, onSuccess knows
        // which section's clip to hide once the server accepts the delete.
        pendingLayout = layout;
        File file = new File(path);
        // File existence decides between the two kinds of clip. A local recording is removed here
        // at once with no network call, and pendingLayout is cleared again because no response
        // will arrive for it.
        if (file.exists()) {
            pendingLayout = null;
            // Only a visible section is cleared. The matching path field is set to null by
            // comparing layout references, so that section's record button records again instead
            // of asking for deletion.
            if (layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.GONE);
                audioRecorder.deleteRecord(path);
                if (layout == surgeryLayout) {
                    surgeryVoicePath = null;
                }else if (layout == drugAllergyLayout) {
                    drugAllergyVoicePath = null;
                }else if (layout == foodAllergyLayout) {
                    foodAllergyVoicePath = null;
                }else if (layout == habitLayout) {
                   habitVoicePath = null;
                }else if (layout == medicalHistoryLayout) {
                    medicalHistoryVoicePath = null;
                }
            }
        }else {
            // The delete request also carries the full current form, joined the same way as in
            // onClick. Deleting an uploaded clip therefore also saves the marriage status and
            // every section's content.
            request =new JsonRequest<>(ApiUrls.EDIT_HEALTH_INFO + userToken, u.POST,String.class);
            if (!TextUtils.isEmpty(marriageStatus)) {
                request.c("marriageStatus",marriageStatus);
            }

            if (contentBuilder.length()>0) {
                contentBuilder.delete(0,contentBuilder.length());
            }
            for (int i = 0; i < surgeryTagFlow.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) surgeryTagFlow.getChildAt(i);
                if (checkBox.isChecked()) {
                    contentBuilder.append(checkBox.getText().toString().trim());
                    contentBuilder.append(",");
                }
            }
            if (contentBuilder.length()!= 0 || !TextUtils.isEmpty(surgeryInput.getText().toString().trim())) {
                contentBuilder.append(surgeryInput.getText().toString().trim());
                request.c("operationContent", contentBuilder.toString().trim());
            }
            if (contentBuilder.length()>0) {
                contentBuilder.delete(0,contentBuilder.length());
            }
            for (int i = 0; i < drugAllergyTagFlow.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) drugAllergyTagFlow.getChildAt(i);
                if (checkBox.isChecked()) {
                    contentBuilder.append(checkBox.getText().toString().trim());
                    contentBuilder.append(",");
                }
            }
            if (contentBuilder.length()!= 0 || !TextUtils.isEmpty(drugAllergyInput.getText().toString().trim())) {
                contentBuilder.append(drugAllergyInput.getText().toString().trim());
                request.c("allergicDrugContent", contentBuilder.toString().trim());
            }
            if (contentBuilder.length()>0) {
                contentBuilder.delete(0,contentBuilder.length());
            }
            for (int i = 0; i < foodAllergyTagFlow.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) foodAllergyTagFlow.getChildAt(i);
                if (checkBox.isChecked()) {
                    contentBuilder.append(checkBox.getText().toString().trim());
                    contentBuilder.append(",");
                }
            }
            if (contentBuilder.length()!= 0 || !TextUtils.isEmpty(foodInput.getText().toString().trim())) {
                contentBuilder.append(foodInput.getText().toString().trim());
                request.c("foodAllergyContent", contentBuilder.toString().trim());
            }
            if (contentBuilder.length()>0) {
                contentBuilder.delete(0,contentBuilder.length());
            }
            for (int i = 0; i < habitTagFlow.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) habitTagFlow.getChildAt(i);
                if (checkBox.isChecked()) {
                    contentBuilder.append(checkBox.getText().toString().trim());
                    contentBuilder.append(",");
                }
            }
            if (contentBuilder.length()!= 0 || !TextUtils.isEmpty(habitInput.getText().toString().trim())) {
                contentBuilder.append(habitInput.getText().toString().trim());
                request.c("habitContent", contentBuilder.toString().trim());
            }
            if (contentBuilder.length()>0) {
                contentBuilder.delete(0,contentBuilder.length());
            }
            for (int i = 0; i < medicalHistoryTagFlow.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) medicalHistoryTagFlow.getChildAt(i);
                if (checkBox.isChecked()) {
                    contentBuilder.append(checkBox.getText().toString().trim());
                    contentBuilder.append(",");
                }
            }
            if (contentBuilder.length()!= 0 || !TextUtils.isEmpty(medicalHistoryInput.getText().toString().trim())) {
                contentBuilder.append(medicalHistoryInput.getText().toString().trim());
                request.c("medicalHistoryContent", contentBuilder.toString().trim());
            }


            // The value is "0" followed by the stored voice id; for example, id 37 gives "037".
            // The id is 0 when initData found no voice for that section, which gives "00".
            if(layout == surgeryLayout) {
                request.c("delVoiceIds","0" + surgeryVoiceId);
            }else if(layout == drugAllergyLayout) {
                request.c("delVoiceIds","0" + drugAllergyVoiceId);
            }else if(layout == foodAllergyLayout){
                request.c("delVoiceIds","0" + foodAllergyVoiceId);
            }else if (layout == habitLayout){
                request.c("delVoiceIds","0" + habitVoiceId);
            }else if (layout == medicalHistoryLayout){
                request.c("delVoiceIds","0" + medicalHistoryVoiceId);
            }
            // This uses the same request id as the confirm button, so the response callbacks
            // cannot tell the two apart by id. pendingLayout is what separates them in onSuccess.
            sendRequest(58,request,this);
        }
    }

    @Override
    public void onSuccess(int id, o<Result<String>> response) {
        // reCode "201" is the only code handled as success; any other code shows codeTxt and
        // changes nothing on screen.
        Result<String> result = response.f();
        if (result.reCode.equals("201")) {
            // Other screens listening on EventBus are told the health data changed
            // before this screen possibly finishes.
            EventBus.getInstance().notifyObservers(true);
            ToastUtils.showToast(this,result.data);
            // A non-null pendingLayout means this response answers a clip delete, so that section
            // is hidden and its path cleared, and the screen stays open for more edits.
            if (pendingLayout != null) {
                if (pendingLayout.getVisibility() != View.GONE) {
                    pendingLayout.setVisibility(View.GONE);
                }
                if (pendingLayout == surgeryLayout) {
                    surgeryVoicePath = null;
                }else if (pendingLayout == drugAllergyLayout) {
                    drugAllergyVoicePath = null;
                }else if (pendingLayout == foodAllergyLayout) {
                    foodAllergyVoicePath = null;
                }else if (pendingLayout == habitLayout) {
                    habitVoicePath = null;
                }else if (pendingLayout ==  medicalHistoryLayout) {
                    medicalHistoryVoicePath = null;
                }
                pendingLayout = null;
            }else {
                // A full save from the confirm button closes the screen once the server accepts
                // it.
                finish();
            }
        }else {
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int id, o<Result<String>> response) {

    }

    @Override
    public void onStart(int id) {
        // The loading indicator is shown for every request, so deletes and saves both block with
        // the same submit_loading text.
        showLoadingRes(R.string.submit_loading,false);
    }

    @Override
    public void onFinish(int id) {
        // The loading indicator shown in onStart is dismissed here for every request, whatever
        // its result.
        dismissLoading();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio id maps to the key string that initData also accepts, so a saved value
        // round-trips; any other id leaves marriageStatus unchanged.
        switch (checkedId) {
            case R.id.activity_editor_basic_health_married://已婚
                marriageStatus = "married";
                break;
            case R.id.activity_editor_basic_health_unmarried://未婚
                marriageStatus = "unmarried";
                break;
            case R.id.activity_editor_basic_health_divorce://离婚
                marriageStatus = "divorce";
                break;
            case R.id.activity_editor_basic_health_widowed://丧偶
                marriageStatus = "widowed";
                break;
        }
    }
    /**
     * Builds a two-state text color for a tag. The state lists are checked in order and the first
     * match wins: unchecked gives defaultColor, checked gives pressColor, and the empty last set
     * catches anything else with defaultColor.
     */
    public void setCheckBoxTextColor(CheckBox checkBox,int defaultColor,int pressColor) {
        int[] colors = new int[]{defaultColor, pressColor, defaultColor};
        int[][] status = new int[3][];
        // A negative attribute id matches when that state is absent, so this entry applies to any
        // box that is not checked.
        status[0] = new int[]{-android.R.attr.state_checked};
        status[1] = new int[]{android.R.attr.state_checked};
        status[2] = new int[0];
        ColorStateList colorStateList = new ColorStateList(status, colors);
        checkBox.setTextColor(colorStateList);
    }

    @Override
    public void onMessage(Message msg) {
        // Message 1 is a volume poll. While recordState is 1, each pass reads the volume, updates
        // the dialog's volume image and schedules the next pass 500 ms later.
        switch (msg.what) {
            case 1:
                if (recordState == 1){
                    volume = audioRecorder.getVolume();
                    LogUtils.info(TAG, "音量：" + volume);

                    // Levels map to six images; for example, a volume of 1500 falls in 1000 to
                    // 2000 and shows chat_icon_voice3. A volume of 0 or less matches no branch and
                    // leaves the current image in place.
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

                    messageHandler.sendEmptyMessageDelayed(1, 500);
                }else {
                    // Once recording stops, pending polls are removed so the loop ends instead of
                    // rescheduling.
                    messageHandler.removeMessages(1);
                }

                break;
        }
    }

    @Override
    public void onCancel(Dialog dialog) {
        // Cancel discards the take: recording stops, recordState returns to 0 so polling ends, and
        // the file at recordPath is deleted so no section ever points to it.
        stopRecording();
        recordState = 0;
        File file =new File(recordPath);
        if (file.exists()) {
            file.delete();
        }
        volume = 0;
        dialog.dismiss();
    }

    @Override
    public void onRecordConfirmed(Dialog dialog) {
       stopRecording();
        recordState = 0;
        // The dialog tag set in onClick chooses the section. A tag with no matching case leaves
        // the new file unused and no path field changed.
        switch (recordDialog.getTag()) {
            case "surgeryTraumaRecord":
                // Any earlier clip path for the section is handed to deleteRecord before
                // recordPath replaces it, and the layout is shown so the new clip can be played or
                // deleted.
                audioRecorder.deleteRecord(surgeryVoicePath);
                surgeryVoicePath = recordPath;
                if (surgeryLayout.getVisibility() == View.GONE) {
                    surgeryLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "drugAllergyRecord":
                audioRecorder.deleteRecord(drugAllergyVoicePath);
                drugAllergyVoicePath = recordPath;
                if (drugAllergyLayout.getVisibility() == View.GONE) {
                    drugAllergyLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "foodRecord":
                audioRecorder.deleteRecord(foodAllergyVoicePath);
                foodAllergyVoicePath = recordPath;
                if (foodAllergyLayout.getVisibility() == View.GONE) {
                    foodAllergyLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "personalHabitsRecord":
                audioRecorder.deleteRecord(habitVoicePath);
                habitVoicePath = recordPath;
                if (habitLayout.getVisibility() == View.GONE) {
                    habitLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "familyHistoryRecord":
                audioRecorder.deleteRecord(medicalHistoryVoicePath);
                medicalHistoryVoicePath = recordPath;
                if (medicalHistoryLayout.getVisibility() == View.GONE) {
                    medicalHistoryLayout.setVisibility(View.VISIBLE);
                }
                break;
        }

        // The volume is reset so the next recording session starts from 0.
        volume = 0;
        dialog.dismiss();

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback has ended, so both the previous and the current play animation are stopped and
        // rewound to frame 0, leaving each button in its idle frame.
        LogUtils.info(TAG,"lastAnimationDrawable:" + lastAnimationDrawable + "   animationDrawable:" +animationDrawable);
        if (lastAnimationDrawable != null) {
            if (lastAnimationDrawable.isRunning()) {
                lastAnimationDrawable.stop();
                lastAnimationDrawable.selectDrawable(0);
            }
        }

        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }

    }

    @Override
    public void onPlayStarted() {

        // The button is chosen by playViewId, which onClick set before playVoice. Its background
        // is cast to AnimationDrawable, so a play button with any other background would fail
        // here.
        if (playViewId == surgeryPlayButton.getId()) {
            animationDrawable = (AnimationDrawable) surgeryPlayButton.getBackground();
        }else if (playViewId == drugAllergyPlayButton.getId()) {
            animationDrawable = (AnimationDrawable) drugAllergyPlayButton.getBackground();
        }else if (playViewId == foodPlayButton.getId()) {
            animationDrawable = (AnimationDrawable) foodPlayButton.getBackground();
        }else if (playViewId == habitPlayButton.getId()) {
            animationDrawable = (AnimationDrawable) habitPlayButton.getBackground();
        }else if (playViewId == medicalHistoryPlayButton.getId()) {
            animationDrawable = (AnimationDrawable) medicalHistoryPlayButton.getBackground();
        }
        // The started animation is remembered as lastAnimationDrawable so the next playVoice,
        // onCompletion or onStop can stop it.
        animationDrawable.start();
        lastAnimationDrawable = animationDrawable;
    }

    @Override
    public void onPlayError() {
        // Errors only show a toast; the animation is started only in onPlayStarted, so no
        // animation needs stopping here.
        ToastUtils.showToast(this,"音频错误");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops any playing clip and rewinds the animations, so playback does
        // not continue while the activity is stopped.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (lastAnimationDrawable != null) {
                if (lastAnimationDrawable.isRunning()) {
                    lastAnimationDrawable.stop();
                    lastAnimationDrawable.selectDrawable(0);
                }
            }
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    private void playVoice() {
        // A clip already playing is stopped first and its animation rewound, so pressing a second
        // play button switches clips instead of overlapping them.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (lastAnimationDrawable != null) {
                if (lastAnimationDrawable.isRunning()) {
                    lastAnimationDrawable.stop();
                    lastAnimationDrawable.selectDrawable(0);
                }
            }
        }
        // The path is chosen by comparing playViewId with each play button id; an id that matches
        // no button plays nothing.
        if (playViewId == surgeryPlayButton.getId()) {
            audioPlayer.play(surgeryVoicePath);
        }else if (playViewId == drugAllergyPlayButton.getId()) {
            audioPlayer.play(drugAllergyVoicePath);
        }else if (playViewId == foodPlayButton.getId()) {
            audioPlayer.play(foodAllergyVoicePath);
        }else if (playViewId == habitPlayButton.getId()) {
            audioPlayer.play(habitVoicePath);
        }else if (playViewId == medicalHistoryPlayButton.getId()) {
            audioPlayer.play(medicalHistoryVoicePath);
        }
    }
}
