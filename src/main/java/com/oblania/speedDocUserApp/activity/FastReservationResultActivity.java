package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索找专家 的搜索结果界面
 */
public class FastReservationResultActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, BaseActivity.EmptyViewListener,
        ResponseCallback<Result<DoctorListBean>>, XListView.XListViewListener {


    private static final String TAG = FastReservationResultActivity.class.getSimpleName();
    /**
     * 搜索框父布局
     */
    private RelativeLayout headView;
    /**
     * 输入框
     */
    private EditText searchInput;
    /**
     * 列表
     */
    private XListView listView;
    /**
     * 清空按钮
     */
    private ImageView clearButton;
    private Intent intent;
    /**
     * 医生数据
     */
    private List<DoctorListBean.DoctorListData> doctors;
    /**
     * 是否正在刷新
     */
    private boolean refreshing = false;
    /**
     * 是否正在加载
     */
    private boolean loadingMore = false;
    private DoctorAdapter adapter;
    private int page = 1;
    private int pageSize = 10;
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fast_reservation_result;
    }

    @Override
    protected void initViews() {
        headView = findViewById(R.id.head_view_search);
        listView = findViewById(R.id.XlistView);
        searchInput = findView(R.id.search_content);
        clearButton = findView(R.id.search_delete);

    }

    @Override
    protected void initData() {
        intent = new Intent();
        searchInput.setHint(R.string.fast_reservation_search);
        keyword = getIntent().getStringExtra("intentData");
        headView.setVisibility(View.VISIBLE);
        doctors = new ArrayList<>();
        adapter = new DoctorAdapter(this, doctors);
        adapter.setType(34);
        listView.setBackgroundColor(ResUtils.getColor(android.R.color.white));
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        requestDoctors();
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnEditorActionListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess(int requestId, o<Result<DoctorListBean>> response) {
        LogUtils.info(TAG, "onSucceed");
        Result<DoctorListBean> result = response.f();

        if (result.reCode.equals("201")) {//请求成功

            if (!loadingMore && !refreshing) {// 第一次请求

                if (result.data.data.size() > 0) {
                    doctors = result.data.data;
                    if (page == 1 && doctors.size() == pageSize) {
                        listView.setPullLoadEnable(true);//设置可以加载更多
                    } else {
                        listView.setPullLoadEnable(false);//设置不能加载更多
                    }
                } else if (result.data.data.size() == 0) {
                    doctors = result.data.data;
                    showEmptyViewRes(listView, R.string.no_doctor_refresh, this);
                }
            } else if (refreshing) {
                refreshing = false;

                if (result.data.data.size() > 0) {
                    doctors = result.data.data;
                } else if (result.data.data.size() == 0) {
                    doctors = result.data.data;

                    showEmptyViewRes(listView, R.string.no_doctor_refresh, this);
                }
                //停止刷新
                listView.stopRefresh();
            } else if (loadingMore) {
                loadingMore = false;

                if (result.data.data.size() > 0) {
                    doctors.addAll(result.data.data);
                } else if (result.data.data.size() == 0) {
                    ToastUtils.showToastRes(this, R.string.last_page);
                }
                //停止加载
                listView.stopLoadMore();
            }
            adapter.updateData(doctors);
        } else {
            // 请求被拒时同样收起下拉刷新或加载更多，以便再试
            onFailure(requestId, response);
            ToastUtils.showToast(this, result.codeTxt);
        }

    }

    @Override
    public void onFailure(int requestId, o<Result<DoctorListBean>> response) {
        if (refreshing) {
            refreshing = false;
            listView.stopRefresh();
        } else if (loadingMore) {
            loadingMore = false;
            page--;
            listView.stopLoadMore();
        }
    }

    @Override
    public void onStart(int requestId) {
        if (!loadingMore && !refreshing) {
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int requestId) {
        dismissLoading();
    }

    @Override
    public void onRefresh() {
        if (!refreshing) {
            page = 1;
            requestDoctors();
            refreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        if (!loadingMore) {
            page++;
            requestDoctors();
            loadingMore = true;
        }
    }

    @Override
    public void onEmptyView(View emptyView) {
        page = 1;
        requestDoctors();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent.putExtra("intentType", doctors.get(position - listView.getHeaderViewsCount()).doctorId);
        intent.setClass(this, DoctorDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * 请求医生数据
     */
    private void requestDoctors() {
        l request = new JsonRequest<>(ApiUrls.DOCTOR_LIST_URL,
                u.POST, DoctorListBean.class);
        request.c("search", keyword);
        request.a("page", page);
        request.a("rows", pageSize);
        sendRequest(33, request, this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = v.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                page = 1;
                requestDoctors();
                return true;
            }
        }
        return false;
    }

    /**
     * 文本变化监听
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_delete:
                searchInput.setText("");
                break;
        }
    }
}
