/*
 * Lists follow-up notices page by page in an XListView, with a radio group filtering between all
 * notices, questionnaires ("followupTable") and reminders ("followup"). Every load goes through
 * loadNotices, which sends page, rows and one type field as request 63. onSuccess decides from the
 * isRefreshing and isLoadingMore flags whether to replace or extend the list; onRefresh and
 * onLoadMore set these flags, and the callbacks clear them. Tapping a notice opens a screen chosen
 * by the key of its detail type.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.d.a.g.l;
import com.d.a.g.o;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.FollowUpMessageAdapter;
import com.oblania.speedDocUserApp.bean.NoticeBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class FollowUpMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, BaseActivity.EmptyViewListener, ResponseCallback<Result<NoticeBean>>,
        XListView.XListViewListener {
    private static final String TAG = FollowUpMessageActivity.class.getSimpleName();
    private RadioGroup radioGroup;
    private XListView listView;
    /**
     * Replaced by a first load or a refresh, extended by load-more, and passed to the adapter
     * after every successful response.
     */
    private List<NoticeBean.NoticeDataBean> notices;
    private Intent intent;
    private l<Result<NoticeBean>> request;
    private String userToken;
    private FollowUpMessageAdapter adapter;
    /**
     * 1-based page number; filter changes, refresh and the empty view reset it to 1, and load-more
     * raises it.
     */
    private int page = 1;
    /**
     * Sent as rows; a first page returning exactly this many items turns on load-more.
     */
    private int pageSize = 10;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * True sends noticesType=followup; false sends noticesDetailType with noticeType as its value.
     */
    private boolean isAllType = true;
    private String noticeType;
    private RadioButton allRadio;
    private RadioButton questionnaireRadio;
    private RadioButton reminderRadio;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_up_message;
    }

    @Override
    protected void initViews() {
        radioGroup = findViewById(R.id.activity_follow_up_message_rg);
        listView = findViewById(R.id.XlistView);
        allRadio = findViewById(R.id.activity_follow_up_message_all);
    }

    @Override
    protected void initData() {
        userToken = (String) SharedPrefs.get("userToken", "");
        titleView.setText(R.string.follow_up_messages);
        // Checks the all-notices button so it matches the first load below, which asks for all
        // types.
        allRadio.setChecked(true);
        listView.setPullRefreshEnable(true);
        notices = new ArrayList<>();
        adapter = new FollowUpMessageAdapter(this, notices);
        listView.setAdapter(adapter);
        intent = new Intent();
        loadNotices();
    }

    @Override
    protected void initListeners() {
        radioGroup.setOnCheckedChangeListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every branch resets page to 1 and clears both flags, so the next response replaces the
        // list instead of adding to it.
        switch (checkedId) {
            case R.id.activity_follow_up_message_all:
                isAllType = true;
                isLoadingMore = false;
                isRefreshing = false;
                page = 1;
                loadNotices();
                break;
            case R.id.activity_follow_up_message_questionnaire:
                isAllType = false;
                noticeType = "followupTable";
                isLoadingMore = false;
                isRefreshing = false;
                page = 1;
                loadNotices();
                break;
            case R.id.activity_follow_up_message_follow_up_reminders:
                isAllType = false;
                isLoadingMore = false;
                isRefreshing = false;
                page = 1;
                noticeType = "followup";
                loadNotices();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // XListView counts its header views in the position, so they are subtracted; with one
        // header, a tap at position 1 gives notice 0.
        position = position - listView.getHeaderViewsCount();

        // Notices without a detail type, or of another one, do nothing. "followupTable" opens the
        // questionnaire; "followup" opens the detail screen with intentType 63.
        if (notices.get(position).noticesDetailType != null) {
            intent.putExtra("intentId", notices.get(position).id);
            if (notices.get(position).noticesDetailType.key.equals("followupTable")) {
                intent.setClass(this, FollowUpQuestionnaireActivity.class);
            } else if (notices.get(position).noticesDetailType.key.equals("followup")) {
                intent.putExtra("intentType", 63);
                intent.setClass(this, WzDetailsActivity.class);
            } else {
                return;
            }
            startActivity(intent);
        }

    }

    @Override
    public void onSuccess(int requestCode, o<Result<NoticeBean>> responseInfo) {
        Result<NoticeBean> result = responseInfo.f();

        if (result.reCode.equals("201")) {
            // Neither flag is set, so this is a first load, filter change or empty-view retry, and
            // the result replaces the list.
            if (!isLoadingMore && !isRefreshing) {
                if (result.data.data.size() > 0) {
                    notices = result.data.data;
                    // Load-more turns on only when page 1 comes back full; 10 items enable it, 7
                    // items turn it off because no further page can follow.
                    if (page == 1 && notices.size() == pageSize) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                } else if (result.data.data.size() == 0) {
                    notices = result.data.data;
                    showEmptyViewRes(listView, R.string.no_data_refresh, this);
                    listView.setPullLoadEnable(false);
                }
            } else if (isRefreshing) {
                // A refresh replaces the list with page 1 and then closes the pull-down indicator.
                isRefreshing = false;
                if (result.data.data.size() > 0) {
                    notices = result.data.data;
                } else if (result.data.data.size() == 0) {
                    notices = result.data.data;
                    showEmptyViewRes(listView, R.string.no_data_refresh, this);
                    listView.setPullLoadEnable(false);
                }
                listView.stopRefresh();
            } else if (isLoadingMore) {
                // Load-more appends the new page; an empty page shows the last_page toast instead.
                isLoadingMore = false;
                if (result.data.data.size() > 0) {
                    notices.addAll(result.data.data);
                } else if (result.data.data.size() == 0) {
                    ToastUtils.showToastRes(this, R.string.last_page);
                }
                listView.stopLoadMore();
            }
            adapter.setItems(notices);
        } else {
            ToastUtils.showToast(this, result.codeTxt);
            // A non-201 code is also passed to onFailure, so the pull indicators close and a
            // load-more page number goes back as on a failed request.
            onFailure(requestCode, responseInfo);
        }
    }

    @Override
    public void onFailure(int requestCode, o<Result<NoticeBean>> responseInfo) {
        // 请求失败或被拒时收起下拉刷新或加载更多，以便再试；加载更多退回原来的页
        if (isRefreshing) {
            isRefreshing = false;
            listView.stopRefresh();
        } else if (isLoadingMore) {
            isLoadingMore = false;
            page--;
            listView.stopLoadMore();
        }
    }

    @Override
    public void onStart(int requestCode) {
        // The dialog shows only for loads that don't come from a pull gesture, since those already
        // show the list's own indicator.
        if (!isRefreshing && !isLoadingMore) {
            showLoadingRes(R.string.loading, false);
        }
    }


    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }


    @Override
    public void onRefresh() {
        // A pull made while a refresh is already running sends nothing, so no duplicate request
        // goes out.
        if (!isRefreshing) {
            page = 1;
            loadNotices();
            isRefreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoadingMore) {
            // The page is raised before loadNotices so the request asks for the next page;
            // onFailure lowers it again.
            page++;
            loadNotices();
            isLoadingMore = true;
        }
    }

    private void loadNotices() {
        LogUtils.info(TAG, "token:" + userToken);
        // Posts to NOTICE_LIST with the user token appended, asking for NoticeBean data.
        request = new JsonRequest<>(ApiUrls.NOTICE_LIST + userToken, NoticeBean.class);
        request.a("page", page);
        request.a("rows", pageSize);
        if (!isAllType) {
            request.c("noticesDetailType", noticeType);
        } else {
            request.c("noticesType", "followup");
        }
        sendRequest(63, request, this);
    }

    @Override
    public void onEmptyView(View view) {
        // A retry from the empty view loads page 1 with the flags as they are, so onSuccess treats
        // it as a first load.
        page = 1;
        loadNotices();
    }
}
