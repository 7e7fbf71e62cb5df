/*
 * Shows the saved user's name, phone and ID number in a list header above a paged list of their
 * cases, plays the cases' voice clips, and sends a report to the doctor whose id arrives in the
 * "intentId" extra. getLayoutId inflates the header, initViews finds its widgets, and initData
 * fills them from the user JSON in SharedPrefs before loading the first page. Case-page responses
 * (code 65) and the report response (Constants.CURRENT_CODE) both reach onSuccess. There the
 * refreshing and loadingMore flags decide whether the list is replaced or appended to. Two
 * animation fields let the icon of the playing clip be reset when another clip is tapped, when the
 * clip ends, or when the screen stops.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.d.a.p;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.CaseListAdapter;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.bean.CaseListBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.AudioPlayer;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.SpanUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.ItemView;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报病例给医生
 */
public class ReportsToDoctorActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, AdapterView.OnItemClickListener, CaseListAdapter.OnVoicePlayListener, ResponseCallback<String>, AudioPlayer.PlaybackCallback, XListView.XListViewListener {

    private static final String TAG = ReportsToDoctorActivity.class.getSimpleName();
    /**
     * currentAnimation is the icon of the most recently tapped voice item. playingAnimation is
     * copied from it in onPlayStarted, so the two differ while a new clip is still starting.
     */
    private AnimationDrawable currentAnimation;//动画对象
    private AnimationDrawable playingAnimation;//记录播放的动画
    private XListView listView;
    private TextView editorView,tipsView;
    /**
     * Replaced by first loads and refreshes and appended to by load-more; onItemClick indexes into
     * it, so it must be the same list the adapter was last given.
     */
    private List<CaseListBean.CaseDataBean> caseList;
    private ItemView nameItem,phoneItem,idCardItem;
    private AudioPlayer audioPlayer;
    private CaseListAdapter adapter;
    /**
     * Holds whichever request was built last, since loadCaseList and the submit branch both
     * overwrite it.
     */
    private l<String> request;
    /**
     * One Intent is reused for every navigation, so extras build up on it: after a case is tapped,
     * "intentId" is still attached when the editor button opens HistoryCaseActivity.
     */
    private Intent intent;
    private UserBean user;
    private String userDataJson,token;
    /**
     * doctorId is -1 when the extra is missing and is sent as it is on submit. pageNo counts from
     * 1, and pageSize goes out as "rows".
     */
    private int doctorId,pageNo = 1,pageSize = 10;
    /**
     * These flags route the case-list response in onSuccess and stop onStart from showing the
     * loading dialog during pull gestures.
     */
    private boolean refreshing,loadingMore;
    private View headerView;

