/*
 * Loads one diagnosis by the intentId extra and shows its four sections, each with text, a
 * horizontal row of images and an optional voice clip. initData builds the lists, adapters and
 * AudioPlayer and sends request 74, and onSuccess fills each list from the reply by putting
 * beforePath in front of every media url. A play button tap records playingViewId and calls
 * playVoice. onPlayStarted, from AudioPlayer.PlaybackCallback, starts that button's background
 * animation, and onCompletion or onStop resets it. Tapping an image opens PreImageActivity with
 * the whole row and the tapped index.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.GridImageAdapter;
import com.oblania.speedDocUserApp.adapter.RecyclerBaseAdapter;
import com.oblania.speedDocUserApp.bean.DiagnosisDetailsBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.AudioPlayer;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断详情
 */
public class DiagnosisDetailsActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View
        .OnClickListener, RecyclerBaseAdapter.OnItemClickListener, ResponseCallback<Result<DiagnosisDetailsBean>>,
        AudioPlayer.PlaybackCallback {

    private static final String TAG = DiagnosisDetailsActivity.class.getSimpleName();
    private int intentId;

    private RecyclerView patientsConditionImages;
    private RecyclerView initialDiagnosisImages;
    private RecyclerView treatmentSuggestionsImages;
    private RecyclerView medicationRecommendationsImages;

    private GridImageAdapter patientsConditionAdapter;
    private GridImageAdapter initialDiagnosisAdapter;
    private GridImageAdapter treatmentSuggestionsAdapter;
    private GridImageAdapter medicationRecommendationsAdapter;

    private TextView patientsConditionContent;
    private TextView initialDiagnosisContent;
    private TextView treatmentSuggestionsContent;
    private TextView medicationRecommendationsContent;
    private ImageView patientsConditionPlay;
    private ImageView initialDiagnosisPlay;
    private ImageView treatmentSuggestionsPlay;
    private ImageView medicationRecommendationsPlay;
    private List<String> patientsConditionList;
    private List<String> initialDiagnosisList;
    private List<String> treatmentSuggestionsList;
    private List<String> medicationRecommendationsList;
    private AudioPlayer audioPlayer;
    /**
     * Each of the four URLs stays null when its section's reply has no voices, and in that case
     * onSuccess never makes that section's play button visible.
     */
    private String patientsConditionVoiceUrl;
    private String initialDiagnosisVoiceUrl;
    private String treatmentSuggestionsVoiceUrl;
    private String medicationRecommendationsVoiceUrl;
    /**
     * Animation of the button whose clip is playing, taken from that button's background in
     * onPlayStarted.
     */
    private AnimationDrawable animationDrawable;
    private AnimationDrawable lastAnimationDrawable;
    /**
     * Created on the first image tap and reused for later ones.
     */
    private Intent intent;
    /**
     * View id of the tapped play button. onClick sets it before calling playVoice, and both
     * playVoice and onPlayStarted compare it with the four buttons to pick the URL and the
     * animation.
     */
    private int playingViewId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diagnosis_details;
    }

    @Override
    protected void initViews() {
        patientsConditionPlay = findView(R.id.activity_diagnosis_details_patients_condition_play);
        initialDiagnosisPlay = findView(R.id.activity_diagnosis_details_initial_diagnosis_play);
        treatmentSuggestionsPlay = findView(R.id.activity_diagnosis_details_treatment_suggestions_play);
        medicationRecommendationsPlay = findView(R.id.activity_diagnosis_details_medication_recommendations_play);

        patientsConditionContent = findView(R.id.activity_diagnosis_details_patients_condition_content);
        initialDiagnosisContent = findView(R.id.activity_diagnosis_details_initial_diagnosis_content);
        treatmentSuggestionsContent = findView(R.id.activity_diagnosis_details_treatment_suggestions_content);
        medicationRecommendationsContent = findView(R.id.activity_diagnosis_details_medication_recommendations_content);

        patientsConditionImages = findView(R.id.activity_diagnosis_details_patients_condition_images);
        initialDiagnosisImages = findView(R.id.activity_diagnosis_details_initial_diagnosis_images);
        treatmentSuggestionsImages = findView(R.id.activity_diagnosis_details_treatment_suggestions_images);
        medicationRecommendationsImages = findView(R.id.activity_diagnosis_details_medication_recommendations_images);
    }

    @Override
    protected void initData() {
        audioPlayer = new AudioPlayer(this, this);
        // The four lists exist before the request goes out. onSuccess adds to these same
        // instances and then only calls notifyDataSetChanged on the adapters built from them
        // below.
        patientsConditionList = new ArrayList<>();
        initialDiagnosisList = new ArrayList<>();
        treatmentSuggestionsList = new ArrayList<>();
        medicationRecommendationsList = new ArrayList<>();

        titleView.setText(R.string.diagnosis_details);
        // A missing extra gives -1, and that value is still sent as reserveId.
        intentId = getIntent().getIntExtra("intentId", -1);
        LogUtils.info(TAG, "id:" + intentId);

        // The callback is typed Result<DiagnosisDetailsBean>, so onSuccess reads an already parsed
        // Result and does no JSON parsing of its own.
        l request = new JsonRequest<>(ApiUrls.DIAGNOSIS_DETAILS_URL, u.POST,
                DiagnosisDetailsBean.class);
        request.a("reserveId", intentId);
        sendRequest(74, request, this);

        // Each section gets its own horizontal LinearLayoutManager and GridImageAdapter over its
        // own list; the four blocks differ only in which list and RecyclerView they use.
        LinearLayoutManager patientsConditionLayoutManager = new LinearLayoutManager(this);
        patientsConditionLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        patientsConditionAdapter = new GridImageAdapter<String>(this, patientsConditionList);
        patientsConditionImages.setLayoutManager(patientsConditionLayoutManager);
        patientsConditionImages.setAdapter(patientsConditionAdapter);

        LinearLayoutManager initialDiagnosisLayoutManager = new LinearLayoutManager(this);
        initialDiagnosisLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        initialDiagnosisAdapter = new GridImageAdapter<String>(this, initialDiagnosisList);
        initialDiagnosisImages.setLayoutManager(initialDiagnosisLayoutManager);
        initialDiagnosisImages.setAdapter(initialDiagnosisAdapter);

        LinearLayoutManager treatmentSuggestionsLayoutManager = new LinearLayoutManager(this);
        treatmentSuggestionsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        treatmentSuggestionsAdapter = new GridImageAdapter<String>(this, treatmentSuggestionsList);
        treatmentSuggestionsImages.setLayoutManager(treatmentSuggestionsLayoutManager);
        treatmentSuggestionsImages.setAdapter(treatmentSuggestionsAdapter);

        LinearLayoutManager medicationRecommendationsLayoutManager = new LinearLayoutManager(this);
        medicationRecommendationsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        medicationRecommendationsAdapter = new GridImageAdapter<String>(this, medicationRecommendationsList);
        medicationRecommendationsImages.setLayoutManager(medicationRecommendationsLayoutManager);
        medicationRecommendationsImages.setAdapter(medicationRecommendationsAdapter);
    }

    @Override
    protected void initListeners() {
        // All four adapters report to one onItemClick, which reads the images back from whichever
        // RecyclerView was tapped.
        patientsConditionAdapter.setOnItemClickListener(this);
        initialDiagnosisAdapter.setOnItemClickListener(this);
        treatmentSuggestionsAdapter.setOnItemClickListener(this);
        medicationRecommendationsAdapter.setOnItemClickListener(this);

        // All four buttons go to onClick, which tells them apart by view id.
        patientsConditionPlay.setOnClickListener(this);
        initialDiagnosisPlay.setOnClickListener(this);
        treatmentSuggestionsPlay.setOnClickListener(this);
        medicationRecommendationsPlay.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int requestCode, o<Result<DiagnosisDetailsBean>> response) {
        Result<DiagnosisDetailsBean> result = response.f();
        // Only reCode "201" fills the screen; any other code shows codeTxt in a toast and leaves
        // every section as the layout defines it.
        if (result.reCode.equals("201")) {
            //患者病情自诉
            patientsConditionContent.setText(result.data.readme.content);
            if (result.data.readme.imgs != null) {
                for (DiagnosisDetailsBean.DiagnosisDetailsMedias media : result.data.readme.imgs) {
                    patientsConditionList.add(result.data.beforePath + media.url);
                }
                LogUtils.info(TAG, "患者病情自诉->patientsConditionList:" + patientsConditionList);
            }

            // A section whose imgs is null or empty ends with an empty list and hides its image
            // row rather than showing an empty strip.
            if (patientsConditionList.size() > 0) {
                patientsConditionAdapter.notifyDataSetChanged();
            } else {
                patientsConditionImages.setVisibility(View.GONE);
            }

            // Only the first voice entry is kept. The play button is made visible only when a
            // voice exists, so a button with no clip is not shown from here.
            if (result.data.readme.voices != null && result.data.readme.voices.size() > 0) {
                patientsConditionVoiceUrl = result.data.beforePath + result.data.readme.voices.get(0).url;
                patientsConditionPlay.setVisibility(View.VISIBLE);
            }

            //初步诊断
            initialDiagnosisContent.setText(result.data.initial.content);
            if (result.data.initial.imgs != null) {
                for (DiagnosisDetailsBean.DiagnosisDetailsMedias media : result.data.initial.imgs) {
                    initialDiagnosisList.add(result.data.beforePath + media.url);
                }
                LogUtils.info(TAG, "患者病情自诉->initialDiagnosisList:" + initialDiagnosisList);
            }
            if (initialDiagnosisList.size() > 0) {
                initialDiagnosisAdapter.notifyDataSetChanged();
            } else {
                initialDiagnosisImages.setVisibility(View.GONE);
            }

            if (result.data.initial.voices != null && result.data.initial.voices.size() > 0) {
                initialDiagnosisVoiceUrl = result.data.beforePath + result.data.initial.voices.get(0).url;
                initialDiagnosisPlay.setVisibility(View.VISIBLE);
            }

            //处理意见
            treatmentSuggestionsContent.setText(result.data.result.content);
            if (result.data.result.imgs != null) {
                for (DiagnosisDetailsBean.DiagnosisDetailsMedias media : result.data.result.imgs) {
                    treatmentSuggestionsList.add(result.data.beforePath + media.url);
                }
                LogUtils.info(TAG, "处理意见->treatmentSuggestionsList:" + treatmentSuggestionsList);
            }

            if (treatmentSuggestionsList.size() > 0) {
                treatmentSuggestionsAdapter.notifyDataSetChanged();
            } else {
                treatmentSuggestionsImages.setVisibility(View.GONE);
            }

            if (result.data.result.voices != null && result.data.result.voices.size() > 0) {
                treatmentSuggestionsVoiceUrl = result.data.beforePath + result.data.result.voices.get(0).url;
                treatmentSuggestionsPlay.setVisibility(View.VISIBLE);
            }

            //用药建议
            medicationRecommendationsContent.setText(result.data.suggestion.content);
            if (result.data.suggestion.imgs != null) {
                for (DiagnosisDetailsBean.DiagnosisDetailsMedias media : result.data.suggestion.imgs) {
                    medicationRecommendationsList.add(result.data.beforePath + media.url);
                }
                LogUtils.info(TAG, "用药建议->medicationRecommendationsList:" + medicationRecommendationsList);
            }

            if (medicationRecommendationsList.size() > 0) {
                medicationRecommendationsAdapter.notifyDataSetChanged();
            } else {
                medicationRecommendationsImages.setVisibility(View.GONE);
            }

            if (result.data.suggestion.voices != null && result.data.suggestion.voices.size() > 0) {
                medicationRecommendationsVoiceUrl = result.data.beforePath + result.data.suggestion.voices.get(0).url;
                medicationRecommendationsPlay.setVisibility(View.VISIBLE);
            }

        } else {
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int requestCode, o<Result<DiagnosisDetailsBean>> response) {

    }

    @Override
    public void onStart(int requestCode) {
        showLoadingRes(R.string.loading, false);
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        // Each case stores its own button's id, which equals v.getId(), and all four then share
        // playVoice.
        switch (v.getId()) {
            case R.id.activity_diagnosis_details_patients_condition_play:
                playingViewId = patientsConditionPlay.getId();
                playVoice();
                break;
            case R.id.activity_diagnosis_details_initial_diagnosis_play:
                playingViewId = initialDiagnosisPlay.getId();
                playVoice();
                break;
            case R.id.activity_diagnosis_details_treatment_suggestions_play:
                playingViewId = treatmentSuggestionsPlay.getId();
                playVoice();
                break;
            case R.id.activity_diagnosis_details_medication_recommendations_play:
                playingViewId = medicationRecommendationsPlay.getId();
                playVoice();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen stops a clip that is still playing and puts both animations back on
        // their first frame, the same reset onCompletion does when a clip ends.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (lastAnimationDrawable != null && lastAnimationDrawable.isRunning()) {
                lastAnimationDrawable.stop();
                lastAnimationDrawable.selectDrawable(0);
            }
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    private void playVoice() {
        // A tap while any clip plays stops it first and resets the animation recorded by the last
        // onPlayStarted, so the old button's animation does not keep running beside the new one.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (lastAnimationDrawable != null && lastAnimationDrawable.isRunning()) {
                lastAnimationDrawable.stop();
                lastAnimationDrawable.selectDrawable(0);
            }
        }
        // Picks the URL that belongs to the button stored in playingViewId; the matching animation
        // is chosen the same way in onPlayStarted.
        if (playingViewId == patientsConditionPlay.getId()) {
            audioPlayer.play(patientsConditionVoiceUrl);

        } else if (playingViewId == initialDiagnosisPlay.getId()) {
            audioPlayer.play(initialDiagnosisVoiceUrl);

        } else if (playingViewId == treatmentSuggestionsPlay.getId()) {
            audioPlayer.play(treatmentSuggestionsVoiceUrl);

        } else if (playingViewId == medicationRecommendationsPlay.getId()) {
            audioPlayer.play(medicationRecommendationsVoiceUrl);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        // Only taps from a RecyclerView whose adapter is a GridImageAdapter open the viewer.
        // getItems supplies that row's full URL list, sent as JSON with the tapped index as
        // intentId. For example, tapping the second of three images sends intentId 1 and a
        // three-element JSON array.
        if (parent instanceof RecyclerView && ((RecyclerView) parent).getAdapter() instanceof GridImageAdapter) {
            if (intent == null) {
                intent = new Intent();
            }
            List<String> images = ((GridImageAdapter) ((RecyclerView) parent).getAdapter()).getItems();
            intent.setClass(this, PreImageActivity.class);
            intent.putExtra("intentId", position);
            intent.putExtra("images", JsonUtils.toJson(images));
            startActivity(intent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.info(TAG, "lastAnimationDrawable:" + lastAnimationDrawable + "   animationDrawable:" +
                animationDrawable);
        // When a clip ends, both drawables go back to frame 0. lastAnimationDrawable is reset only
        // if it is running, while animationDrawable is reset whenever it is set.
        if (lastAnimationDrawable != null && lastAnimationDrawable.isRunning()) {
            lastAnimationDrawable.stop();
            lastAnimationDrawable.selectDrawable(0);
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    @Override
    public void onPlayStarted() {
        // The button is found again from playingViewId and its background is cast to
        // AnimationDrawable, so every play button's background must be an animation drawable or
        // this cast fails.
        if (playingViewId == patientsConditionPlay.getId()) {
            animationDrawable = (AnimationDrawable) patientsConditionPlay.getBackground();

        } else if (playingViewId == initialDiagnosisPlay.getId()) {
            animationDrawable = (AnimationDrawable) initialDiagnosisPlay.getBackground();

        } else if (playingViewId == treatmentSuggestionsPlay.getId()) {
            animationDrawable = (AnimationDrawable) treatmentSuggestionsPlay.getBackground();

        } else if (playingViewId == medicationRecommendationsPlay.getId()) {
            animationDrawable = (AnimationDrawable) medicationRecommendationsPlay.getBackground();
        }
        animationDrawable.start();
        // Kept so that the next playVoice or onCompletion can stop this animation even after
        // animationDrawable has moved to another button.
        lastAnimationDrawable = animationDrawable;
    }

    @Override
    public void onPlayError() {
        // An error only shows a fixed toast and changes no playback or animation state here.
        ToastUtils.showToast(this, "音频错误");
    }
}
