/*
 * Fetches payment notices ten per page with what-code 64 and shows them through
 * PaymentNoticeAdapter in an XListView. The first page loads from initData. Pull-to-refresh and
 * the empty-view retry reload page 1, and load-more asks for the next page. onStart shows the
 * blocking dialog only when no pull gesture is running, and onFinish always dismisses it.
 */
package com.oblania.speedDocUserApp.activity;

import android.view.View;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.PaymentNoticeAdapter;
import com.oblania.speedDocUserApp.bean.PaymentNoticeBean;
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
 * 支付提醒: paged list of payment notices. The refreshing and loadingMore flags decide whether a
 * response replaces the list or is appended to it.
 */
public class PaymentReminderActivity extends BaseActivity implements BaseActivity.EmptyViewListener, ResponseCallback<String>, XListView.XListViewListener {
    private static final String TAG = PaymentReminderActivity.class.getSimpleName();
    private XListView listView;
    private boolean refreshing;
    private boolean loadingMore;
    private List<PaymentNoticeBean.PaymentData> payments;
    private PaymentNoticeAdapter adapter;
    /**
     * 1-based page index. Refresh and retry reset it to 1, and load-more raises it.
     */
    private int page = 1;
    /**
     * Also the load-more threshold: a first page of exactly 10 notices enables it, and 9 or fewer
     * disables it.
     */
    private int pageSize = 10;
    private String userToken;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_reminder;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.XlistView);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.payment_reminder);
        payments = new ArrayList<>();
        adapter = new PaymentNoticeAdapter(this, payments);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        userToken = (String) SharedPrefs.get(Constants.USER_TOKEN_KEY, "");
        // The list is loaded once here and is not reloaded on resume.
        loadPayments();
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(this);
    }

    /**
     * Every load goes through here with what-code 64. page and rows are read at call time, so
     * callers set page first.
     */
    private void loadPayments() {
        l<String> request = p.a(ApiUrls.PAYMENT_NOTICE_LIST + userToken, u.POST);
        request.a("page", page);
        request.a("rows", pageSize);
        sendRequest(64, request, this);
    }

    @Override
    public void onSuccess(int what, o<String> response) {
        String webData = response.f();
        LogUtils.info(TAG, "result:" + webData);
        Result<PaymentNoticeBean> result = JsonUtils.parseResult(webData, PaymentNoticeBean.class);
        if (result.reCode.equals("201")) {
            if (!loadingMore && !refreshing) {
                // First load or retry. Load-more is enabled only when page 1 came back full.
                payments = result.data.data;
                if (payments.size() > 0) {
                    if (page == 1 && payments.size() == pageSize) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                } else {
                    showEmptyViewRes(listView, R.string.no_data_refresh, this);
                }
            } else if (refreshing) {
                // A refresh replaces the list and leaves the load-more setting from the first load
                // unchanged.
                refreshing = false;
                payments = result.data.data;
                if (payments.size() == 0) {
                    showEmptyViewRes(listView, R.string.no_data_refresh, this);
                }
                listView.stopRefresh();
            } else {
                // Load-more appends; an empty page only reports the last page.
                loadingMore = false;
                if (result.data.data.size() > 0) {
                    payments.addAll(result.data.data);
                } else {
                    ToastUtils.showToastRes(this, R.string.last_page);
                }
                listView.stopLoadMore();
            }
            // payments may now be the response's own list, so the adapter is given it again on
            // every success path.
            adapter.setItems(payments);
        } else {
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int what, o<String> response) {
        // Only the pending gesture's flag is cleared and its spinner stopped; a failed first load
        // shows nothing.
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
        if (!refreshing && !loadingMore) {
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int what) {
        dismissLoading();
    }

    /**
     * Ignored while a refresh is pending. The flag is set right after the call and cleared by
     * onSuccess or onFailure.
     */
    @Override
    public void onRefresh() {
        if (!refreshing) {
            page = 1;
            loadPayments();
            refreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request, so from page 1 a pull-up requests page 2.
        if (!loadingMore) {
            page++;
            loadPayments();
            loadingMore = true;
        }
    }

    /**
     * The retry from the empty view takes the first-load path, since neither flag is set.
     */
    @Override
    public void onEmptyView(View view) {
        page = 1;
        loadPayments();
    }
}
