/*
 * Shows notices of type other in a paged, pull-to-refresh list, with a keyword search box above
 * it. initData reads the stored token and the intentType extra, sets the title and makes the first
 * loadData call. Refresh, load-more, the search action and the empty view all reload through
 * loadData, which sends the search text only when it is not empty. The refreshing and loadingMore
 * flags decide whether onSuccess replaces the list with the parsed page or appends it, and which
 * pull indicator onFailure stops. Tapping an item does nothing, and the delete icon, shown only
 * while the box holds text, clears it.
 */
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
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.LatestNewsAdapter;
import com.oblania.speedDocUserApp.bean.NoticeBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class OtherMesageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, BaseActivity.EmptyViewListener, ResponseCallback<String>, XListView.XListViewListener {
    private static final String TAG = OtherMesageActivity.class.getSimpleName();
    private XListView listView;
    private boolean refreshing;
    private boolean loadingMore;
    private int intentType;
    private Intent intent;
    private List<NoticeBean.NoticeDataBean> noticeList;
    private LatestNewsAdapter adapter;
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Trimmed text from the last search action. Refresh, load-more and empty-view reloads reuse
     * it, so the filter stays until a search is submitted with an empty box, which clears it but
     * loads nothing.
     */
    private String searchContentStr;
    private EditText searchContent;
    private String userToken;
    private View searchView;
    private ImageView searchDel;
    private l<String> request;
    private String noticesType;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_wz_collection;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.XlistView);
        searchView = findView(R.id.activity_wz_collection_search);
        searchContent = searchView.findViewById(R.id.search_content);
        searchDel = searchView.findViewById(R.id.search_delete);
    }

    @Override
    protected void initData() {
        intentType = getIntent().getIntExtra("intentType", -1);
        userToken = (String) SharedPrefs.get("userToken", "");
        noticeList = new ArrayList<>();
        adapter = new LatestNewsAdapter<>(this, noticeList);
        // noticesType is sent with every request from this screen.
        noticesType = "other";
        titleView.setText(R.string.other_new);

        loadData();

        searchView.setVisibility(View.VISIBLE);
        searchView.setPadding(ResUtils.dpToPx(0), ResUtils.dpToPx(5), ResUtils.dpToPx(15), ResUtils.dpToPx(5));
        searchContent.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(R.string.search_title_keyword));

        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);

        intent = new Intent();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        searchContent.setOnEditorActionListener(this);
        searchDel.setOnClickListener(this);
        searchContent.addTextChangedListener(searchWatcher);
    }

    private void loadData() {
        request = p.a(ApiUrls.NOTICE_LIST + userToken, u.POST);
        request.a("page", pageNo);
        request.a("rows", pageSize);
        request.c("noticesType", noticesType);
        LogUtils.info(TAG, "XXXXXsearchContentStr:" + searchContentStr);
        // TextUtils.isEmpty is true for both null and "", so the search field goes out only after
        // a non-empty search.
        if (!TextUtils.isEmpty(searchContentStr)) {
            request.c("search", searchContentStr);
        }
        // Request code 62 is passed to the callbacks, which do not read it.
        sendRequest(62, request, this);
    }

    @Override
    public void onRefresh() {
        if (!refreshing) {
            // The refresh restarts at page 1 but keeps the current search text.
            pageNo = 1;
            loadData();
            refreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        if (!loadingMore) {
            // Next page; onFailure lowers it again if this load fails.
            pageNo++;
            loadData();
            loadingMore = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled; returning false leaves other actions to
        // their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchContentStr = v.getText().toString().trim();
            if (!TextUtils.isEmpty(searchContentStr)) {
                // A new search restarts at page 1 with neither flag set, so onSuccess replaces the
                // list rather than appending to it.
                pageNo = 1;
                LogUtils.info(TAG, "searchContentStr:" + searchContentStr);
                loadData();
                return true;
            }
        }
        return false;
    }

    /**
     * 监听editText的输入
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The delete icon is visible exactly while the box holds any text, spaces included.
            if (s.toString().length() > 0) {
                searchDel.setVisibility(View.VISIBLE);
            } else {
                searchDel.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onEmptyView(View v) {
        pageNo = 1;
        loadData();
    }

    @Override
    public void onSuccess(int requestCode, o<String> response) {
        String result = response.f();
        LogUtils.info(TAG, "result:" + result);
        Result<NoticeBean> noticeBeanResult = JsonUtils.parseResult(result, NoticeBean.class);
        // "201" is success; any other code shows the server's text and then goes through onFailure
        // to clear the pull state.
        if (noticeBeanResult.reCode.equals("201")) {
            if (!(loadingMore) && !(refreshing)) {
                // First load, search or empty-view reload: the page replaces the list, and pull-up
                // loading is enabled only for a full page 1, for example 10 of 10 rows.
                if(noticeBeanResult.data.data.size() > 0) {
                    noticeList = noticeBeanResult.data.data;
                    if (pageNo == 1 && noticeList.size() == pageSize) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                } else if (noticeBeanResult.data.data.size() == 0) {
                    noticeList = noticeBeanResult.data.data;
                    // An empty result shows the empty view, whose tap calls onEmptyView, plus a
                    // no-data toast.
                    showEmptyViewRes(listView, R.string.no_data_refresh, this);
                    ToastUtils.showToastRes(this, R.string.no_date);
                }
            } else if (refreshing) {
                refreshing = false;
                if (noticeBeanResult.data.data.size() > 0) {
                    noticeList = noticeBeanResult.data.data;
                } else if (noticeBeanResult.data.data.size() == 0) {
                    noticeList = noticeBeanResult.data.data;
                    showEmptyViewRes(listView, R.string.no_data_refresh, this);
                    ToastUtils.showToastRes(this, R.string.no_date);
                }
                // A refresh leaves pull-up loading enabled or disabled as it was.
                listView.stopRefresh();
            } else if (loadingMore) {
                loadingMore = false;
                if (noticeBeanResult.data.data.size() > 0) {
                    // Load-more appends to the list already shown; an empty page only shows the
                    // last-page toast.
                    noticeList.addAll(noticeBeanResult.data.data);
                } else if (noticeBeanResult.data.data.size() == 0) {
                    ToastUtils.showToastRes(this, R.string.last_page);
                }
                listView.stopLoadMore();
            }
            // Each branch ends with the adapter being handed the current list.
            adapter.setItems(noticeList);
        } else {
            ToastUtils.showToast(this, noticeBeanResult.codeTxt);
            onFailure(requestCode, response);
        }
    }

    @Override
    public void onFailure(int requestCode, o<String> response) {
        // 请求失败或被拒时收起下拉刷新或加载更多，以便再试；加载更多退回原来的页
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
        // Pull gestures show their own indicator, so the loading dialog appears only for first
        // loads, searches and empty-view reloads.
        if (!(loadingMore) && !(refreshing)) {
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_delete:
                // Clearing the text hides the icon through searchWatcher but sends no request, and
                // searchContentStr keeps the old keyword until another search.
                searchContent.setText("");
                break;
            default:
                break;
        }
    }
}
