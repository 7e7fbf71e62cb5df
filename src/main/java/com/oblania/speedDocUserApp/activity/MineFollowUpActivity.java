/*
 * Shows the signed-in user's follow-up notices as a paged, pull-to-refresh list and opens a detail
 * screen for the tapped notice. initData builds the empty list and adapter, reads the stored user
 * token and makes the first loadData call. Pull-refresh, load-more and the empty view call
 * loadData again after setting pageNo. The refreshing and loadingMore flags, set by onRefresh and
 * onLoadMore, tell onSuccess whether to replace the list or append to it, and tell onFailure which
 * pull indicator to stop. onStart shows the loading dialog only when neither flag is set, and
 * onFinish dismisses it.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.MineFollowUpAdapter;
import com.oblania.speedDocUserApp.bean.NoticeBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MineFollowUpActivity extends BaseActivity implements AdapterView.OnItemClickListener, BaseActivity.EmptyViewListener, ResponseCallback<Result<NoticeBean>>, XListView.XListViewListener {
    private XListView listView;
    /**
     * True from a pull-to-refresh until its response or failure arrives, and keeps onRefresh from
     * starting a second request meanwhile.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private Intent intent;
    private List<NoticeBean.NoticeDataBean> noticeList;
    private MineFollowUpAdapter adapter;
    /**
     * 1-based page to request; onLoadMore raises it before loading and onFailure lowers it again
     * when a load-more fails, so it names the last page that was loaded.
     */
    private int pageNo = 1;
    /**
     * A first page that comes back exactly this full is taken to mean more may follow: 10 items on
     * page 1 enables pull-up loading, 7 items does not.
     */
    private int pageSize = 10;
    private String userToken;
    private l<Result<NoticeBean>> request;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_follow_up;
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.mine_follow_up);
        noticeList = new ArrayList<>();
        listView.setPullRefreshEnable(true);
        adapter = new MineFollowUpAdapter(this, noticeList);
        listView.setAdapter(adapter);
        intent = new Intent();
        // Empty string when no token is stored; loadData appends it to the notice list URL.
        userToken = (String) SharedPrefs.get("userToken", "");

        loadData();
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.XlistView);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int realPosition = position - listView.getHeaderViewsCount(); // listView有个头头部，必须减掉
        // Items without a detail type, or of another one, do not respond to a click.
        if (noticeList.get(realPosition).noticesDetailType != null) {
            intent.putExtra("intentId", noticeList.get(realPosition).id);
            if (noticeList.get(realPosition).noticesDetailType.key.equals("followupTable")) {
                intent.setClass(this, FollowUpQuestionnaireActivity.class);
            } else if (noticeList.get(realPosition).noticesDetailType.key.equals("followup")){
                // Plain follow-up notices also pass intentType 63 to the detail screen, next to
                // the notice id.
                intent.putExtra("intentType", 63);
                intent.setClass(this, WzDetailsActivity.class);
            } else {
                return;
            }
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(int requestCode, o<Result<NoticeBean>> response) {
        Result<NoticeBean> result = response.f();
        // "201" is the success code; any other code shows the server's text and then takes the
        // failure path.
        if (result.reCode.equals("201")) {
            if (result.data != null && result.data.data != null) {
                // First load or empty-view reload, with neither flag set: the returned page
                // replaces the list.
                if (!(loadingMore) && !(refreshing)) {
                    if(result.data.data.size() > 0) {
                        noticeList = result.data.data;
                        // Pull-up loading is enabled only when page 1 came back full.
                        if (pageNo == 1 && noticeList.size() == pageSize) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    } else if (result.data.data.size() == 0) {
                        noticeList = result.data.data;
                        showEmptyViewRes(listView, R.string.no_referral_refresh, this);
                    }
                } else if (refreshing) {
                    refreshing = false;
                    if (result.data.data.size() > 0) {
                        noticeList = result.data.data;
                    } else if (result.data.data.size() == 0) {
                        noticeList = result.data.data;
                        showEmptyViewRes(listView, R.string.no_referral_refresh, this);
                    }
                    // As on the first load, a full page 1 means more may follow.
                    listView.setPullLoadEnable(noticeList.size() == pageSize);
                    listView.stopRefresh();
                } else if (loadingMore) {
                    loadingMore = false;
                    if (result.data.data.size() > 0) {
                        // The next page is appended to the list already shown; an empty page only
                        // shows the last-page toast and leaves the list as it is.
                        noticeList.addAll(result.data.data);
                    } else if (result.data.data.size() == 0) {
                        ToastUtils.showToastRes(this, R.string.last_page);
                    }
                    listView.stopLoadMore();
                }
                // In each of the three cases the adapter is handed the list as it now stands.
                adapter.setItems(noticeList);
            }
        } else {
            ToastUtils.showToast(this, result.codeTxt);
            // Going through onFailure clears the pull flags and gives back a load-more page.
            onFailure(requestCode, response);
        }
    }

    @Override
    public void onFailure(int requestCode, o<Result<NoticeBean>> response) {
        // On failure or refusal only the pull indicators are stopped and the flags cleared, and a
        // load-more gives its page back. The shown list is kept.
        if (refreshing) {
            refreshing = false;
            listView.stopRefresh();
        } else if (loadingMore) {
            loadingMore = false;
            pageNo--;
            listView.stopLoadMore();
        }
    }

    @Override
    public void onStart(int requestCode) {
        if(!refreshing && !loadingMore) {
            showLoadingRes(R.string.loading,false);
        }
    }


    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @Override
    public void onRefresh() {
        if (!refreshing) {
            // A refresh always restarts at page 1.
            pageNo = 1;
            loadData();
            refreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        if (!loadingMore) {
            // Raised before the request so that loadData asks for the next page; onFailure undoes
            // this if the request fails.
            pageNo++;
            loadData();
            loadingMore = true;
        }
    }

    private void loadData(){
        // A new request is built on each call, for the token-specific notice URL, with the current
        // pageNo and pageSize and the followup notice type.
        request = new JsonRequest<>(ApiUrls.NOTICE_LIST + userToken, u.POST, NoticeBean.class);
        request.a("page", pageNo);
        request.a("rows", pageSize);
        request.c("noticesType", "followup");
        sendRequest(10, request, this);
    }

    @Override
    public void onEmptyView(View v) {
        // The reload runs with neither flag set, so onSuccess treats it like the first load.
        pageNo = 1;
        loadData();
    }
}