    @Override
    protected int getLayoutId() {
        // initViews dereferences headerView, so the header has to be inflated before that runs.
        headerView = View.inflate(this,R.layout.head_reports_to_doctor,null);
        return R.layout.activity_reports_to_doctor;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.XlistView);
        // The header is not attached to the list until initData, so its widgets are looked up on
        // headerView itself rather than on the activity.
        tipsView = headerView.findViewById(R.id.activity_reports_to_doctor_tips);
        editorView = headerView.findViewById(R.id.activity_upload_case_editor);
        nameItem = headerView.findViewById(R.id.activity_reports_to_doctor_name);
        phoneItem = headerView.findViewById(R.id.activity_reports_to_doctor_phone);
        idCardItem = headerView.findViewById(R.id.activity_reports_to_doctor_idcard);
    }

    @Override
    protected void initData() {
        audioPlayer = new AudioPlayer(this,this);
        // The header takes list position 0, which shifts every case down by one. onItemClick
        // subtracts getHeaderViewsCount to undo this.
        listView.addHeaderView(headerView);
        listView.setPullRefreshEnable(true);
        doctorId = getIntent().getIntExtra("intentId",-1);
        // The token is appended to each request URL rather than sent as a parameter.
        token = (String) SharedPrefs.get("userToken","");
        userDataJson = (String) SharedPrefs.get("SpeedDoctorUserData","");
        LogUtils.info(TAG,"doctorId:"+doctorId);
        caseList = new ArrayList<>();
        intent = new Intent();
        titleView.setText(R.string.reports_to_the_doctor);
        rightTextView.setText(R.string.submit);
        rightTextView.setBackgroundColor(ResUtils.getColor(android.R.color.transparent));
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setTextColor(ResUtils.getColor(R.color.green_2dcfff));
        // The red span covers indices 0 to 5 of the trimmed tip text.
        CharSequence spanText = SpanUtils.colorText(tipsView.getText().toString().trim(),0,5,ResUtils.getColor(R.color.red_FF2D55));
        tipsView.setText(spanText);
        listView.setDivider(new ColorDrawable(ResUtils.getColor(android.R.color.transparent)));
        adapter = new CaseListAdapter(this,caseList);
        listView.setAdapter(adapter);
        // Without saved user data all three rows show the R.string.No text, and onClick compares
        // against that same text to refuse the submit.
        if (TextUtils.isEmpty(userDataJson)){
            nameItem.setRightText(R.string.No);
            phoneItem.setRightText(R.string.No);
            idCardItem.setRightText(R.string.No);
        }else {
            user = JsonUtils.fromJson(userDataJson, UserBean.class);
            nameItem.setRightText(user.realName);
            phoneItem.setRightText(user.phone);
            idCardItem.setRightText(user.identityNumber);
        }
        // Both flags are still false here, so onStart shows the loading dialog and onSuccess takes
        // the replace branch.
        loadCaseList();
    }

    /**
     * Sends whatever pageNo currently holds, so callers set it before calling. Code 65 is what
     * onStart and onSuccess match on.
     */
    private void loadCaseList(){
        request = p.a(ApiUrls.CASE_LIST+token, u.POST);
        request.a("page", pageNo);
        request.a("rows", pageSize);
        sendRequest(65,request,this);
    }

    @Override
    protected void initListeners() {
        editorView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        adapter.setOnVoicePlayListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_upload_case_editor://修改病例
                intent.setClass(this,HistoryCaseActivity.class);
                startActivity(intent);
                break;
            case R.id.head_view_right_text://上传
                // The checks run in the order name, phone, ID card. The first row still showing
                // the placeholder gets its own toast, and the break leaves the switch before any
                // request is built.
                if (ResUtils.getString(R.string.No).equals(nameItem.getRightText())){
                    ToastUtils.showToastRes(this,R.string.report_patient_name);
                    break;
                }
                if (ResUtils.getString(R.string.No).equals(phoneItem.getRightText())){
                    ToastUtils.showToastRes(this,R.string.report_patient_phone);
                    break;
                }
                if (ResUtils.getString(R.string.No).equals(idCardItem.getRightText())){
                    ToastUtils.showToastRes(this,R.string.report_patient_idcard);
                    break;
                }
                request = p.a(ApiUrls.REPORT_TO_DOCTOR+token, u.POST);
                request.a("doctorId",doctorId);
                // Tagged with Constants.CURRENT_CODE so onSuccess takes the report branch, not the
                // case-list branch.
                sendRequest(Constants.CURRENT_CODE,request,this);
                break;
        }
    }

    @Override
    public void onSuccess(int what, o<String> response) {
        String body = response.f();
        LogUtils.info(TAG,"rsult:"+body+"   what:"+what);
        if (what == 65){
            Result result = JsonUtils.parseResult(body,CaseListBean.class);
            // "201" is the success code. Any other code first goes through onFailure, so a pending
            // refresh or load-more indicator is stopped, and then the server's codeTxt is shown.
            if (result.reCode.equals("201")){
                if (result.data != null && ((CaseListBean)result.data).data != null){
                    // With neither flag set this is the first load, which replaces the list
                    // outright.
                    if (!loadingMore && !refreshing){
                        if (((CaseListBean)result.data).data.size() > 0){
                            caseList = ((CaseListBean)result.data).data;
                            // Load-more is enabled only when the first page comes back full. With
                            // pageSize 10, a reply of 10 items enables it and a reply of 7
                            // disables it.
                            if (pageNo == 1 && caseList.size() == pageSize){
                                listView.setPullLoadEnable(true);
                            }else {
                                listView.setPullLoadEnable(false);
                            }
                        }else if (((CaseListBean)result.data).data.size() == 0){
                            caseList = ((CaseListBean)result.data).data;
                            ToastUtils.showToastRes(this,R.string.no_data);
                        }
                    }else if (refreshing){
                        refreshing = false;
                        if (((CaseListBean)result.data).data.size() > 0){
                            caseList = ((CaseListBean)result.data).data;
                        }else if (((CaseListBean)result.data).data.size() == 0){
                            caseList = ((CaseListBean)result.data).data;
                            ToastUtils.showToastRes(this,R.string.no_data);
                        }
                        LogUtils.info(TAG,"刷新成功");
                        listView.stopRefresh();
                    }else if (loadingMore){
                        loadingMore = false;
                        if (((CaseListBean)result.data).data.size() > 0){
                            // Appends onto the list object taken from an earlier reply. After a
                            // 10-item page and then a 4-item page, caseList holds 14 entries.
                            caseList.addAll(((CaseListBean)result.data).data);
                        }else if (((CaseListBean)result.data).data.size() == 0){
                            ToastUtils.showToastRes(this,R.string.last_page);
                        }
                        LogUtils.info(TAG,"上拉加载成功");
                        listView.stopLoadMore();
                    }
                    // The adapter gets the list after every "201" case-list reply whose data is
                    // not null, whichever branch ran.
                    adapter.setCases(caseList);
                }
            }else {
                onFailure(what, response);
                ToastUtils.showToast(this,result.codeTxt);
            }
        }else if (what == Constants.CURRENT_CODE){
            Result result = JsonUtils.parseResult(body,String.class);
            if (result.reCode.equals("201")){
                ToastUtils.showToast(this,"您已经在该医生处报道了，请耐心等待医生审核");
                // Observers registered on the EventBus are notified with true before this screen
                // closes.
                EventBus.getInstance().notifyObservers(Boolean.valueOf(true));
                finish();
            }else {
                ToastUtils.showToast(this,result.codeTxt);
            }
        }
    }

    @Override
    public void onFailure(int what, o<String> response) {
        // Only the pull indicators are reset, and a failed load-more puts pageNo back. A failed
        // first load or submit changes no state here.
        if (refreshing){
            refreshing = false;
            listView.stopRefresh();
        }else if (loadingMore){
            loadingMore = false;
            // Undoes the increment from onLoadMore. If page 2 fails, pageNo drops back to 1, and
            // the next pull asks for page 2 again.
            pageNo--;
            listView.stopLoadMore();
        }
    }

    @Override
    public void onStart(int what) {
        // Pull gestures have their own indicators, so the blocking dialog appears only for the
        // first load and for the submit.
        if (!loadingMore && !refreshing){
            if (what == 65){
                showLoadingRes(R.string.loading,false);
            }else if (what == Constants.CURRENT_CODE){
                showLoadingRes(R.string.submit_loading,false);
            }
        }
    }

    @Override
    public void onFinish(int what) {
        dismissLoading();
    }

    @Override
    public void onRefresh() {
        // Ignores a second pull while a refresh reply is still pending. Paging restarts from 1.
        if (!refreshing){
            pageNo = 1;
            loadCaseList();
            refreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        if (!loadingMore){
            // Advanced before the request, so loadCaseList asks for the next page; for example,
            // pageNo goes from 1 to 2.
            pageNo++;
            loadCaseList();
            loadingMore = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the header gives 0 - 1 = -1 and is ignored. The first case sits at position 1,
        // which maps to index 0.
        int realPosition = position - listView.getHeaderViewsCount();
        if (realPosition >= 0) {
            // Passes the case's id to EditorCaseActivity as "intentId" on the shared intent.
            intent.putExtra("intentId",caseList.get(realPosition).id);
            intent.setClass(this, EditorCaseActivity.class);
            startActivity(intent);
        }
    }
//----------------------------------------语音播放---------------------------------------------------------

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When the clip ends, both icons are stopped and rewound to frame 0.
        if (playingAnimation != null && playingAnimation.isRunning()) {
            playingAnimation.stop();
            playingAnimation.selectDrawable(0);
        }
        if (currentAnimation != null){
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);
        }
    }
    @Override
    public void onPlayStarted() {
        // The tapped item's icon starts only once playback has actually begun, and it is then
        // recorded as the playing one.
        currentAnimation.start();
        playingAnimation = currentAnimation;
    }
    @Override
    public void onPlayError() {
        ToastUtils.showToast(this,"音频错误");
    }
    @Override
    public void onVoicePlay(View container, String url) {
        LogUtils.info(TAG,"view:"+container+"   path:"+url);
        // A tap on a view that is not an ImageView starts nothing.
        if (container instanceof ImageView) {
            ImageView img = (ImageView) container;
            // Whatever is playing is stopped and its icon rewound before the new url starts, so
            // only one clip plays at a time.
            if (audioPlayer.isPlaying()) { // 判断是否正在播放
                audioPlayer.stop();// 停止播放
                if (playingAnimation != null && playingAnimation.isRunning()){
                    playingAnimation.stop();
                    playingAnimation.selectDrawable(0);
                }
            }
            audioPlayer.play(url);
            // onPlayStarted starts currentAnimation, so it is set from the tapped view here. The
            // view's background must be an AnimationDrawable, or the cast throws
            // ClassCastException.
            currentAnimation = (AnimationDrawable) img.getBackground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the clip and rewinds both icons.
        if (audioPlayer.isPlaying() ) { // 判断是否正在播放
            audioPlayer.stop();// 停止播放
            if (playingAnimation != null && playingAnimation.isRunning()){
                playingAnimation.stop();
                playingAnimation.selectDrawable(0);
            }
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);
        }
    }
}
