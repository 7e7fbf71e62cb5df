/*
 * Shows a paged list of news notices for the user token stored in SharedPrefs. initData builds the
 * adapter on an empty list and loads page 1. Pull-to-refresh resets pageNum to 1, and load-more
 * increments it. Every load goes through loadNews as request 93. onSuccess uses the refreshing and
 * loadingMore flags to decide whether to replace the list or append to it, then passes newsList to
 * the adapter. onFailure clears those flags and rolls back a failed page advance. Tapping a row
 * opens a detail screen chosen by the notice's type key.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.LatestNewsAdapter;
import com.oblania.speedDocUserApp.bean.LatestNewsBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class LatestNewsListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, BaseActivity.EmptyViewListener,
        ResponseCallback<Result<LatestNewsBean>>, XListView.XListViewListener {
    private static final String TAG = LatestNewsListActivity.class.getSimpleName();
    private XListView listView;
    private LatestNewsAdapter adapter;
    private List<LatestNewsBean.LatestNewsData> newsList;
    private String userToken;
    /**
     * pageNum counts from 1 and moves with refresh and load-more. pageSize is sent with every
     * request and is also compared with the first page's length to decide whether more pages may
     * exist.
     */
    private int pageNum = 1, pageSize = 10;
    /**
     * These flags record which kind of load is in flight. When both are false, the load is the
     * initial or empty-view load, which is the only kind that gets the loading dialog in onStart.
     */
    private boolean refreshing = false, loadingMore = false;
    /**
     * One Intent is reused for every row tap. Each branch sets its target class again before
     * starting it.
     */
    private Intent intent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_latest_news_list;
    }

    @Override
    protected void initViews() {
        listView = findView(R.id.activity_latest_news_list);
    }

    @Override
    protected void initData() {
        intent = new Intent();
        titleView.setText(R.string.latest_news_title);
        userToken = (String) SharedPrefs.get("userToken", "");
        newsList = new ArrayList<>();
        // The adapter starts on this empty list. Later responses assign new list objects to
        // newsList, so adapter.setItems must run after each response to show them.
        adapter = new LatestNewsAdapter<>(this, newsList);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        // The first load runs with both flags false, so onSuccess handles it in its initial-load
        // branch.
        loadNews();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The click position includes list header rows, so the header count is subtracted. With
        // one header, position 1 maps to newsList index 0.
        LatestNewsBean.LatestNewsData latestNewsData = newsList.get(position - listView.getHeaderViewsCount());
        if (latestNewsData.noticesType != null) {
            // Type keys that match no case do nothing when tapped.
            switch (latestNewsData.noticesType.key) {
                //跳转到预约详情页面
                case "stop":
                case "reserve":
                    intent.putExtra("intentId", latestNewsData.reserveId);
                    intent.setClass(LatestNewsListActivity.this, BookingDetailsActivity.class);
                    startActivity(intent);
                    break;
                //转诊消息
                case "visit":
                    intent.putExtra("intentId", latestNewsData.id);
                    intent.setClass(LatestNewsListActivity.this, ReferralDetailsActivity.class);
                    startActivity(intent);
                    break;
                case "followup":
                    // The detail type picks the target screen: "followup" opens WzDetailsActivity
                    // with intentType 63, and "followupTable" opens the questionnaire. Any other
                    // detail type does nothing.
                    if (latestNewsData.noticesDetailType.key.equals("followup")) {
                        intent.putExtra("intentId", latestNewsData.id);
                        intent.putExtra("intentType", 63);
                        intent.setClass(LatestNewsListActivity.this, WzDetailsActivity.class);
                        startActivity(intent);
                    } else if (latestNewsData.noticesDetailType.key.equals("followupTable")) {
                        intent.putExtra("intentId", latestNewsData.id);
                        intent.setClass(LatestNewsListActivity.this, FollowUpQuestionnaireActivity.class);
                        startActivity(intent);
                    }
                    break;
                case "feeSuccess":
                    intent.setClass(LatestNewsListActivity.this, PaymentReminderActivity.class);
                    startActivity(intent);
                    break;
                case "reportFail":
                    intent.putExtra("intentId", latestNewsData.reportId);
                    intent.setClass(LatestNewsListActivity.this, ReportsFailedActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!refreshing) {
            pageNum = 1;
            loadNews();
            refreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        if (!loadingMore) {
            // The page is advanced before the request is sent. onFailure decrements it again, so a
            // retried load-more asks for the same page.
            pageNum++;
            loadNews();
            loadingMore = true;
        }
    }

    @Override
    public void onSuccess(int requestId, o<Result<LatestNewsBean>> response) {
        Result<LatestNewsBean> result = response.f();
        // Only "201" counts as success. Any other code shows codeTxt and then runs onFailure, so
        // the flags and page number are reset as they would be for a network failure.
        if (result.reCode.equals("201")) {
            if (!loadingMore && !refreshing) {
                if (result.data.data.size() > 0) {
                    newsList = result.data.data;
                    // Load-more is enabled only when the first page came back full: 10 of 10 rows
                    // enables it, while 7 disables it. The refresh branch leaves this setting
                    // unchanged.
                    if (pageNum == 1 && newsList.size() == pageSize) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                } else if (result.data.data.size() == 0) {
                    newsList = result.data.data;
                    showEmptyViewRes(listView, R.string.no_data_refresh, LatestNewsListActivity.this);
                    ToastUtils.showToastRes(LatestNewsListActivity.this, R.string.no_date);
                }
            } else if (refreshing) {
                refreshing = false;
                if (result.data.data.size() > 0) {
                    newsList = result.data.data;
                } else if (result.data.data.size() == 0) {
                    newsList = result.data.data;
                    showEmptyViewRes(listView, R.string.no_data_refresh, LatestNewsListActivity.this);
                    ToastUtils.showToastRes(LatestNewsListActivity.this, R.string.no_date);
                }
                listView.stopRefresh();
            } else if (loadingMore) {
                loadingMore = false;
                if (result.data.data.size() > 0) {
                    // Rows are appended to the list object that the last full load assigned.
                    newsList.addAll(result.data.data);
                } else if (result.data.data.size() == 0) {
                    ToastUtils.showToastRes(LatestNewsListActivity.this, R.string.last_page);
                }
                listView.stopLoadMore();
            }
            // This runs after every success branch, so the adapter always receives the current
            // newsList.
            adapter.setItems(newsList);
        } else {
            ToastUtils.showToast(LatestNewsListActivity.this, result.codeTxt);
            onFailure(requestId, response);
        }
    }

    @Override
    public void onFailure(int requestId, o<Result<LatestNewsBean>> response) {
        if (refreshing) {
            listView.stopRefresh();
            refreshing = false;
        }
        if (loadingMore) {
            listView.stopLoadMore();
            loadingMore = false;
            // This undoes the increment from onLoadMore: if page 3 fails, pageNum returns to 2.
            pageNum--;
        }
    }

    @Override
    public void onStart(int requestId) {
        // Refresh and load-more rely on the list's own header and footer indicators, so the
        // blocking dialog appears only for plain loads.
        if (!refreshing && !loadingMore) {
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int requestId) {
        dismissLoading();
    }

    private void loadNews() {
        // The user token is appended to the endpoint URL, and the current pageNum and pageSize are
        // attached before sending.
        l request = new JsonRequest<>(ApiUrls.LATEST_NEWS_LIST + userToken,
                u.POST, LatestNewsBean.class);
        request.a("page", pageNum);
        request.a("rows", pageSize);
        sendRequest(93, request, this);
    }

    @Override
    public void onEmptyView(View emptyView) {
        // Retrying from the empty view restarts at page 1 with both flags false, so onSuccess
        // treats it as an initial load.
        pageNum = 1;
        loadNews();
    }
}
