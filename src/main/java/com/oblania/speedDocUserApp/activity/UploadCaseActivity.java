/*
 * Shows the user's uploaded cases in a paged XListView and plays their voice notes. loadCases
 * posts request 65 with the current page and rows=10; onSuccess uses the isRefreshing and
 * isLoadingMore flags to decide whether to replace the list, replace it after a pull refresh, or
 * append a further page, and onFailure clears the flags and undoes a page increment. The initial
 * load, the empty view and a Boolean true from EventBus each reload page 1 as a plain load. For
 * playback the adapter reports a tapped ImageView and URL, AudioPlayer plays it, and the view's
 * background AnimationDrawable runs from onPlayStarted until completion, a stop or a reload.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.CaseListAdapter;
import com.oblania.speedDocUserApp.bean.CaseListBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.AudioPlayer;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.SpanUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传病例
 */
public class UploadCaseActivity extends BaseActivity implements AudioPlayer.PlaybackCallback, View.OnClickListener,
        AdapterView.OnItemClickListener, CaseListAdapter.OnVoicePlayListener,
        BaseActivity.EmptyViewListener, ResponseCallback<Result<CaseListBean>>, EventBus.Observer, MediaPlayer.OnCompletionListener, XListView.XListViewListener {
    private static final String TAG = UploadCaseActivity.class.getSimpleName();
    private TextView tipsView, editorView, personEditorView;
    /**
     * currentAnimation belongs to the most recently tapped view; playingAnimation is the one
     * started in onPlayStarted and is used to stop the previous note.
     */
    private AnimationDrawable playingAnimation, currentAnimation;
    /**
     * page is 1-based and is changed before loadCases reads it; pageSize is sent as rows and
     * compared with the first page's size to decide whether load-more is enabled.
     */
    private int page = 1, pageSize = 10;
    /**
     * Mode flags read by onStart, onSuccess and onFailure; both false means a plain load with a
     * loading dialog.
     */
    private boolean isRefreshing, isLoadingMore;
    private l<Result<CaseListBean>> request;
    private Intent intent;
    /**
     * Replaced by the server's list on plain loads and refreshes and appended to on load-more;
     * onItemClick indexes into it.
     */
    private List<CaseListBean.CaseDataBean> caseList;
    private String userToken;
    private AudioPlayer audioPlayer;
    private CaseListAdapter adapter;
    private XListView listView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_case;
    }

    @Override
    protected void initViews() {
        tipsView = findViewById(R.id.activity_upload_case_tips);
        listView = findViewById(R.id.XlistView);
        editorView = findViewById(R.id.activity_upload_case_editor);
        personEditorView = findViewById(R.id.activity_upload_person_editor);

    }

    @Override
    protected void initData() {
        // Registered here and removed in onDestroy, so onEvent can reload only while the screen
        // exists.
        EventBus.getInstance().addObserver(this);
        caseList = new ArrayList<>();
        audioPlayer = new AudioPlayer(this, this);
        userToken = (String) SharedPrefs.get("userToken", "");
        titleView.setText(R.string.upload_case);
        showTypeTitle(R.drawable.add_hospital_card, R.string.add);
        intent = new Intent();
        // Colors characters 0 to 5 of the tips text taken from the layout red.
        tipsView.setText(SpanUtils.colorText(tipsView.getText().toString().trim(), 0, 5, ResUtils.getColor(R.color.red_FF2D55)));
        listView.setDivider(new ColorDrawable(ResUtils.getColor(android.R.color.transparent)));
        adapter = new CaseListAdapter(this, caseList);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        loadCases();

    }

    @Override
    protected void initListeners() {
        rightTextView.setOnClickListener(this);
        editorView.setOnClickListener(this);
        personEditorView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        adapter.setOnVoicePlayListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_upload_case_editor:
                intent.setClass(UploadCaseActivity.this, HistoryCaseActivity.class);
                startActivity(intent);
                break;
            case R.id.head_view_right_text:
                intent.setClass(UploadCaseActivity.this, AddCaseActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, o<Result<CaseListBean>> response) {
        Result<CaseListBean> result = response.f();
        if (result.reCode.equals("201")) {
            if (result.data != null && result.data.data != null) {
                if (!isLoadingMore && !isRefreshing) {
                    if (result.data.data.size() > 0) {
                        caseList = result.data.data;
                        // Load-more is offered only when the first page comes back full: 10 rows
                        // enable it, while 7 rows disable it.
                        if (page == 1 && caseList.size() == pageSize) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    } else if (result.data.data.size() == 0) {
                        // An empty reply still replaces the list so old rows disappear, and the
                        // empty view offers a reload through onEmptyView.
                        caseList = result.data.data;
                        showEmptyViewRes(listView, R.string.no_data, this);
                    }
                } else if (isRefreshing) {
                    isRefreshing = false;
                    if (result.data.data.size() > 0) {
                        caseList = result.data.data;
                    } else if (result.data.data.size() == 0) {
                        caseList = result.data.data;
                        showEmptyViewRes(listView, R.string.no_data, this);
                    }
                    listView.stopRefresh();
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    if (result.data.data.size() > 0) {
                        // A new page is appended; an empty one only shows the last-page toast, and
                        // page keeps its increment.
                        caseList.addAll(result.data.data);
                    } else if (result.data.data.size() == 0) {
                        ToastUtils.showToastRes(UploadCaseActivity.this, R.string.last_page);
                    }
                    listView.stopLoadMore();
                }
                adapter.setCases(caseList);
            }

            // After any successful reply, running voice animations are stopped and reset to their
            // first frame.
            if (playingAnimation != null && playingAnimation.isRunning()) {
                playingAnimation.stop();
                playingAnimation.selectDrawable(0);
            }
            if (currentAnimation != null) {
                currentAnimation.stop();
                currentAnimation.selectDrawable(0);
            }
        } else {
            // A non-201 reply goes through onFailure so the mode flags and page are restored as
            // for a network failure, then the server text is shown.
            onFailure(requestCode, response);
            ToastUtils.showToast(UploadCaseActivity.this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int requestCode, o<Result<CaseListBean>> response) {
        if (isRefreshing) {
            isRefreshing = false;
            listView.stopRefresh();
        } else if (isLoadingMore) {
            isLoadingMore = false;
            // Undoes the increment from onLoadMore so the next load-more asks for the same page
            // again; if page 3 fails, page drops back to 2 and the next pull asks for 3 again.
            page--;
            listView.stopLoadMore();
        }
    }

    @Override
    public void onStart(int requestCode) {
        // Pull refresh and load-more end with stopRefresh and stopLoadMore on the list, so the
        // dialog is used only for plain loads.
        if (!isLoadingMore && !isRefreshing) {
            showLoadingRes(R.string.loading, false);
        }

    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so the header count is subtracted; with one
        // header, position 1 is case 0. The shared intent keeps this intentId extra for later
        // navigation too.
        intent.putExtra("intentId", caseList.get(position - listView.getHeaderViewsCount()).id);
        intent.setClass(UploadCaseActivity.this, EditorCaseActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Ignored while a refresh is already pending; page is reset to 1 before the request is
        // built.
        if (!isRefreshing) {
            page = 1;
            loadCases();
            isRefreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoadingMore) {
            // page is raised before loadCases reads it; onFailure lowers it again if the request
            // fails.
            page++;
            loadCases();
            isLoadingMore = true;
        }
    }

    private void loadCases() {
        request = new JsonRequest<>(ApiUrls.CASE_LIST + userToken, u.POST, CaseListBean.class);
        request.a("page", page);
        request.a("rows", pageSize);
        sendRequest(65, request, this);
    }

    @Override
    public void onEmptyView(View v) {
        // A reload from the empty view is a plain load, so it shows the dialog and replaces the
        // list.
        page = 1;
        loadCases();

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playingAnimation != null && playingAnimation.isRunning()) {
            playingAnimation.stop();
            playingAnimation.selectDrawable(0);
        }
        if (currentAnimation != null) {
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);
        }
    }

    @Override
    public void onPlayStarted() {
        LogUtils.info(TAG, "开始动画");
        // currentAnimation was set in onVoicePlay right after play was called; it is now recorded
        // as the playing one so a later tap or stop can halt it.
        currentAnimation.start();
        playingAnimation = currentAnimation;
    }

    @Override
    public void onPlayError() {
        ToastUtils.showToast(UploadCaseActivity.this, "音频错误");
    }

    @Override
    public void onVoicePlay(View v, String url) {
        LogUtils.info(TAG, "开始播放音频");
        LogUtils.info(TAG, "view:" + v + "   path:" + url);
        // Only ImageView taps play; the view's background must be an AnimationDrawable for the
        // cast below.
        if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            // A note that is already playing is stopped and its animation reset before the new URL
            // starts, so one note plays at a time.
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
                if (playingAnimation != null && playingAnimation.isRunning()) {
                    playingAnimation.stop();
                    playingAnimation.selectDrawable(0);
                }
            }
            audioPlayer.play(url);
            currentAnimation = (AnimationDrawable) imageView.getBackground();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback does not continue after the screen stops, and both animations return to frame
        // 0.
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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeObserver(this);
    }

    @Override
    public <T> void onEvent(T t) {
        // Only a Boolean true triggers a page-1 reload; false and other event types are ignored.
        if (t instanceof Boolean) {
            if ((Boolean) t) {
                page = 1;
                loadCases();
            }
        }
    }
}
