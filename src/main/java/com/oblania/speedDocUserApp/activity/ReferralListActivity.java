/*
 * Lists the user's referral doctors page by page in an XListView, 10 rows per request, and opens a
 * doctor's details on tap. One loadList request serves three modes, kept apart by two flags: the
 * first load (no flag), pull-to-refresh (refreshing, page reset to 1) and pull-up paging
 * (loadMore, page advanced). onSuccess uses those flags to replace or extend the doctors list,
 * clear the flag and stop the matching list animation. onFailure undoes a failed page step, so the
 * next pull asks for the same page again.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.DoctorAdapter;
import com.oblania.speedDocUserApp.bean.DoctorListBean;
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

/**
 * 医生列表
 */

public class ReferralListActivity extends BaseActivity implements AdapterView.OnItemClickListener, BaseActivity.EmptyViewListener, ResponseCallback<Result<DoctorListBean>>, XListView.XListViewListener {
    private static final String TAG = ReferralListActivity.class.getSimpleName();
    //控件
    private XListView listView;
    //数据
    private Intent intent;
    private List<DoctorListBean.DoctorListData> doctors;
    private DoctorAdapter adapter;
    private String token;
    private boolean loadMore, refreshing;
    /**
     * One-based page number sent as "page"; refresh and the empty-view retry both reset it to 1.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_referral_list;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.XlistView);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.referral_list);
        doctors = new ArrayList<DoctorListBean.DoctorListData>();
        adapter = new DoctorAdapter(this, doctors);
        adapter.setType(23);
        listView.setPullRefreshEnable(true);//可以下滑处理
        listView.setAdapter(adapter);
        intent = new Intent();
        token = (String) SharedPrefs.get("userToken", "");
        loadList();
    }

    private void loadList() {
        l request = new JsonRequest<>(ApiUrls.REFERRAL_LIST + token, u.POST, DoctorListBean.class);
        request.a("page", page);
        request.a("rows", pageSize);
        sendRequest(23, request, this);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is shifted down by one before indexing doctors, so position 1 opens
        // the first doctor; the doctor id travels under the "intentType" key.
        intent.putExtra("intentType", doctors.get(position - 1).doctorId);
        intent.setClass(this, DoctorDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSuccess(int requestId, o<Result<DoctorListBean>> response) {
        LogUtils.info(TAG, "onSucceed");
        Result<DoctorListBean> result = response.f();
        if (result.reCode.equals("201")) {
            // On a first load or an empty-view retry, the reply replaces the whole list.
            if (!loadMore && !refreshing) {
                if (result.data.data.size() > 0) {
                    doctors = result.data.data;
                    // Paging is offered only when the first page came back full. For example, 10
                    // rows of 10 enables pull-up loading, while 7 rows means there are no more
                    // pages and switches it off.
                    if (page == 1 && doctors.size() == pageSize) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);//不允许滑动加载
                    }
                } else if (result.data.data.size() == 0) {
                    doctors = result.data.data;
                    // doctors is still replaced by the empty list, so the adapter is cleared
                    // before the empty view and its retry listener appear.
                    showEmptyViewRes(listView, R.string.no_referral_refresh, this);
                }
            } else if (refreshing) {
                refreshing = false;
                if (result.data.data.size() > 0) {
                    doctors = result.data.data;
                } else if (result.data.data.size() == 0) {
                    doctors = result.data.data;
                    showEmptyViewRes(listView, R.string.no_referral_refresh, this);
                }
                listView.stopRefresh();
            } else if (loadMore) {
                loadMore = false;
                if (result.data.data.size() > 0) {
                    // Paging appends rows. An empty page only tells the user it was the last page,
                    // and page keeps the advanced number.
                    doctors.addAll(result.data.data);
                } else if (result.data.data.size() == 0) {
                    ToastUtils.showToastRes(this, R.string.last_page);
                }
                listView.stopLoadMore();
            }
            // Runs for all three modes, so the adapter always receives the current doctors list,
            // which may be a new object after a replace.
            adapter.updateData(doctors);
        } else {//访问失败
            // Non-201 replies go through onFailure so the flag and list animation are reset
            // exactly as on a network failure.
            onFailure(requestId, response);
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int requestId, o<Result<DoctorListBean>> response) {
        if (refreshing) {
            refreshing = false;
            listView.stopRefresh();
        } else if (loadMore) {
            loadMore = false;
            // Stepping back keeps page at the last loaded page. If page 3 fails, the next pull-up
            // asks for 3 again instead of skipping to 4.
            page--;
            listView.stopLoadMore();
        }
    }

    @Override
    public void onStart(int requestId) {
        // Pull gestures have their own list indicators, so the blocking loading dialog appears
        // only for first loads and empty-view retries.
        if (!loadMore && !refreshing) {
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int requestId) {
        dismissLoading();
    }

    @Override
    public void onRefresh() {
        // The flag guard drops repeated gestures while a request of the same kind is still
        // pending.
        if (!refreshing) {
            page = 1;
            loadList();
            refreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        if (!loadMore) {
            page++;
            loadList();
            loadMore = true;
        }
    }

    @Override
    public void onEmptyView(View view) {
        // A retry from the empty view sets neither flag, so its reply takes the first-load branch.
        page = 1;
        loadList();
    }
}
