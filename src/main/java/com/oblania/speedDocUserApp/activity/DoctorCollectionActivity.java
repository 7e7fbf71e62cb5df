/*
 * Lists the signed-in user's collected doctors in an XListView, ten per request, with
 * pull-to-refresh and load-more. Every load goes through loadDoctors with what-code 24. onSuccess
 * picks one of three paths from the refreshing and loadingMore flags: a first load or retry
 * replaces the list, a refresh replaces it and stops the refresh spinner, and a load-more appends.
 * Tapping a row opens DoctorDetailsActivity with that doctor's id.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.DoctorAdapter;
import com.oblania.speedDocUserApp.bean.DoctorListBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生收藏: the user's favourite doctors. The list reloads in onResume, so a doctor un-collected in
 * DoctorDetailsActivity is gone on return.
 */
public class DoctorCollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener, BaseActivity.EmptyViewListener,
        ResponseCallback<String>, XListView.XListViewListener {
    private static final String TAG = DoctorCollectionActivity.class.getSimpleName();
    private XListView listView;
    /**
     * One Intent is reused for every row tap; each tap overwrites the same extra and target class
     * before starting.
     */
    private Intent intent;
    private List<DoctorListBean.DoctorListData> doctors;
    private DoctorAdapter<DoctorListBean.DoctorListData> adapter;
    /**
     * Read once in initData and appended to the list URL on every load, so a token saved later is
     * not seen until the screen is recreated.
     */
    private String userToken;
    /**
     * refreshing and loadingMore record which gesture the pending request came from. onSuccess and
     * onFailure clear whichever one is set, and onStart uses them to skip the blocking loading
     * dialog.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * 1-based page index used by loadDoctors. onResume, onRefresh and the empty-view retry reset
     * it to 1, and only onLoadMore raises it.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctor_collection;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.XlistView);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.doctor_collection);
        doctors = new ArrayList<>();
        adapter = new DoctorAdapter<>(this, doctors);
        // Type 24 hides the time row and the status text.
        adapter.setType(Constants.CODE_24);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        intent = new Intent();
        userToken = (String) SharedPrefs.get(Constants.USER_TOKEN_KEY, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData issues no request, so this is where the list is fetched, including the first
        // time the screen is shown.
        page = 1;
        loadDoctors();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    private void loadDoctors() {
        l<String> request = p.a(ApiUrls.DOCTOR_COLLECTION_LIST + userToken, u.POST);
        request.a("page", page);
        request.a("rows", pageSize);
        sendRequest(24, request, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView positions count its header rows. The doctor id goes under "intentType", as in
        // the other doctor lists.
        intent.putExtra(Constants.INTENT_TYPE_KEY, doctors.get(position - listView.getHeaderViewsCount()).doctorId);
        intent.setClass(this, DoctorDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSuccess(int what, o<String> response) {
        String webData = response.f();
        LogUtils.info(TAG, "result:" + webData);
        Result<DoctorListBean> result = JsonUtils.parseResult(webData, DoctorListBean.class);
        if (result.reCode.equals("201")) {
            // Neither flag set means a first load, an onResume reload or an empty-view retry. With
            // pageSize 10, a first page of 10 doctors turns load-more on and a page of 7 turns it
            // off.
            if (!loadingMore && !refreshing) {
                doctors = result.data.data;
                if (doctors.size() > 0) {
                    if (page == 1 && doctors.size() == pageSize) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                } else {
                    showEmptyViewRes(listView, R.string.no_collection_refresh, this);
                }
            } else if (refreshing) {
                refreshing = false;
                doctors = result.data.data;
                if (doctors.size() == 0) {
                    showEmptyViewRes(listView, R.string.no_collection_refresh, this);
                }
                listView.stopRefresh();
            } else {
                // Load-more appends the new page to the current list; an empty page only shows the
                // last-page toast.
                loadingMore = false;
                if (result.data.data.size() > 0) {
                    doctors.addAll(result.data.data);
                } else {
                    ToastUtils.showToastRes(this, R.string.last_page);
                }
                listView.stopLoadMore();
            }
            // doctors may now be the response's own list object, so the adapter is given it again
            // on every success path.
            adapter.updateData(doctors);
        } else {
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    /**
     * A failed load clears whichever gesture flag is set and stops its spinner. A failed first
     * load shows nothing further here.
     */
    @Override
    public void onFailure(int what, o<String> response) {
        if (refreshing) {
            refreshing = false;
            listView.stopRefresh();
        } else if (loadingMore) {
            loadingMore = false;
            listView.stopLoadMore();
        }
    }

    @Override
    public void onStart(int what) {
        // Pull gestures show the list's own indicator, so the loading dialog appears only for
        // first loads and retries.
        if (!refreshing && !loadingMore) {
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int what) {
        dismissLoading();
    }

    @Override
    public void onRefresh() {
        // A second pull while one is pending is ignored. The flag is set right after the call and
        // cleared by onSuccess or onFailure.
        if (!refreshing) {
            page = 1;
            loadDoctors();
            refreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request, so after a full first page a pull-up asks for page 2.
        if (!loadingMore) {
            page++;
            loadDoctors();
            loadingMore = true;
        }
    }

    /**
     * The empty view's retry reloads page 1 with neither flag set, so the reply takes the
     * first-load path.
     */
    @Override
    public void onEmptyView(View view) {
        page = 1;
        loadDoctors();
    }
}
